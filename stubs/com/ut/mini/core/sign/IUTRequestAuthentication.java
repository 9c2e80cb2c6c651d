package com.ut.mini.core.sign;

/** Stand-in for the user-tracking SDK's request signing. */
public interface IUTRequestAuthentication {
}
