/*
 * A pager adapter over fragments and titles given in the order they are added; page i shows
 * fragments[i] with titles[i]. It also records the page that the pager currently marks as primary,
 * as long as that page is a BaseFragment.
 */
package com.youku.app.wanju.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.android.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Stays parallel to fragments; only addFragment adds to either list, and it adds to both.
     */
    private List<String> titles = new ArrayList<String>();
    private BaseFragment currentFragment;

    public ViewPagerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Adding a page after the pager is attached needs notifyDataSetChanged before the pager sees
     * it.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls setPrimaryItem for the page now shown. A fragment that is not a
        // BaseFragment leaves currentFragment as null.
        currentFragment = object instanceof BaseFragment ? (BaseFragment) object : null;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
