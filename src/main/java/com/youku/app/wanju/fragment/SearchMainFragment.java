/*
 * Shows search results as a list of matching series above a ViewPager of category tabs, with a tab
 * strip and a sliding indicator. The search type comes from the arguments in onCreate and decides
 * both which tabs initNavigation builds and which argument is sent to SearchPresenter. searchKeys
 * stores the query and asks the presenter for the first page. onLoadComplete either routes each
 * part of the SearchResponse to the series list and to each tab's fragment instance, or clears
 * them and shows an empty or offline state. Tab clicks and page swipes both go through
 * onNavItemClickListener, so the highlighted tab, the indicator and the pager stay in step.
 */
package com.youku.app.wanju.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.android.base.widget.recycleview.WrapContentLinearLayoutManager;
import com.dou361.update.util.NetworkUtil;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.SeriesDetailsActivity;
import com.youku.app.wanju.adapter.CategoryPagerAdapter;
import com.youku.app.wanju.adapter.SeriesSearchRecyclerAdapter;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.SearchResponse;
import com.youku.app.wanju.api.response.SeriesResponse;
import com.youku.app.wanju.db.model.Category;
import com.youku.app.wanju.db.model.Series;
import com.youku.app.wanju.presenter.SearchPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.widget.NavigationItemLayout;
import com.youku.app.wanju.widget.ViewPagerScroller;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.base.util.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SearchMainFragment extends SearchFragment implements PagenateContract.IPagenateView<SearchResponse> {

    /**
     * Only the values 5 and 6 are handled by initNavigation, searchKeys and onRefreshSearch.
     */
    private int search_type;
    private LinearLayout main_navigation_layout;
    private View main_indicator_image;
    private ViewPager main_vpager_layout;
    private View bottom_navigation_layout;
    private int innerPageIndex = 0;
    private ArrayList<Category> categories;
    private CategoryPagerAdapter categoryPagerAdapter;
    /**
     * Screen width divided by the tab count, for example 1080 px / 3 tabs = 360 px, and also the
     * distance the indicator moves per tab.
     */
    private int indicator_width;
    /**
     * X offset where the last indicator animation ended, used as the start of the next one.
     */
    private int startLeft;
    /**
     * Last query given to searchKeys, reused by onRefreshSearch and passed to each tab along with
     * its data.
     */
    private String query_keys;
    private SearchPresenter searchPresenter;
    private LinearLayoutManager mRecyclerViewLayoutManager;

    /**
     * When the user swipes, the matching navigation item is passed to the click handler, so the
     * tab highlight and indicator follow the pager.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int position) {
            Logger.d("onPageChangeListener.onPageSelected: " + position);
            innerPageIndex = position;

            // Navigation items were given id i + 1 in initViewPager, so page 2 is found under id
            // 3.
            View v = main_navigation_layout.findViewById(position + 1);
            onNavItemClickListener.onClick(v);
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {

        }
    };

    private RecyclerView seriesListView;
    private SeriesSearchRecyclerAdapter seriesSearchAdapter;

    /**
     * Puts the search type in the argument bundle, where onCreate reads it back.
     */
    public static SearchMainFragment createInstance(final int search_type) {
        SearchMainFragment searchFragment = new SearchMainFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("search_type", search_type);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is created only here, after onCreateView, so searchKeys and
        // onRefreshSearch must not run before this point.
        initData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEnableFailedRefresh = false;
        // Must be read here, because onCreateView runs after onCreate and builds the tabs from
        // this value.
        search_type = getArguments().getInt("search_type");

    }

    private void initData() {
        searchPresenter = new SearchPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_page, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        bottom_navigation_layout = rootView.findViewById(R.id.bottom_navigation_layout);
        main_navigation_layout = (LinearLayout) rootView.findViewById(R.id.index_navigation_layout);
        main_indicator_image = rootView.findViewById(R.id.index_indicator_image);
        main_vpager_layout = (ViewPager) rootView.findViewById(R.id.index_vpager_layout);
        initNavigation();

        // Stays hidden until a result arrives: onLoadSearchData shows it, and a null result hides
        // it again.
        bottom_navigation_layout.setVisibility(View.GONE);
    }

    private void initNavigation() {
        categories = new ArrayList<Category>();
        // Type 6 gets three tabs (works, materials, users) and type 5 gets two; any other type
        // leaves the list empty.
        if (search_type == 6) {
            categories.add(new Category(0, MyWorksFragment.class, "作品", 2));
            categories.add(new Category(1, MaterialSearchFragment.class, "素材", 4));
            categories.add(new Category(2, AttentionFragment.class, "用户", 15));
        } else if (search_type == 5) {
            categories.add(new Category(0, MyWorksFragment.class, "作品", 2));
            categories.add(new Category(1, MaterialSearchFragment.class, "素材", 4));
        }

        // Needs the categories list filled first, because it builds one navigation item and one
        // pager page per entry.
        initViewPager();
    }

    @Override
    public void searchKeys(String query_key) {
        this.query_keys = query_key;
        if (search_type == 5) {
            searchPresenter.loadFirstPage(query_key, "2,3,4");
        } else if (search_type == 6) {
            searchPresenter.loadFirstPage(query_key, "1,2,3,4");
        }

        AnalyticsManager.getInstance().sendBtnClick("home_tab", "home_searchclick");
    }

    /**
     * Repeats the last stored query with the same per-type argument as searchKeys.
     */
    public void onRefreshSearch() {
        if (search_type == 5) {
            searchPresenter.loadFirstPage(this.query_keys, "2,3,4");
        } else if (search_type == 6) {
            searchPresenter.loadFirstPage(this.query_keys, "1,2,3,4");
        }

    }

    @SuppressWarnings("deprecation")
    private void initViewPager() {
        // Uses the full screen width, so the indicator math assumes the tab strip spans the
        // screen.
        DisplayMetrics display = getResources().getDisplayMetrics();
        int container_width = display.widthPixels;

        // Replaces the pager's scroller before the adapter is attached.
        initViewPagerScroll();
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            NavigationItemLayout navigationItemLayout = new NavigationItemLayout(getActivity(),
                    R.layout.index_navigation_item);
            navigationItemLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            navigationItemLayout.setCoverResource(category.iconRes);
            navigationItemLayout.setTitle(category.getTitle());
            // The id lets onPageSelected find the item, and the tag is the page index that onClick
            // reads.
            navigationItemLayout.setId(i + 1);
            navigationItemLayout.setTag(i);
            navigationItemLayout.setOnClickListener(onNavItemClickListener);
            // Width and height -1 are MATCH_PARENT and the weight is 1, so each tab takes an equal
            // share of the strip.
            main_navigation_layout.addView(navigationItemLayout, new LinearLayout.LayoutParams(-1, -1, 1f));
            if (i == 0) {
                // Marks the first tab selected and stores it as previousView. indicator_width is
                // still 0 here, so the animation goes from 0 to 0. The pager has no adapter yet
                // and reports item 0, so the page is not changed.
                navigationItemLayout.performClick();
            }
        }

        // Computed after the loop, once the tab count is known; the first click above ran before
        // this value was set.
        indicator_width = container_width / categories.size();
        main_indicator_image.getLayoutParams().width = indicator_width;

        categoryPagerAdapter = new CategoryPagerAdapter(getActivity().getSupportFragmentManager(), categories);

        main_vpager_layout.setAdapter(categoryPagerAdapter);
        main_vpager_layout.setOnPageChangeListener(onPageChangeListener);
        // A limit equal to the tab count keeps every tab page retained off screen, so results can
        // be pushed to tabs the user is not viewing.
        main_vpager_layout.setOffscreenPageLimit(categories.size());
        main_vpager_layout.setCurrentItem(0, true);

        initSeriesAdapter();
    }

    /**
     * Starts the series list with an empty adapter; setSeriesList later swaps in a new adapter for
     * each result.
     */
    private void initSeriesAdapter() {
        seriesListView = (RecyclerView) rootView.findViewById(R.id.series_list);

        seriesSearchAdapter = new SeriesSearchRecyclerAdapter(getContext(), new ArrayList<>(),
                new SeriesSearchRecyclerAdapter.OnItemClick() {
                    @Override
                    public void onItem(View view) {
                        // The adapter is expected to tag each clicked item view with its Series.
                        final Series series = (Series) view.getTag();
                        SeriesDetailsActivity.launch(getActivity(), series);

                        AnalyticsManager.getInstance().sendBtnClick("home_tab", "search_albumclick");

                    }
                });
        seriesListView.setHasFixedSize(true);
        RecyclerView.ItemAnimator itemAnimator = seriesListView.getItemAnimator();
        // Turning off change animations stops items from cross-fading when their data changes.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mRecyclerViewLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        seriesListView.setLayoutManager(mRecyclerViewLayoutManager);

        seriesListView.setAdapter(seriesSearchAdapter);

    }

    /**
     * Used when a search returns nothing: empties the series list and gives every tab the current
     * query with null data.
     */
    private void clearAdapter() {
        setSeriesList(new ArrayList<>());

        for (Category category : categories) {
            if (category.instance instanceof MyWorksFragment) {
                MyWorksFragment myWorksFragment = (MyWorksFragment) category.instance;
                myWorksFragment.onLoadSearchData(query_keys, null);
                continue;
            }

            if (category.instance instanceof AttentionFragment) {
                AttentionFragment attentionFragment = (AttentionFragment) category.instance;
                attentionFragment.onLoadSearchData(query_keys, null);
                continue;
            }

            if (category.instance instanceof MaterialSearchFragment) {
                MaterialSearchFragment materialSearchFragment = (MaterialSearchFragment) category.instance;
                materialSearchFragment.onLoadSearchData(query_keys, null);
                continue;
            }
        }
    }

    /**
     * Shows the bottom area and hides the empty state, then gives each part of the response to its
     * target. A part that is missing reaches its tab as null, so the tab is still updated rather
     * than keeping old results.
     */
    public void onLoadSearchData(final SearchResponse searchResponse) {
        bottom_navigation_layout.setVisibility(View.VISIBLE);
        hideNothingUI();
        ApiResponse<SeriesResponse> seriesResponse = searchResponse.seriesResponse;
        if (seriesResponse != null) {
            List<Series> seriesList = seriesResponse.data.seriesList;
            setSeriesList(seriesList);
        }

        // Each Category's fragment instance is matched by type; continue skips the remaining
        // checks once a match is found.
        for (Category category : categories) {
            if (category.instance instanceof MyWorksFragment) {
                MyWorksFragment myWorksFragment = (MyWorksFragment) category.instance;
                if (searchResponse.videosResponse != null) {
                    myWorksFragment.onLoadSearchData(query_keys, searchResponse.videosResponse.data);
                } else {
                    myWorksFragment.onLoadSearchData(query_keys, null);
                }
                continue;
            }

            if (category.instance instanceof AttentionFragment) {
                AttentionFragment attentionFragment = (AttentionFragment) category.instance;
                if (searchResponse.attentionInfoResponse != null) {
                    attentionFragment.onLoadSearchData(query_keys, searchResponse.attentionInfoResponse.data);
                } else {
                    attentionFragment.onLoadSearchData(query_keys, null);
                }
                continue;
            }

            if (category.instance instanceof MaterialSearchFragment) {
                MaterialSearchFragment materialSearchFragment = (MaterialSearchFragment) category.instance;
                if (searchResponse.materialResponse != null) {
                    materialSearchFragment.onLoadSearchData(query_keys, searchResponse.materialResponse.data);
                } else {
                    materialSearchFragment.onLoadSearchData(query_keys, null);
                }
                continue;
            }
        }
    }

    /**
     * Builds a new adapter for each list instead of updating the existing one. The click handling
     * is the same as in initSeriesAdapter.
     */
    public void setSeriesList(List<Series> seriesList) {
        seriesSearchAdapter = new SeriesSearchRecyclerAdapter(getContext(), seriesList,
                new SeriesSearchRecyclerAdapter.OnItemClick() {
                    @Override
                    public void onItem(View view) {
                        final Series series = (Series) view.getTag();
                        SeriesDetailsActivity.launch(getActivity(), series);

                        AnalyticsManager.getInstance().sendBtnClick("home_tab", "search_albumclick");
                    }
                });
        seriesListView.setAdapter(seriesSearchAdapter);
    }

    // Swaps the ViewPager's internal scroller for a custom one via reflection
    private void initViewPagerScroll() {
        // If any of the three reflection exceptions is thrown, it is ignored and the pager keeps
        // its default scroller.
        try {
            final Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            final ViewPagerScroller scroller = new ViewPagerScroller(main_vpager_layout.getContext());
            mScroller.set(main_vpager_layout, scroller);
        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }

    }

    /**
     * previousView is kept between calls, so clicking the tab that is already selected does
     * nothing.
     */
    private View.OnClickListener onNavItemClickListener = new View.OnClickListener() {

        private View previousView;

        @Override
        public void onClick(final View v) {
            hideSoftInput(v);
            // The tag is the zero-based page index set in initViewPager.
            final int currentItem = (int) v.getTag();
            if (previousView == null || previousView != v) {
                System.err.println("previousView: " + previousView + " v: " + v);

                v.setSelected(true);
                // Slides the indicator from its last offset to index times the width. At 360 px,
                // going from tab 0 to tab 2 animates from 0 to 720.
                moveFrontBg(main_indicator_image, startLeft, indicator_width * currentItem, 0, 0);
                startLeft = indicator_width * currentItem;

                if (previousView != null) {
                    previousView.setSelected(false);
                }
                previousView = v;

                // Skipping setCurrentItem when the pager is already on this page keeps a swipe
                // from setting the same page again after onPageSelected calls this handler.
                if (currentItem < Integer.MAX_VALUE && main_vpager_layout.getCurrentItem() != currentItem) {
                    // Passing false jumps straight to the page without smooth scrolling.
                    main_vpager_layout.setCurrentItem(currentItem, false);
                    if (currentItem == 0) {
                        AnalyticsManager.getInstance().sendBtnClick("home_tab", "search_workclick");
                    } else if (currentItem == 1) {
                        AnalyticsManager.getInstance().sendBtnClick("home_tab", "search_materialclick");
                    } else if (currentItem == 2) {
                        AnalyticsManager.getInstance().sendBtnClick("home_tab", "search_userclick");
                    }
                }
            }
        }
    };

    /**
     * The arguments are pixel deltas from the view's layout position. setFillAfter keeps the view
     * drawn at the end point, but its layout position never moves, so each call must start from
     * the stored startLeft.
     */
    protected void moveFrontBg(View v, int FromXType, int ToXType, int FromYType, int ToYType) {
        TranslateAnimation anim = new TranslateAnimation(FromXType, ToXType, FromYType, ToYType);
        anim.setDuration(200);
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refreshView() {
        // Hides the empty state and runs the last query again.
        hideNothingUI();
        onRefreshSearch();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void showLoading() {
    }

    /**
     * Returns early if the activity is gone or finishing, so no views are touched after the screen
     * closes.
     */
    @Override
    public void onLoadComplete(SearchResponse searchResponse, Throwable throwable) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ProgressBarManager.getInstance().dismiss();

        // A null response clears all tabs. It then shows the no-connection state when offline and
        // the nothing-found tip otherwise.
        if (null != searchResponse) {
            onLoadSearchData(searchResponse);
        } else {
            clearAdapter();
            if (!NetworkUtil.isConnected()) {
                showNoConnectUI();
                showNothingSubTips(null);
            } else {
                showNothingUI(R.string.search_nothing_tips);
            }
            bottom_navigation_layout.setVisibility(View.GONE);
        }
        toggleLoadingLayout(false);

    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        return (ViewGroup) rootView.findViewById(R.id.page_load_fail_layout);
    }

    private void hideSoftInput(View v) {
        // A view without a window token is not attached, so there is no window to hide the
        // keyboard from.
        if (v == null || v.getWindowToken() == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
