/*
 * Home screen that shows a row of category tabs over a ViewPager with one fragment per category, a
 * sliding indicator under the tabs, a header module area and a per-page filter popup. Categories
 * are read from the application in onActivityCreated; if none are ready yet, the selection-changed
 * observer builds the pager once they arrive and then unregisters itself. Tab clicks and page
 * swipes both run through onNavItemClickListener, which keeps the highlighted tab, the indicator
 * offset in startLeft and the pager item in step. The filter chosen on each page is kept in
 * itemSelectionMap and applied to the current page when it is a SeriesListFragment.
 */
package com.youku.app.wanju.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.base.widget.IBasicPopupWindow;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.activity.HomeSearchActivity;
import com.youku.app.wanju.activity.MaterialLibraryActivity;
import com.youku.app.wanju.db.model.Selection;
import com.youku.app.wanju.manager.HomeModuleHandler;
import com.youku.app.wanju.widget.NavigationItemLayout;
import com.youku.app.wanju.widget.ViewPagerScroller;
import com.youku.app.wanju.widget.popup.CategoryPopupMenu;
import com.youku.base.observer.IObserver;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexFragment extends WanjuFragment implements View.OnClickListener,IObserver {

	@Override
	public void refreshView() {
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}


	/**
	 * Null until initViewPager runs, so setUserVisibleHint checks it before use.
	 */
	private IndexPagerAdapter categoryPagerAdapter;

	private ViewPager main_vpager_layout;

	private ImageView main_indicator_image;

	private LinearLayout main_navigation_layout;

	/**
	 * Index i here is also tab tag i and pager position i, so this list, the tabs and the adapter
	 * must stay the same length.
	 */
	private List<Selection> categories = new ArrayList<>();

	/**
	 * Starts as screen width divided by tab count and is later recomputed from the measured
	 * navigation width; tab position times this value gives the indicator's x offset.
	 */
	private int indicator_width;

	private View index_menu_filter;

	private ViewGroup head_cms_container;

	private int innerPageIndex = 0;

	/**
	 * Reloads the list from the application rather than using the event payload, and unregisters
	 * before building so the pager is built once. A result that fails the StringUtil.isNull check
	 * shows the empty UI instead.
	 */
	private IObserver<List<Selection>> selectionObserver = new IObserver<List<Selection>>() {

		@Override
		public void onEvent(String key, List<Selection> result) {
			if (!StringUtil.isNull(result)) {
				categories = YoukuApplication.getInstance().getIndexCategories();
				ObserverManager.getInstance().unregisterEvent("EVENT_SELECTION_CHAGNED", selectionObserver);
				initViewPager();
			} else {
				showNothingUI();
			}
		}
	};
	private View home_search_lin;
	private boolean isFirstResume = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered this early to cover categories that are not ready by onActivityCreated; it is
		// removed there, in the observer itself, or in onDestroy.
		ObserverManager.getInstance().registerEvent("EVENT_SELECTION_CHAGNED", selectionObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_index_layout, container, false);
		head_cms_container = (ViewGroup) rootView.findViewById(R.id.head_cms_container);
		home_search_lin = rootView.findViewById(R.id.home_search_lin);
		main_navigation_layout = (LinearLayout) rootView.findViewById(R.id.index_navigation_layout);
		main_indicator_image = (ImageView) rootView.findViewById(R.id.index_indicator_image);
		main_vpager_layout = (ViewPager) rootView.findViewById(R.id.index_vpager_layout);
		index_menu_filter = rootView.findViewById(R.id.index_menu_filter);

		rootView.findViewById(R.id.home_search_logo).setOnClickListener(this);
		home_search_lin.setOnClickListener(this);
		index_menu_filter.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		categories = YoukuApplication.getInstance().getIndexCategories();
		// With categories already loaded, the pager is built now and the observer is no longer
		// needed.
		if (!StringUtil.isNull(categories)) {
			ObserverManager.getInstance().unregisterEvent("EVENT_SELECTION_CHAGNED", selectionObserver);
			initViewPager();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger.w(TAG, "isVisibleToUser: " + isVisibleToUser);
		// Passes visibility to the shown page so a VideosFragment pauses and resumes with this
		// fragment; before the pager exists this does nothing.
		if (categoryPagerAdapter != null && categoryPagerAdapter.currentFragment != null) {
			if (categoryPagerAdapter.currentFragment instanceof VideosFragment) {
				((VideosFragment) categoryPagerAdapter.currentFragment).setResumed(isVisibleToUser);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isFirstResume) {
			isFirstResume = false;
		}
		updateCMSView();
		// Paired with the unregister in onStop; changes missed while stopped are picked up by the
		// updateCMSView call just above on the next resume.
		ObserverManager.getInstance().registerEvent("EVENT_HOME_MODULE_CHANGE", this);
	}

	@Override
	public void onStop() {
		super.onStop();
		ObserverManager.getInstance().unregisterEvent("EVENT_HOME_MODULE_CHANGE", this);   
	}

	@Override
	public void onEvent(String name, Object object) {
		if ("EVENT_HOME_MODULE_CHANGE".equals(name)) {
			updateCMSView();
		}
	}

	/**
	 * The first call adds the handler's view as the container's only child and shows the
	 * container; later calls cast that child to ImageView and ask the handler to refresh it. If
	 * the handler returns null, nothing is added and the next call tries again.
	 */
	public void updateCMSView() {
		if (head_cms_container.getChildCount() <= 0) {
			View view = HomeModuleHandler.getInstance().getCMSModuleView(getActivity());
			if (view != null) {
				head_cms_container.setVisibility(View.VISIBLE);
				head_cms_container.addView(view);
			}
		} else {
			HomeModuleHandler.getInstance().updateModuleView((ImageView) head_cms_container.getChildAt(0));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ObserverManager.getInstance().unregisterEvent("EVENT_SELECTION_CHAGNED", selectionObserver);
	}

	private void initViewPager() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Clears old tabs so a rebuild does not duplicate them.
		main_navigation_layout.removeAllViews();
		initViewPagerScroll();
		for (int i = 0; i < categories.size(); i++) {
			Selection category = categories.get(i);

			NavigationItemLayout child_navi_itemlayout = new NavigationItemLayout(getContext(), R.layout.index_navigation_item);

			child_navi_itemlayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			child_navi_itemlayout.setTitle(category.name);
			child_navi_itemlayout.setId(i + 1);
			// The tag is the position that onNavItemClickListener reads back.
			child_navi_itemlayout.setTag(i);
			child_navi_itemlayout.setOnClickListener(onNavItemClickListener);
			main_navigation_layout.addView(child_navi_itemlayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

			if (i == 0) {
				// Selects the first tab through the shared listener; indicator_width is not yet
				// set for this build, but position 0 times any width is 0, so the indicator goes
				// to x = 0.
				child_navi_itemlayout.performClick();
			}
		}

		// For example, 1080 px across 5 categories gives 216 px per tab.
		indicator_width = dm.widthPixels / categories.size();

		ViewGroup.LayoutParams params = main_indicator_image.getLayoutParams();
		params.width = indicator_width;

		categoryPagerAdapter = new IndexPagerAdapter(getChildFragmentManager());
		main_vpager_layout.setAdapter(categoryPagerAdapter);
		main_vpager_layout.addOnPageChangeListener(onPageChangeListener);

		// A limit equal to the page count keeps every category's fragment alive after it is first
		// created.
		main_vpager_layout.setOffscreenPageLimit(categories.size());
	}

	/**
	 * Uses reflection to swap ViewPager's private mScroller for a ViewPagerScroller; if any caught
	 * exception occurs, the pager keeps its default scroller without notice.
	 */
	private void initViewPagerScroll() {
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(this.main_vpager_layout.getContext());
			mScroller.set(this.main_vpager_layout, scroller);
		} catch (NoSuchFieldException e) {

		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		}
	}

	public class IndexPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Set by setPrimaryItem for the page on screen; read by setUserVisibleHint and the filter
		 * listener.
		 */
		private Fragment currentFragment;

		public IndexPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			currentFragment = (Fragment) object;
		}

		@Override
		public Fragment getItem(int position) {
			VideosFragment videosFragment = null;

			try {
				Selection category = categories.get(position);
				System.err.println("CategoryPagerAdapter.getItem: " + position + " category: " + category);
				// Each page gets a VideosFragment built from a one-element array holding its
				// category; if lookup or creation throws, the trace is printed and null is
				// returned.
				videosFragment = VideosFragment.createInstance(null, new Selection[] { category });
			} catch (Exception e) {
				e.printStackTrace();
			}
			return videosFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object object = super.instantiateItem(container, position);
			return object;
		}

		@Override
		public int getCount() {
			// Follows the current categories list.
			return categories != null ? categories.size() : 0;
		}
	}

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			Logger.d("onPageChangeListener.onPageSelected: " + index);
			innerPageIndex = index;
			onNavItemClickListener.onClick(main_navigation_layout.getChildAt(index));
			Integer pagerItem = itemSelectionMap.get(main_vpager_layout.getCurrentItem());
			if (pagerItem == null) {
				pagerItem = 0;
			}
			// A stored filter index above 0 means a non-default filter is active on this page, so
			// the filter button is marked selected.
			if (pagerItem > 0) {
				index_menu_filter.setSelected(true);
			} else {
				index_menu_filter.setSelected(false);
			}
			// Dropping the popup makes the next filter click build one for this page's stored
			// choice.
			categoryPopupMenu = null;
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// After 100 ms the layout has been measured, so the width is recomputed from
					// the real navigation width. Example: 1000 px over 4 tabs gives 250; on item 2
					// toX is 500, and the indicator animates only if startLeft differs, which
					// happens when the width changed.
					indicator_width = main_navigation_layout.getMeasuredWidth() / categories.size();
					ViewGroup.LayoutParams params = main_indicator_image.getLayoutParams();
					params.width = indicator_width;
					main_indicator_image.setLayoutParams(params);

					int toX = indicator_width * main_vpager_layout.getCurrentItem();
					if (toX != startLeft) {
						moveFrontBg(main_indicator_image, startLeft, toX, 0, 0);
						startLeft = toX;
					}

				}
			}, 100);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * The x offset the indicator was last animated to, and so the start of its next animation.
	 */
	private int startLeft;

	private View.OnClickListener onNavItemClickListener = new View.OnClickListener() {

		// A click on the tab that is already selected is ignored.
		private View previousView;

		public void onClick(View v) {
			int position = (Integer) (v.getTag());
			if (previousView == null || previousView != v) {

				System.err.println("previousView: " + previousView + " v: " + v);

				// Positions 0 to 4 send their own analytics event; later tabs send none.
				if (position == 0) {
					AnalyticsManager.getInstance().sendBtnClick("home_tab", "home_popularclick");
				} else if (position == 1) {
					AnalyticsManager.getInstance().sendBtnClick("home_tab", "home_movieclick");
				} else if (position == 2) {
					AnalyticsManager.getInstance().sendBtnClick("home_tab", "home_tvclick");
				} else if (position == 3) {
					AnalyticsManager.getInstance().sendBtnClick("home_tab", "home_animationclick");
				} else if (position == 4) {
					AnalyticsManager.getInstance().sendBtnClick("home_tab", "home_artsclick");
				}

				v.setSelected(true);
				moveFrontBg(main_indicator_image, startLeft, indicator_width * position, 0, 0);
				startLeft = indicator_width * position;
				if (previousView != null) {
					previousView.setSelected(false);
				}
				previousView = v;

				// Jumps without smooth scrolling, and only when the page differs, so a call coming
				// from onPageSelected does not switch pages again.
				if (main_vpager_layout.getCurrentItem() != position) {
					main_vpager_layout.setCurrentItem(position, false);
				}
			}
		}
	};
	/**
	 * Built lazily on the first filter click and reset to null on each page change, so it is
	 * reused only while the page stays the same.
	 */
	private CategoryPopupMenu categoryPopupMenu;
	/**
	 * Maps pager position to the chosen filter index; a missing entry counts as 0.
	 */
	private Map<Integer, Integer> itemSelectionMap = new HashMap<>();

	@Override
	public void onClick(View v) {
		if (R.id.home_search_logo == v.getId()) {
			MaterialLibraryActivity.launch(getActivity(), -1);
		} else if (R.id.home_search_lin == v.getId()) {
			HomeSearchActivity.launch(getActivity(),6);
		} else if (R.id.index_menu_filter == v.getId()) {
			if (categoryPopupMenu == null) {
				Integer pagerItem = itemSelectionMap.get(main_vpager_layout.getCurrentItem());
				if (pagerItem == null) {
					pagerItem = 0;
				}
				List<Selection> categories2 = YoukuApplication.getInstance().getFilterCategories();
				// Marks only the stored index as selected in the application's filter list before
				// the popup is built from it; for example, a stored 3 selects item 3 and clears
				// the rest.
				for (int i = 0; i < categories2.size(); i++) {
					categories2.get(i).isSelected = (i == pagerItem) ? true : false;
				}

				if (pagerItem > 0) {
					index_menu_filter.setSelected(true);
				} else {
					index_menu_filter.setSelected(false);
				}

				categoryPopupMenu = new CategoryPopupMenu(getActivity(), YoukuApplication.getInstance().getFilterCategories());
				categoryPopupMenu.setItemSelectListener(new IBasicPopupWindow.IPopupItemSelectListener() {

					@Override
					public void onItemSelect(int index, Object value) {
						Logger.e("index: " + index + " value: " + value);
						// The choice is stored for the current page, but only a SeriesListFragment
						// page is re-queried, with its category and the chosen filter.
						itemSelectionMap.put(main_vpager_layout.getCurrentItem(), index);
						if (categoryPagerAdapter.currentFragment instanceof SeriesListFragment) {
							Selection selection = categories.get(main_vpager_layout.getCurrentItem());
							((SeriesListFragment) categoryPagerAdapter.currentFragment).queryByPrams(new Selection[] { selection, (Selection) value }, -1);
							AnalyticsManager.getInstance().sendBtnClick("home_tab", "home_filter_btn", "key", ((Selection) value).name);
						}
						if (index > 0) {
							index_menu_filter.setSelected(true);
						} else {
							index_menu_filter.setSelected(false);
						}
					}
				});
			}
			categoryPopupMenu.showAsDropDown(v);
			AnalyticsManager.getInstance().sendBtnClick("home_tab", "home_filterclick");
		}
	}

	protected void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
		// Offsets are in pixels relative to the view's layout position; fill-after keeps the view
		// at toX, and since its layout never moves, startLeft matches where it appears.
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(200);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}

	@Override
	ViewGroup getPageLoadFailLayout() {
		// Looked up in rootView, so it is only valid after onCreateView.
		return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
	}
}
