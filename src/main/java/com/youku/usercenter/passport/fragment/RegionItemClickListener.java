/*
 * Delivers a tapped region row to the fragment's listener and then closes the list. The row is
 * found by the position tag that getView sets, so rows must keep that tag.
 */
package com.youku.usercenter.passport.fragment;

import android.view.View;

class RegionItemClickListener implements View.OnClickListener {

    final RegionListFragment.RegionAdapter adapter;

    RegionItemClickListener(RegionListFragment.RegionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        RegionListFragment.RegionItem region = adapter.regions.get((Integer) v.getTag());
        // With no listener, which is the case when the host activity doesn't implement
        // RegionSelectListener, the tap does nothing and the list stays open.
        if (adapter.fragment.listener != null) {
            adapter.fragment.listener.onRegionSelected(region);
            adapter.fragment.close();
        }
    }

}
