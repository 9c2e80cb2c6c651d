package com.ut.mini.crashhandler;

/** Stand-in for the user-tracking SDK's crash listener. */
public interface IUTCrashCaughtListner {
}
