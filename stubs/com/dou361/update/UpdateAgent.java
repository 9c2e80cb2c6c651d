package com.dou361.update;

/** Stand-in for the update library's check state: one check at a time. */
public class UpdateAgent {
    private static final UpdateAgent instance = new UpdateAgent();

    private boolean checking;

    public static UpdateAgent getInstance() {
        return instance;
    }

    public synchronized boolean isChecking() {
        return checking;
    }

    public synchronized void setChecking(boolean checking) {
        this.checking = checking;
    }
}
