/*
 * Shows a two-tab screen, a series filter tab and a downloaded-materials tab, in a
 * NoScrollViewPager set with setNoScroll(true), above which sit a row of navigation items and a
 * sliding indicator image. onCreate reads the filter type and start tab from the launch intent and
 * builds the category list, then initViewPager creates the navigation items, sizes the indicator,
 * attaches the adapter and may show a guide dialog. Page selection and navigation clicks share one
 * listener, which marks the item, slides the indicator and switches the page. The header buttons
 * drive edit mode of the downloaded fragment, and tab changes are ignored while it is in edit
 * mode.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.base.BaseFragment;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.db.model.Category;
import com.youku.app.wanju.db.model.Selection;
import com.youku.app.wanju.fragment.MaterialsFragment;
import com.youku.app.wanju.fragment.SeriesFilterFragment;
import com.youku.app.wanju.guide.MaterialsGuideDialog;
import com.youku.app.wanju.utils.WanjuUtils;
import com.youku.app.wanju.widget.NavigationItemLayout;
import com.youku.app.wanju.widget.NoScrollViewPager;
import com.youku.app.wanju.widget.ViewPagerScroller;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MaterialLibraryActivity extends EditableActivity implements View.OnClickListener {
	/**
	 * Intent extra keys; onCreate falls back to filter type 1 and tab 0 when they are absent.
	 */
	private static String EXTRA_PARAMS_TYPE = "filter_type";
	private static String EXTRA_PARAMS_TAB = "init_tab";
	
	private View bottom_navigation_layout;
	private LinearLayout main_navigation_layout;
	private ImageView main_indicator_image;
	private NoScrollViewPager main_vpager_layout;
	/**
	 * Pixel offset where the indicator was last moved to; each move starts its animation here and
	 * then stores its end point.
	 */
	private int startLeft;
	/**
	 * One tab's share of the header width, so tab i's indicator sits at i * indicator_width.
	 */
	private int indicator_width;
	/**
	 * Tab to show: taken from the intent, updated on every page selection and applied again in
	 * onResume.
	 */
	private int innerPageIndex = 0;
	
	private List<Category> categories;
	private MaterialsFragment mMaterialsFragment;
	
	private CategoryPagerAdapter categoryPagerAdapter;
	
	private TextView common_head_text_left, common_head_text_right;

	private int filterType;
	
	public static void launch(Context activity, int filterType) {
		launch(activity, filterType, 0);
	}
	
	public static void launch(Context activity, int filterType, int initTab) {
		Intent intent = new Intent(activity, MaterialLibraryActivity.class);
		intent.putExtra(EXTRA_PARAMS_TYPE, filterType);
		intent.putExtra(EXTRA_PARAMS_TAB, initTab);
		// A context that is not an Activity has no task to start into, so Android requires
		// FLAG_ACTIVITY_NEW_TASK there.
		if (!(activity instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_material_library_page);
		getWindow().setBackgroundDrawable(null);
		
		try {
			if (getIntent() != null) {
				filterType = getIntent().getIntExtra(EXTRA_PARAMS_TYPE, 1);
				innerPageIndex = getIntent().getIntExtra(EXTRA_PARAMS_TAB, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		categories = new ArrayList<Category>();
		// List order fixes the tab indices (0 series filter, 1 downloaded), matching the TAB_INDEX
		// constants. The downloaded tab gets a ready instance so mMaterialsFragment exists before
		// the pager asks getItem, which then reuses it.
		categories.add(new Category(0, SeriesFilterFragment.class, "素材库", 0, 0));
		Category category = new Category(1, MaterialsFragment.class, "已下载", 0, 0);
		mMaterialsFragment = MaterialsFragment.createInstance(true);
		category.instance = mMaterialsFragment;
		categories.add(category);

		common_head_text_left = (TextView) findViewById(R.id.common_head_text_left);
		common_head_text_right = (TextView) findViewById(R.id.common_head_text_right);
		findViewById(R.id.common_head_layout_left).setOnClickListener(this);
		common_head_text_right.setOnClickListener(this);
		
		initViewPager(innerPageIndex);
	}
	
	private void initViewPager(int nSelectPos) {
		DisplayMetrics display = getResources().getDisplayMetrics();
		// Width left between the two header items, e.g. a 1080 px screen with 120 px items gives
		// 840 px, so two tabs give an indicator_width of 420.
		int containerWidth = display.widthPixels - getResources().getDimensionPixelSize(R.dimen.common_head_item_width) * 2;
		
		bottom_navigation_layout = findViewById(R.id.bottom_navigation_layout);
		main_navigation_layout = (LinearLayout) findViewById(R.id.index_navigation_layout);
		
		main_indicator_image = (ImageView) findViewById(R.id.index_indicator_image);
		main_vpager_layout = (NoScrollViewPager) findViewById(R.id.index_vpager_layout);
		main_vpager_layout.setNoScroll(true);
		
		// Must follow the lookup of main_vpager_layout, whose context the new scroller uses.
		initViewPagerScroll();
		
		// Only an index at or past the tab count is reset to tab 0.
		if (nSelectPos >= categories.size()) {
			nSelectPos = 0;
		}
		
		for (int i = 0; i < categories.size(); i++) {
			Category category = categories.get(i);
			NavigationItemLayout navigationItemLayout = new NavigationItemLayout(this, R.layout.index_navigation_item);
			navigationItemLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
			navigationItemLayout.setCoverResource(category.iconRes);
			navigationItemLayout.setTitle(category.getTitle());
			// Id is index + 1 because onPageSelected finds items with findViewById(position + 1).
			navigationItemLayout.setId(i + 1);// 1开始,必须
			// Zero-based tab index, read back by onNavItemClickListener.
			navigationItemLayout.setTag(i);// 0 开始
			navigationItemLayout.setOnClickListener(onNavItemClickListener);
			main_navigation_layout.addView(navigationItemLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1f));

			if (i == nSelectPos) {
				// This click runs before indicator_width is computed and before the adapter is
				// set, so the indicator goes to 0 and startLeft stays 0; the message sent at the
				// end of this method places it correctly.
				navigationItemLayout.performClick();
			}
		}

		
		indicator_width = containerWidth / categories.size();
		main_indicator_image.getLayoutParams().width = indicator_width;
		categoryPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
		main_vpager_layout.setAdapter(categoryPagerAdapter);
		main_vpager_layout.addOnPageChangeListener(onPageChangeListener);
		main_vpager_layout.setCurrentItem(nSelectPos);
		// A limit equal to the tab count keeps every tab's fragment alive while off screen.
		main_vpager_layout.setOffscreenPageLimit(categories.size());
		
		// getItem(0) creates or returns the cached series filter fragment; the guide shows only
		// when starting on tab 0. Its offset is toolbar height plus top margin plus one category
		// row per selection group, e.g. 3 groups add 3 * material_category_height.
		Fragment fragment = categoryPagerAdapter.getItem(0);
		if (nSelectPos == 0 && fragment != null && fragment instanceof SeriesFilterFragment){
			int actionbar_height = getResources().getDimensionPixelOffset(R.dimen.index_top_toolbar_height) + getResources().getDimensionPixelOffset(
					R.dimen.margin_padding_top_35);
			int material_category_height = getResources().getDimensionPixelSize(R.dimen.material_category_height);
			List<List<Selection>> groupSelections = YoukuApplication.getInstance().getGroupSelections();
			if (!StringUtil.isNull(groupSelections)) {
				int size = groupSelections.size();
				MaterialsGuideDialog.show(this, actionbar_height + size * material_category_height);
			} else {
				MaterialsGuideDialog.show(this, actionbar_height);
			}
		}
		
		// The message is handled after onCreate returns, sliding the indicator from startLeft to
		// innerPageIndex * indicator_width now that indicator_width is known.
		animHandler.sendEmptyMessage(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(main_vpager_layout != null && innerPageIndex >= 0){
			main_vpager_layout.setCurrentItem(innerPageIndex);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareDialog.onActivityResult(this, requestCode, resultCode, data);
	}
	
	private void initViewPagerScroll() {
		// ViewPager滑动速度的优化 代码
		try {
			// Swaps ViewPager's private mScroller for a ViewPagerScroller by reflection; if any
			// caught exception occurs the pager keeps its own scroller.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(main_vpager_layout.getContext());
			mScroller.set(main_vpager_layout, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}
	
	public void onClick(View v) {
		if (R.id.common_head_layout_left == v.getId()) {
			// Back in edit mode on the downloaded tab leaves edit mode instead of closing the
			// screen.
			if (currentFragment.equals(mMaterialsFragment) && mMaterialsFragment.isEditModel()) {
				activeEditModel(false);
				setEditModel(false);
			} else {
				onBackPressed();
			}
		} else if (R.id.common_head_text_right == v.getId()) {
			// In edit mode the right button flips select-all; otherwise it starts edit mode and
			// logs the click.
			if (mMaterialsFragment.isEditModel()) {
				mMaterialsFragment.setSelectAll(mMaterialsFragment.isSelectAll() ? false : true);
			} else {
				setEditModel(true);
				AnalyticsManager.getInstance().sendBtnClick("home_tab", "downloaded__manageclick");
			}
		}
	}
	
	/**
	 * Both branches restore the non-edit header (Manage text, back icon); with false the Manage
	 * button shows only while the downloaded fragment is current.
	 */
	public void activeEditModel(boolean activeEditModel) {
		if (activeEditModel) {
			common_head_text_right.setVisibility(View.VISIBLE);
			common_head_text_right.setText(R.string.mine_favorite_manager);

			common_head_text_left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_action_back_selector, 0, 0, 0);
			common_head_text_left.setText("");
		} else {
			if (currentFragment.equals(mMaterialsFragment)){
				common_head_text_right.setVisibility(View.VISIBLE);
			} else {
				common_head_text_right.setVisibility(View.INVISIBLE);
			}
			common_head_text_right.setText(R.string.mine_favorite_manager);

			common_head_text_left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_action_back_selector, 0, 0, 0);
			common_head_text_left.setText("");
		}
	}
	/**
	 * Passes the flag to the fragment, then reads isEditModel back to pick the labels: Select-all
	 * and Cancel with no icon while editing, Manage and the back icon otherwise.
	 */
	public void setEditModel(boolean isEditModel) {

		if(mMaterialsFragment == null){
			return;
		}
		if (mMaterialsFragment != null) {
			mMaterialsFragment.setEditModel(isEditModel);
		}

		if (mMaterialsFragment.isEditModel()) {
			common_head_text_right.setText(R.string.mine_favorite_s_all);

			common_head_text_left.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			common_head_text_left.setText(R.string.mine_favorite_s_cancel);
		} else {
			common_head_text_right.setText(R.string.mine_favorite_manager);

			common_head_text_left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_action_back_selector, 0, 0, 0);
			common_head_text_left.setText("");
		}

	}
	/**
	 * With fillAfter only the drawn position changes, never the layout position, so startX must be
	 * the previous end (startLeft) for moves to chain.
	 */
	protected void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(200);
		anim.setFillAfter(true); // 设置一个动画效果执行完毕后，View对象保留在终止的位置。
		v.startAnimation(anim);
	}
	
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			Logger.d("onPageChangeListener.onPageSelected: " + position);
			innerPageIndex = position;
			// Routing through the click listener keeps the marked item and indicator in step with
			// swipes or programmatic page changes.
			onNavItemClickListener.onClick(main_navigation_layout.findViewById(position + 1));
			
			common_head_text_right.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
			
			// For tab 0 the visibility set just above is set again by activeEditModel(false),
			// which decides it from currentFragment.
			activeEditModel(position == 0 ? false : true);
		}

		public void onPageScrollStateChanged(int state) {
		}
	};
	
	private View.OnClickListener onNavItemClickListener = new View.OnClickListener() {

		// Last marked item; clicking it again does nothing.
		private View previousView;

		public void onClick(View v) {
			// While the downloaded list is in edit mode every tab change, by click or page
			// selection, is dropped.
			if (mMaterialsFragment != null && mMaterialsFragment.isEditModel()) {
				return;
			}
			int currentItem = (Integer) v.getTag();
			if (previousView != null && previousView == v) {
				return;
			}

			System.err.println("previousView: " + previousView + " v: " + v);
			v.setSelected(true);

			// Slides from the last slot to this tab's, e.g. with indicator_width 420 tab 1 ends at
			// 420.
			moveFrontBg(main_indicator_image, startLeft, indicator_width * currentItem, 0, 0);

			startLeft = indicator_width * currentItem;

			if (previousView != null) {
				previousView.setSelected(false);
			}
			previousView = v;

			// Switches only when the pager shows another page, without smooth scrolling.
			if (currentItem < Integer.MAX_VALUE && main_vpager_layout.getCurrentItem() != currentItem) {
				main_vpager_layout.setCurrentItem(currentItem, false);// 不用加平滑滚动效果
			}
			if (currentItem == 0) {
				AnalyticsManager.getInstance().sendBtnClick("play_tab", "libraryclick");
			} else if (currentItem == 1) {
				AnalyticsManager.getInstance().sendBtnClick("play_tab", "Downloadedclick");
			}
		}
	};
	/**
	 * Handles the single message sent at the end of initViewPager.
	 */
	private Handler animHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			moveFrontBg(main_indicator_image, startLeft, indicator_width * innerPageIndex, 0, 0);
			startLeft = indicator_width * innerPageIndex;
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Match the category order built in onCreate.
	 */
	public static final int TAB_INDEX_SERIES_FILTER = 0;
	public static final int TAB_INDEX_DOWNLOAD_MANAGER = 1;
	
	

	/**
	 * Serves fragments from the categories list, caching each in its Category.instance.
	 */
	public class CategoryPagerAdapter extends FragmentPagerAdapter {

		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// Records the shown fragment as currentFragment; leaving the downloaded tab turns off
			// its edit mode.
			Fragment tempFragment = currentFragment;
			currentFragment = (BaseFragment) object;
			if (tempFragment == mMaterialsFragment && currentFragment != mMaterialsFragment) {
				((MaterialsFragment) mMaterialsFragment).setEditModel(false);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a restore the pager hands back the fragment kept by the fragment manager, so
			// the cached instance and mMaterialsFragment follow the displayed one.
			Object object = super.instantiateItem(container, position);
			categories.get(position).instance = (Fragment) object;
			if (object instanceof MaterialsFragment) {
				mMaterialsFragment = (MaterialsFragment) object;
			}
			return object;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment instance = null;
			// Creates a missing fragment with its no-argument constructor, passing filterType to a
			// SeriesFilterFragment; on any exception it returns null.
			try {
				Category category = categories.get(position);
				if (category.instance == null) {
					category.instance = (Fragment) category.classType.newInstance();
					if (category.instance instanceof SeriesFilterFragment) {
						((SeriesFilterFragment) category.instance).setArguments(filterType);
					}
				}
				instance = category.instance;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return instance;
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
			System.err.println("MainPageActivity.destoryItem: " + position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			System.err.println("MainPageActivity.destoryItem.ViewGroup: " + position);
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving goes through WanjuUtils.goBackActivity.
		WanjuUtils.goBackActivity(this);
	}
}
