package com.youku.usercenter.passport.activity;

import android.app.Activity;
import android.app.Fragment;

import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.d.PassportTracker;
import com.youku.usercenter.passport.fragment.BackHandler;

/**
 * Passport screens: tracked as pages, and Back goes to the passport page shown on top first.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        PassportTracker.pageAppearNoSkip(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PassportTracker.pageDisappear(this);
    }

    @Override
    public void onBackPressed() {
        Fragment top = getFragmentManager().findFragmentById(R.id.passport_root);
        if (top instanceof BackHandler) {
            ((BackHandler) top).goBack();
        } else {
            super.onBackPressed();
        }
    }
}
