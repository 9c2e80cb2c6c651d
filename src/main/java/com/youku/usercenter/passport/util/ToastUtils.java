/*
 * Small UI helpers: a short toast that any thread may request, an alias for it, a toast with the
 * not-initialized string, and hiding the soft keyboard.
 */
package com.youku.usercenter.passport.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.youku.usercenter.passport.R;

public class ToastUtils {

    /**
     * Shows the message as a short toast on the main thread; an empty message shows nothing.
     */
    public static void showToast(final Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Posting to the main looper lets background threads call this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Builds the toast with the application context, not the passed one, which may be
                // an activity that finishes before this runs.
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(Context context, String message) {
        showToast(context, message);
    }

    public static void showNotInitialized(Context context) {
        // context must not be null here, because getString runs before showToast's null check.
        showToast(context, context.getString(R.string.passport_not_initialized));
    }

    public static void hideSoftInput(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
