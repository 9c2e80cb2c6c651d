/*
 * Backs a ViewPager with one fragment per Category. getItem builds each page's fragment by
 * reflection and caches it on its Category. instantiateItem re-applies the uid and type for the
 * first three categories. setPrimaryItem records the page now shown, and callers read it through
 * getCurrentFragment. The categories list is held by reference, and its order fixes the page
 * order.
 */
package com.youku.app.wanju.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.android.base.BaseFragment;
import com.youku.app.wanju.db.model.Category;
import com.youku.app.wanju.fragment.AttentionFragment;
import com.youku.app.wanju.fragment.MyWorksFragment;

import java.util.List;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
    private List<Category> categories;
    /**
     * Last object passed to setPrimaryItem; it stays null until the pager first calls that method.
     */
    private BaseFragment currentFragment;

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    public CategoryPagerAdapter(FragmentManager fm, List<Category> categories) {
        super(fm);
        this.categories = categories;
    }
    
    @Override
    public void setPrimaryItem(android.view.ViewGroup container, int position, Object object) {
    	super.setPrimaryItem(container, position, object);
    	// Every page object must be a BaseFragment, because this cast throws otherwise.
    	currentFragment = (BaseFragment) object;
    };

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        try {
            Category category = categories.get(position);
            
            // The fragment is built once per Category and then reused, so its arguments are set
            // only on first creation. classType needs a public no-argument constructor for
            // newInstance to succeed.
            if (category.instance == null) {
                category.instance = (Fragment) category.classType.newInstance();
                Bundle args = new Bundle();
                args.putInt("EXTRA_KEY_ATTENTION_TYPE", category.type);
                args.putString("EXTRA_KEY_ATTENTION_UID", category.uid);
                category.instance.setArguments(args);
            }
            fragment = category.instance;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getTitle();
    }
    
    @Override
    public void destroyItem(View container, int position, Object object) {
    	super.destroyItem(container, position, object);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	super.destroyItem(container, position, object);
    	
    	System.err.println("MainPageActivity.destoryItem.ViewGroup: "+position);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter returns a fragment the FragmentManager already holds when one
        // exists, and calls getItem only otherwise. A restored fragment may therefore not be the
        // cached instance, so its uid and type are set here.
        Object instance = super.instantiateItem(container, position);
        
        Object result;
        try {
            if (instance instanceof MyWorksFragment) {
                MyWorksFragment myWorksFragment = (MyWorksFragment) instance;
                // MyWorksFragment always takes category 0, so the list needs at least one entry.
                // An IndexOutOfBoundsException is caught below, and the fragment is then returned
                // unchanged.
                myWorksFragment.setUidAndType(categories.get(0).uid,categories.get(0).type);
                result = myWorksFragment;
            } else if (instance instanceof AttentionFragment) {
                AttentionFragment fragment = (AttentionFragment) instance;
                result = fragment;
                // The fragment's own type picks the category: type 12 reads category 1 and type 13
                // reads category 2. A fragment of any other type is left as is.
                if (fragment.getType() == 12) {
                    fragment.setUidAndType(categories.get(1).uid,categories.get(1).type);
                } else if (fragment.getType() == 13) {
                    fragment.setUidAndType(categories.get(2).uid,categories.get(2).type);
                }
            }else{
                result = instance;
            }
        } catch (Exception e) {
            result = instance;
            e.printStackTrace();
        }
        return result;
    }
}
