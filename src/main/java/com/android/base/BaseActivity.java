/*
 * Base activity that exposes itself as a Context field and offers a helper that hides the status
 * bar through the fullscreen window flag.
 */
package com.android.base;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class BaseActivity extends Activity {

    protected Context context = this;

    /**
     * Hides the status bar.
     */
    protected void setFullscreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
