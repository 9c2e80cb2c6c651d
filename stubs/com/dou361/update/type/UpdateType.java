package com.dou361.update.type;

/** Stand-in for the update library's check kinds: autoupdate checks quietly, checkupdate is a check the user asked for. */
public enum UpdateType {
    autoupdate,
    checkupdate
}
