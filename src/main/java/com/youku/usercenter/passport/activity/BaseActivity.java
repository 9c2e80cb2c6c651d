package com.youku.usercenter.passport.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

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

    /**
     * Slides the page in over the screen; Back takes it off again. A page already shown under the
     * tag is not stacked twice.
     */
    void pushPage(Fragment page, String tag) {
        FragmentManager fm = getFragmentManager();
        if (tag != null && fm.findFragmentByTag(tag) != null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.animator.passport_slide_in_right, R.animator.passport_slide_out_right,
                R.animator.passport_slide_in_right, R.animator.passport_slide_out_right);
        ft.add(R.id.passport_root, page, tag);
        ft.addToBackStack(null);
        ft.commit();
    }
}
