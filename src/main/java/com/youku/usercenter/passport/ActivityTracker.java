/*
 * Watches every activity's lifecycle to report three things: the app coming to the foreground, the
 * last login or register page closing, and which activity was most recently resumed. startedCount
 * and loginActivityCount are plain counters that the lifecycle callbacks update. The config passed
 * in must be non-null, because each create and destroy reads its activity classes.
 */
package com.youku.usercenter.passport;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.youku.usercenter.passport.util.LogUtils;

import java.lang.ref.WeakReference;

final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities started and not yet stopped; the step from 0 to 1 marks the app entering the
     * foreground.
     */
    private int startedCount = 0;

    /**
     * Weak so that holding the last resumed activity here does not keep it from being collected.
     */
    private WeakReference<Activity> foregroundActivity;

    /**
     * Live login and register activities, matched by exact class, so subclasses of those classes
     * are not counted.
     */
    private int loginActivityCount = 0;

    private PassportConfig config;

    public ActivityTracker(PassportConfig config) {
        this.config = config;
    }

    /**
     * 获取foregroundActivity.
     * @return 当前前台的activity
     */
    public Activity getForegroundActivity() {
        if (foregroundActivity != null) {
            // May be null once the activity has been collected. It also stays set after the
            // activity pauses, since only onActivityResumed changes it.
            return foregroundActivity.get();
        }

        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity.getClass().equals(config.mLoginActivity)
            || activity.getClass().equals(config.mRegisterActivity)) {
            ++loginActivityCount;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity.getClass().equals(config.mLoginActivity)
            || activity.getClass().equals(config.mRegisterActivity)) {
            --loginActivityCount;

            // Example: login created (1), register created (2), register destroyed (1), login
            // destroyed (0); only that last destroy notifies the login controller.
            if (loginActivityCount == 0) {
                PassportManager.getInstance().getLoginController().onLoginPagesClosed();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        foregroundActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++startedCount;

        // Example: A starts (1, foreground reported), B starts (2), A stops (1), B stops (0); the
        // next start reaches 1 again and reports the foreground once more.
        if (startedCount == 1) {

            PassportManager.getInstance().onAppForeground();

            LogUtils.info("app to foreground!");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

        --startedCount;

        // Without this clamp, a stop with no matching start would leave the count at -1, so the
        // next start would reach only 0 and miss the foreground report.
        if (startedCount < 0) {
            startedCount = 0;
        }
    }
}
