/*
 * Shows the user's favorites in two tabs, favorited works and favorited series, each a fragment
 * paged by a ViewPager under a row of tab items with a sliding underline indicator. Tab clicks and
 * page changes feed each other: a tab click moves the indicator and switches the page, and a page
 * selection replays the click on the matching tab. A manage button puts the page into edit mode,
 * where tab switching is ignored. In edit mode the same button toggles select-all on the fragment
 * that was current when editing began. Cancel or Back leaves edit mode before Back can leave the
 * screen.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.base.BaseFragment;
import com.android.base.BaseFragmentActivity;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.CategoryPagerAdapter;
import com.youku.app.wanju.db.model.Category;
import com.youku.app.wanju.fragment.FavoriteProductFragment;
import com.youku.app.wanju.fragment.SeriesListFragment;
import com.youku.app.wanju.utils.WanjuUtils;
import com.youku.app.wanju.widget.NavigationItemLayout;
import com.youku.app.wanju.widget.NoScrollViewPager;
import com.youku.app.wanju.widget.ViewPagerScroller;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.base.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyFavoriteActivity extends BaseFragmentActivity {
    private List<Category> categories;
    private CategoryPagerAdapter categoryPagerAdapter;
    private LinearLayout main_navigation_layout;
    private View bottom_navigation_layout, main_indicator_image;
    /**
     * startLeft is the indicator's current x offset in pixels, reused as the start of the next
     * slide; indicator_width is one tab's width in pixels.
     */
    private int innerPageIndex = 0, startLeft, indicator_width;
    private NoScrollViewPager main_vpager_layout;

    public static void launch(Context activity) {
        Intent intent = new Intent(activity, MyFavoriteActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(activity instanceof Activity)) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private BaseFragment currentFragment;
    /**
     * Keeps the tab row in step with the pager; while editing, page selections are ignored so tabs
     * and analytics do not change.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Logger.d("onPageChangeListener.onPageSelected: " + position);
            if(!isEdit) {
                innerPageIndex = position;
                // Tabs have ids one above their index, so page 1 finds the view with id 2, whose
                // tag is 1, and replays its click.
                onNavItemClickListener.onClick(main_navigation_layout.findViewById(position + 1));
                if (position == 0) {
                    AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_favoriteworkclick");
                }else if (position == 1) {
                    AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_favoritealbumclick");
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private TextView favorite_edit, favorite_cancel;
    private ImageView mine_item_setting_back;
    /**
     * True between the first press of the manage button and cancelEdit; it blocks tab and page
     * switching.
     */
    private boolean isEdit;

    /**
     * Flipped by each manage-button press while editing; reset to false by cancelEdit.
     */
    private boolean isSelectAll;
    /**
     * Reflects isEdit in the header: the edit button becomes select-all and the back icon is
     * swapped for the cancel button, then all three are restored on exit.
     */
    public void setEditModel() {
        if (isEdit) {
            favorite_edit.setText(R.string.mine_favorite_s_all);
            mine_item_setting_back.setVisibility(View.GONE);
            favorite_cancel.setVisibility(View.VISIBLE);
        }else {
            favorite_edit.setText(R.string.mine_favorite_manager);
            mine_item_setting_back.setVisibility(View.VISIBLE);
            favorite_cancel.setVisibility(View.GONE);
        }
    }

    public void onViewClick(View view) {
        if (view.getId() == R.id.favorite_edit) {
            favoriteEdit();
        }else if (view.getId() == R.id.mine_item_setting_back) {
            onBackPressed();
        }else if (view.getId() == R.id.mine_favorite_cancel) {
            cancelEdit();
        }
    }

    /**
     * The first press enters edit mode and captures the current fragment. Each later press flips
     * isSelectAll and sends it to that same fragment, which stays current because tab clicks are
     * ignored while editing.
     */
    private void favoriteEdit(){
        if (isEdit) {
            if (isSelectAll) {
                isSelectAll = false;
            }else {
                isSelectAll = true;
            }

            if (currentFragment instanceof FavoriteProductFragment) {
                ((FavoriteProductFragment)currentFragment).setSelectAll(isSelectAll);
            }else if (currentFragment instanceof SeriesListFragment) {
                ((SeriesListFragment)currentFragment).setSelectAll(isSelectAll);
            }

        }else {
            isEdit = true;
            setEditModel();
            currentFragment = categoryPagerAdapter.getCurrentFragment();
            if (currentFragment instanceof FavoriteProductFragment) {
                ((FavoriteProductFragment)currentFragment).setEditModel(isEdit);
            }else if (currentFragment instanceof SeriesListFragment) {
                ((SeriesListFragment)currentFragment).setEditModel(isEdit);
            }
            AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_favoritemanagementclick");
        }
    }

    /**
     * Clears both flags before restoring the header, then tells whichever fragment is now current
     * to leave edit mode.
     */
    public void cancelEdit() {
        isEdit = false;
        isSelectAll = false;
        setEditModel();
        currentFragment = categoryPagerAdapter.getCurrentFragment();
        if (currentFragment instanceof FavoriteProductFragment) {
            ((FavoriteProductFragment)currentFragment).setEditModel(isEdit);
        }else if (currentFragment instanceof SeriesListFragment) {
            ((SeriesListFragment)currentFragment).setEditModel(isEdit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // List order sets the tab index, page index and tab id: works at 0, series at 1.
        categories = new ArrayList<Category>();
        categories.add(new Category(0, FavoriteProductFragment.class, "作品", 0, 0));
        categories.add(new Category(1, SeriesListFragment.class, "专区", 0, 0));
        setContentView(R.layout.ucenter_myfavorite_page);
        initViewPager();
    }

    /**
     * Selects the tapped tab, slides the indicator to it and switches the page without animation.
     * It does nothing while editing.
     */
    private View.OnClickListener onNavItemClickListener = new View.OnClickListener() {
        private View previousView;

        @Override
        public void onClick(View v) {
            if(!isEdit) {
                int currentItem = (int) v.getTag();

                // A tap on the tab that is already selected changes nothing.
                if (previousView == null || previousView != v) {
                    System.err.println("previousView: " + previousView + " v: " + v);
                    v.setSelected(true);
                    // With a 1080 px screen and two tabs, indicator_width is 540. Tapping tab 1
                    // slides from startLeft 0 to 540 and stores 540.
                    moveFrontBg(main_indicator_image, startLeft, indicator_width * currentItem, 0, 0);
                    startLeft = indicator_width * currentItem;

                    if (previousView != null) {
                        previousView.setSelected(false);
                    }

                    previousView = v;
                    if (currentItem < Integer.MAX_VALUE && main_vpager_layout.getCurrentItem() != currentItem) {
                        main_vpager_layout.setCurrentItem(currentItem, false);
                    }
                }
            }
        }
    };

    private void initViewPager() {
        favorite_edit = (TextView) findViewById(R.id.favorite_edit);
        favorite_cancel = (TextView) findViewById(R.id.mine_favorite_cancel);
        mine_item_setting_back = (ImageView) findViewById(R.id.mine_item_setting_back);
        DisplayMetrics display = getResources().getDisplayMetrics();
        int containerWidth = display.widthPixels;
        bottom_navigation_layout = findViewById(R.id.bottom_navigation_layout);
        main_navigation_layout = (LinearLayout) findViewById(R.id.index_navigation_layout);
        main_indicator_image = (View) findViewById(R.id.index_indicator_image);

        main_vpager_layout = (NoScrollViewPager) findViewById(R.id.index_vpager_layout);
        main_vpager_layout.setNoScroll(true);
        initViewPagerScroll();
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            NavigationItemLayout navigationItemLayout = new NavigationItemLayout(this, R.layout.index_navigation_item);
            navigationItemLayout.setGravity(Gravity.BOTTOM|Gravity.CENTER);
            navigationItemLayout.setCoverResource(category.iconRes);
            navigationItemLayout.setTitle(category.getTitle());
            // The id matches the position + 1 lookup in onPageSelected; the tag carries the plain
            // index read by the click listener.
            navigationItemLayout.setId(i + 1);
            navigationItemLayout.setTag(i);
            navigationItemLayout.setOnClickListener(onNavItemClickListener);
            main_navigation_layout.addView(navigationItemLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
            if(i == 0) {
                // This click runs before indicator_width and the adapter are set, so it only marks
                // tab 0 as selected and stores it as previousView. The indicator moves from 0 to 0
                // and the pager is already at item 0.
                navigationItemLayout.performClick();
            }
        }

        indicator_width = containerWidth / categories.size();
        main_indicator_image.getLayoutParams().width = indicator_width;
        categoryPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(),categories);
        main_vpager_layout.setAdapter(categoryPagerAdapter);
        main_vpager_layout.addOnPageChangeListener(onPageChangeListener);
        // A limit equal to the tab count keeps both fragments alive, so getCurrentFragment and the
        // edit calls reach a live fragment.
        main_vpager_layout.setOffscreenPageLimit(categories.size());
    }

    /**
     * Replaces ViewPager's private mScroller field with a ViewPagerScroller by reflection. If the
     * field is missing or cannot be set, the exception is swallowed and the default scroller
     * stays.
     */
    private void initViewPagerScroll() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(main_vpager_layout.getContext());
            mScroller.set(main_vpager_layout, scroller);
        }catch (NoSuchFieldException e) {

        }catch (IllegalArgumentException e) {

        }catch (IllegalAccessException e) {

        }
    }

    /**
     * TranslateAnimation does not move the view's layout position, so setFillAfter keeps the
     * indicator drawn at the end offset. Callers must track that offset themselves in startLeft.
     */
    protected void moveFrontBg(View v, int startX, int toX,int startY, int   toY) {
        TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
        anim.setDuration(200);
        anim.setFillAfter(true);

        v.startAnimation(anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on so a share flow started from a fragment on this page can complete.
        ShareDialog.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; only a second Back leaves the screen.
        if (isEdit) {
            cancelEdit();
        }else {
            WanjuUtils.goBackActivity(this);
        }
    }
}
