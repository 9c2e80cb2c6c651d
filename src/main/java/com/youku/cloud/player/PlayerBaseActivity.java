/*
 * Base activity for a video player that switches between a portrait small-window layout and a
 * landscape full-screen layout. A subclass supplies the player container and assigns
 * playerDelegate. Lifecycle, key, back and focus events are forwarded to that delegate, which may
 * consume them. Orientation changes come either from the full-screen button (goFullScreen/goSmall)
 * or from two sensor listeners. onConfigurationChanged enables only the listener matching the new
 * orientation and resizes the container, unless handlerFullScreen is set. A screen wake lock is
 * held between onResume and onPause.
 */
package com.youku.cloud.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.youku.base.util.DeviceUtil;
import com.youku.base.util.Logger;
import com.youku.player.IPlayerDelegate;
import com.youku.player.util.VideoUtils;

public abstract class PlayerBaseActivity extends FragmentActivity {

    protected IPlayerDelegate playerDelegate;

    private String TAG = PlayerBaseActivity.class.getSimpleName();
    private PowerManager.WakeLock wakeLock;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Initialized in onCreate from the display size and afterwards kept in step by updateViewSize.
     * For example, 1920x1080 gives true and 1080x1920 gives false.
     */
    protected boolean isFullScreen = false;

    protected Handler uiHandler;
    protected OrientationEventListener mPortOrientationListener;
    protected OrientationEventListener mLandOrientationListener;
    /**
     * Acts as the rotation lock: when false, neither sensor listener requests SENSOR orientation.
     */
    protected boolean isAutoChangeOrientation = true;

    /**
     * Raised 500 ms after the full-screen button enters full screen, and cleared on every button
     * press and back press. While true, onConfigurationChanged skips resizing and the landscape
     * listener pins the activity to sensor landscape.
     */
    protected boolean handlerFullScreen;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHandler = new Handler();
        WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; it is acquired in onResume and released in onPause, so it
        // is held just while the activity is in the foreground.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());

        if (screenWidth > screenHeight) {
            isFullScreen = true;
        } else {
            isFullScreen = false;
        }

        // Only replaces an orientation that was not already requested, letting the sensor rotate
        // freely.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        mLandOrientationListener = new OrientationEventListener(
                getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int i) {
                // Reacts only when the value lies strictly between 80 and 100 or strictly between
                // 260 and 280, the bands around 90 and 270. Outside them the listener does
                // nothing.
                if (i < 100 && i > 80 || i < 280 && i > 260) {
                    //点击全屏后, 保持横屏传感器方向
                    if (handlerFullScreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        // Returning here means the rotation lock is ignored while full screen was
                        // entered through the button.
                        return;
                    }
                    //锁开, 执行
                    if (isAutoChangeOrientation) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            }
        };
        // Both listeners start disabled; onConfigurationChanged enables the one matching each new
        // orientation.
        mLandOrientationListener.disable();

        mPortOrientationListener = new OrientationEventListener(
                getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int i) {
                if (isAutoChangeOrientation) {
                    // Values below 10 or above 350 (around 0), and values strictly between 170 and
                    // 190 (around 180), both hand the orientation back to the sensor.
                    if (i < 10 || i > 350) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else if (i < 190 && i > 170) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            }
        };
        mPortOrientationListener.disable();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (playerDelegate != null) {
            playerDelegate.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Supplies the view that updateViewSize resizes; if it returns null, updateViewSize changes
     * nothing.
     */
    protected abstract ViewGroup getPlayerContainerView();
    //------------------Window Control---------------------------------
    protected View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    protected View.OnClickListener fullScreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every press clears the flag first, so the configuration change caused by this switch
            // passes the check in onConfigurationChanged.
            handlerFullScreen = false;
            if (isFullScreen) {
                goSmall();
            } else {
                goFullScreen();
                // The flag is raised only after 500 ms, so a configuration change arriving within
                // that window is still resized and re-arms a listener.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handlerFullScreen = true;
                    }
                }, 500);
            }
        }
    };

    protected View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) { }
    };

    protected View.OnClickListener replayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { playerDelegate.replay(); }
    };

    public void goFullScreen() {
        //切换全屏前, 暂时disable手持旋转传感器
        mPortOrientationListener.disable();
        mLandOrientationListener.disable();
        // Both listeners stay off until a later configuration change, with handlerFullScreen
        // false, re-enables one of them.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        playerDelegate.onNotifyFullScreen();
    }

    public void goSmall() {
        //切换小窗口前, 暂时disable手持旋转传感器
        mPortOrientationListener.disable();
        mLandOrientationListener.disable();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        playerDelegate.onNotifySmallScreen();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.e("onConfigurationChanged: " + handlerFullScreen + " config: " + newConfig);

        if (null != playerDelegate) {
            // The delegate sees every change first, but its return value does not alter the
            // handling below.
            if (!playerDelegate.handConfigurationChanged(newConfig)) {

            }
        }

        // While handlerFullScreen is set, layout and listener updates are skipped and both
        // listeners stay as they were.
        if (!handlerFullScreen) {
            int orientation = newConfig.orientation;
            updateViewSize(orientation);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mPortOrientationListener.enable();
                mLandOrientationListener.disable();

            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mLandOrientationListener.enable();
                mPortOrientationListener.disable();

            }
        }
    }

    /**
     * 业务视图变换
     * @param orientation
     */
    protected void updateViewSize(int orientation) {
        View containerView = getPlayerContainerView();
        // Nothing changes when the container is absent or the orientation is neither portrait nor
        // landscape. Each handled branch updates isFullScreen, the window flags, navigation-bar
        // visibility and the delegate together.
        if (null != containerView) {

            Logger.e("checkDeviceHasNavigationBar: " + DeviceUtil.checkDeviceHasNavigationBar(this));

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                //纵向
                isFullScreen = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Builds a 16:9 box from the shorter display side, so the result is the same
                // whichever way the metrics are reported. For example, 1080 gives 1080 * 9 / 16 =
                // 607 in integer math.
                layoutParams.height = Math.min(metrics.widthPixels, metrics.heightPixels) * 9 / 16;
                containerView.setLayoutParams(layoutParams);

                if (DeviceUtil.checkDeviceHasNavigationBar(this)) {
                    containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }

                if (playerDelegate != null) {
                    playerDelegate.onNotifySmallScreen();
                }
            }

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横向
                isFullScreen = true;
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Uses the full display height as currently reported, with the width matching the
                // parent.
                layoutParams.height = metrics.heightPixels;
                containerView.setLayoutParams(layoutParams);

                if (DeviceUtil.checkDeviceHasNavigationBar(this)) {
                    containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }

                if (playerDelegate != null) {
                    playerDelegate.onNotifyFullScreen();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // isResumed tells subclasses whether the activity is in the foreground. Failures in
            // this block are printed and do not abort onResume.
            isResumed = true;
            VideoUtils.stopOtherMusic(this);
            if (null != wakeLock) {
                // Paired with the release in onPause, so each resume/pause cycle acquires and
                // releases the lock once.
                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected boolean isResumed;

    @Override
    protected void onPause() {
        super.onPause();

        try {
            isResumed = false;
            if (playerDelegate != null) {
                playerDelegate.onPause();
            }
            if (null != wakeLock) {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (playerDelegate != null) {
                playerDelegate.onStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases both sensor listeners and drops the delegate reference; any exception is
            // printed rather than thrown.
            mLandOrientationListener.release();
            mPortOrientationListener.release();

            mLandOrientationListener = null;
            mPortOrientationListener = null;

            playerDelegate = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重写返回键
     */
    @Override
    public void onBackPressed() {
        // The delegate may consume back first. Otherwise back leaves full screen if the activity
        // is in it. Only from the small layout does it release the delegate and let the activity
        // close.
        if (playerDelegate != null) {
            if (playerDelegate.handBackPressed()) {
                return;
            }
        }

        handlerFullScreen = false;

        if (isFullScreen) {
            goSmall();
        } else {
            if (null != playerDelegate)
                playerDelegate.release();
            super.onBackPressed();
        }
    }

    /**
     * 重写按键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The delegate gets first claim on every key. An unconsumed back key goes through
        // onBackPressed and is reported as handled, while other keys fall to the default handling.
        if (playerDelegate.onKeyDown(keyCode, event)) {
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    public boolean isAutoChangeOrientation() {
        return isAutoChangeOrientation;
    }

    public void setAutoChangeOrientation(boolean isAutoChangeOrientation) {
        this.isAutoChangeOrientation = isAutoChangeOrientation;
    }

}
