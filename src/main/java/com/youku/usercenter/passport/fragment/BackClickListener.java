/*
 * Closes the region list when its back button is tapped, by calling close on the fragment it was
 * built with.
 */
package com.youku.usercenter.passport.fragment;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final RegionListFragment fragment;

    BackClickListener(RegionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.close();
    }

}
