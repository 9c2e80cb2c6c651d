package com.android.base;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * The page fragment on screen, kept by subclasses that page through fragments.
     */
    protected BaseFragment currentFragment;
}
