package com.youku.app.wanju;

/**
 * Robolectric starts this in place of YoukuApplication in tests (its naming rule), so that the stand-in
 * API host is up before the app's start reaches for it, as the real host always is, on a phone with its devices.
 */
public class TestYoukuApplication extends YoukuApplication {

    @Override
    public void onCreate() {
        try {
            StandIn.start();
            standin.Phone.setUp(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
