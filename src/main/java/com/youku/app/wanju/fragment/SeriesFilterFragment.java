/*
 * Builds a filter screen from the application's grouped filter options. There is one horizontal
 * row per group, and a ViewPager has one page per entry of the group whose first entry's condition
 * is "sort". onActivityCreated must run initCategories before initViewPager, because the pager's
 * page count comes from categorySelections, which initCategories fills. selectedConditions holds
 * one chosen Selection per group and is shared by the rows, the collapsed summary row and every
 * page query. The code treats the last group index as the pager's group, so choosing in that row
 * or swiping pages keeps the two in step. Vertical scroll reports from the pages expand or
 * collapse the filter header.
 */
package com.youku.app.wanju.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.base.widget.recycleview.WrapContentLinearLayoutManager;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.activity.HomeSearchActivity;
import com.youku.app.wanju.adapter.CategoryRecyclerViewAdapter;
import com.youku.app.wanju.db.model.Selection;
import com.youku.app.wanju.widget.ExpandableLayout;
import com.youku.app.wanju.widget.ViewPagerScroller;
import com.youku.base.util.CollectionUtil;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 剧集：分类浏览，包含全部配音和排序
 */
public class SeriesFilterFragment extends WanjuFragment implements View.OnClickListener, OnScrollListener {

    private static final String TAG_SERIES = "TAG_SERIES";

    /**
     * 是否是第一次展示
     */
    private boolean isFirstResume = true;

    /**
     * 内部ViewPager的滑动下标
     */
    private int innerPageIndex = 0;

    /**
     * 最上方的物料搜索框
     */
    private RelativeLayout series_search_container;

    /**
     * 分类浏览的外层布局
     */
    private ExpandableLayout series_category_container;

    /**
     * 中间层分类布局：剧集筛选条件二维的list
     */
    private LinearLayout series_group_category_container;

    /**
     * 收起时展示的已选筛选条件
     */
    private RecyclerView series_collapse_category_container;

    /**
     * 视频展示区域的容器:在物料tab时候，是物料展示的Viewpager，其余是剧集的Viewpager
     */
    private ViewPager main_vpager_layout;

    /**
     * 筛选条件项
     */
    private Selection[] selectedConditions;

    /**
     * 分类浏览的适配器
     */
    private CategoryRecyclerViewAdapter selectedCategoryAdapter;

    /**
     * 分类浏览的viewPager的适配器
     */
    private IndexPagerAdapter categoryPagerAdapter;

    /**
     * 分类浏览：最后一个分类浏览项（用于viewPager的数据项）
     */
    private List<Selection> categorySelections;

    /**
     * 最后一个分类浏览的扩展RecycleView
     */
    CategoryRecyclerViewAdapter lastCategoryAdapter;

    /**
     * 筛选条件的记录，用于viewPager中进行查询剧集视频
     */
    private List<List<Selection>> groupSelections;

    /**
     * 所有分类条目的总高度
     */
    private int material_scroll_max_height;

    /**
     * 物料条目的高度
     */
    private int material_category_height;

    /**
     * 当前页卡的查询入口
     */
    private Requester requester;

    /**
     * 物料Viewpager中的页卡标识：剧集或者物料
     */
    private int filterType;

    /**
     * Bundle key under which setArguments(int) stores the filter bit mask that onCreate reads
     * back.
     */
    private static String EXTRA_PARAMS_TYPE = "filter_type";

    /**
     * 设置参数
     *
     * @param type 0x0001 ---配音
     *             0x0002---大头
     *             可同时包含，通过按位或的方式组合
     */
    public void setArguments(int type) {
        // Wraps the bit mask in a Bundle and hands it to the Fragment's Bundle overload, so the
        // value survives fragment recreation.
        Bundle argments = new Bundle();
        argments.putInt(EXTRA_PARAMS_TYPE, type);
        setArguments(argments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the key, filterType stays 0, and addMaterialSelection then adds no "type"
        // entries.
        if (getArguments() != null && getArguments().containsKey(EXTRA_PARAMS_TYPE)) {
            filterType = getArguments().getInt(EXTRA_PARAMS_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(getClass().getName() + ": onCreateView");
        rootView = inflater.inflate(R.layout.fragment_material_wrapper_layout, container, false);
        series_search_container = (RelativeLayout) rootView.findViewById(R.id.series_search_container);
        series_search_container.setOnClickListener(this);

        series_category_container = (ExpandableLayout) rootView.findViewById(R.id.series_category_container);
        series_group_category_container = (LinearLayout) rootView.findViewById(R.id.series_group_category_container);
        series_collapse_category_container = (RecyclerView) rootView.findViewById(R.id.series_collapse_category_container);
        // The pager is looked up by id index_vpager_layout, not by a series_ id like the other
        // views.
        main_vpager_layout = (ViewPager) rootView.findViewById(R.id.index_vpager_layout);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pixel height of one filter row, used both for each row and, multiplied by the group
        // count, for the whole header.
        material_category_height = getResources().getDimensionPixelSize(R.dimen.material_category_height);
        groupSelections = CollectionUtil.copyArray(YoukuApplication.getInstance().getGroupSelections());
        // Rows are built only when StringUtil.isNull says there is group data; otherwise
        // selectedConditions and categorySelections stay unset.
        if (!StringUtil.isNull(groupSelections)) {
            initCategories(groupSelections);
        }

        // The full set of rows is the expanded state and the one-line summary of chosen items is
        // the collapsed state that onScrolled switches between.
        series_category_container.setExpandedView(series_group_category_container);
        series_category_container.setCollapseView(series_collapse_category_container);
        series_collapse_category_container.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false));

        // Must come after initCategories, since initViewPager reads categorySelections.size().
        initViewPager();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 请求网络
        if (isFirstResume && requester != null) {
            // requester is only set once a page has become primary in setPrimaryItem, so this
            // first query runs only if that already happened. The flag is cleared only when the
            // query is sent, so a later resume retries. A copy of the array is passed so the page
            // cannot replace entries in selectedConditions.
            requester.queryByPrams(Arrays.copyOf(selectedConditions, selectedConditions.length), filterType);
            isFirstResume = false;
        }

    }

    private void initViewPager() {
        initViewPagerScroll();
        categoryPagerAdapter = new IndexPagerAdapter(getChildFragmentManager());
        main_vpager_layout.setAdapter(categoryPagerAdapter);
        main_vpager_layout.addOnPageChangeListener(onPageChangeListener);
        // Keeps every page alive off screen, so swiping back does not recreate a page through
        // getItem.
        main_vpager_layout.setOffscreenPageLimit(categorySelections.size());
    }

    /**
     * Swaps ViewPager's private mScroller for a ViewPagerScroller by reflection. If the field is
     * missing or cannot be set, the exception is swallowed and the default scroller stays in
     * place.
     */
    private void initViewPagerScroll() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(main_vpager_layout.getContext());
            mScroller.set(main_vpager_layout, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Clears every isSelected flag in one group, so getSelectedData afterwards falls back to the
     * group's first entry.
     */
    private void resetSelections(List<Selection> selections){
        for(int i = 0; i < selections.size(); i ++){
            if(selections.get(i).isSelected){
                selections.get(i).isSelected = false;
            }
        }
    }

    private void initCategories(List<List<Selection>> selections) {
        int counts = selections.size();
        selectedConditions = new Selection[counts];

        // For example, 3 groups with a row height of 40 px give a header 120 px high, which is
        // also the scroll distance at which onScrolled collapses it.
        material_scroll_max_height = material_category_height * counts;
        series_category_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, material_scroll_max_height));

        for (int i = 0; i < counts; i++) {
            List<Selection> data = selections.get(i);
            if (!StringUtil.isNull(data)) {
                String condition = data.get(0).condition;
                // Only the first entry's condition is checked. The copyArray result is stored back
                // at index i and kept as categorySelections, so the row adapter,
                // selectedConditions and the pager all use the same list with the material entries
                // added.
                if ("sort".equals(condition)) {
                    // 第一个条件是剧集排序条件
                    data = CollectionUtil.copyArray(data);
                    selections.set(i, data);
                    categorySelections = data;
                    addMaterialSelection(categorySelections);
                }
            }
            resetSelections(data);
            // Because the flags were just reset, this always picks entry 0. For the sort group
            // with filterType 3, that entry is the inserted "配音" entry.
            selectedConditions[i] = getSelectedData(data);

            RecyclerView tempSCV = new RecyclerView(getActivity());
            // Each row's listener captures its own group index i, so a tap updates the matching
            // slot of selectedConditions.
            CategoryRecyclerViewAdapter adapter = new CategoryRecyclerViewAdapter(getContext(), data, new MYCategoryRecyclerViewAdapter(i));
            tempSCV.setAdapter(adapter);
            // The last row's adapter is kept so onScrolled can enable or disable its clicks and
            // onPageSelected can redraw it.
            if (i == counts - 1) {
                lastCategoryAdapter = adapter;
            }
            series_group_category_container.addView(tempSCV, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, material_category_height));
            tempSCV.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false));
        }

        // Fills the collapsed summary row with one chosen item per group.
        updateSelectedAdapter(selectedConditions);
    }

    private void addMaterialSelection(List<Selection> selections) {
        // Both checks insert at index 0, so the later insert ends up first. With filterType 3
        // (both bits), the list becomes [配音, 大头, sort entries...]. With 1 only, 配音 is prepended,
        // and with 2 only, 大头 is prepended.
        if ((filterType & 2) > 0) {
            selections.add(0, new Selection("type", "大头", 2));
        }
        if ((filterType & 1) > 0) {
            selections.add(0, new Selection("type", "配音", 1));
        }
    }

    /**
     * Returns the first entry flagged as selected. If none is flagged, it marks entry 0 as
     * selected and returns it, so the list must not be empty.
     */
    private Selection getSelectedData(List<Selection> selections) {
        for (int j = 0; j < selections.size(); j++) {
            if (selections.get(j).isSelected) {
                return selections.get(j);
            }
        }
        selections.get(0).isSelected = true;
        return selections.get(0);
    }

    @Override
    public void refreshView() {

    }

    /**
     * Linear search by equals over the pager's entries, giving the page index for a Selection, or
     * -1 when it is not one of them.
     */
    private int getIndexFromCategorySelection(Selection select) {
        int index = -1;
        for (int i = 0; i < categorySelections.size(); i++) {
            if (select.equals(categorySelections.get(i))) {
                return i;
            }
        }
        return index;
    }

    /**
     * viewpage切换变换tab选中项
     *
     * @param index
     */
    private void updateTabSelection(int index) {
        // Moves the selected flag in the last group from the previously chosen entry to the entry
        // of the new page, then records that entry in the group's slot.
        Selection selection = categorySelections.get(index);
        int group = groupSelections.size() - 1;
        selectedConditions[group].isSelected = false;
        selection.isSelected = true;
        updateSelections(selection, group);
    }

    /**
     * 变换相应的筛选action
     *
     * @param selection
     * @param group
     */
    private boolean updateSelections(Selection selection, int group) {
        // Always returns true, so the body of onItemSelected always runs.
        selectedConditions[group] = selection;
        return true;
    }

    /**
     * Copies the chosen items into a new list. The first call creates the summary adapter with the
     * selected-item layout and no click listener; later calls only swap its data and redraw.
     */
    private void updateSelectedAdapter(Selection[] selections) {
        List<Selection> data = new ArrayList<Selection>();
        for (int i = 0; i < selections.length; i++) {
            data.add(selections[i]);
        }

        if (selectedCategoryAdapter == null) {
            selectedCategoryAdapter = new CategoryRecyclerViewAdapter(getActivity(), data, null);
            selectedCategoryAdapter.setItemLayoutId(R.layout.category_filter_item_selected);
            series_collapse_category_container.setAdapter(selectedCategoryAdapter);
        } else {
            selectedCategoryAdapter.setDatas(data);
            selectedCategoryAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Opens the search screen with the constant 5 as its argument.
        if(v.getId() == R.id.series_search_container){
            HomeSearchActivity.launch(getActivity(), 5);
        }
    }

    @Override
    public void onScrolled(int distanceX, int distanceY) {
        Logger.d("onScrolled: " + distanceX + " y: " + distanceY);
        // At the top (distanceY 0) the header expands and the last row accepts taps. From max
        // height on it collapses and taps are disabled. With a 120 px maximum, a distanceY of 50
        // leaves the state unchanged and 130 collapses it.
        if(distanceY == 0){
            series_category_container.expandView();
            lastCategoryAdapter.setEnableClick(true);
        } else if(distanceY >= material_scroll_max_height){
            series_category_container.collapseView();
            lastCategoryAdapter.setEnableClick(false);
        }
    }

    @Override
    ViewGroup getPageLoadFailLayout() {
        return null;
    }

    /**
     * Per-row tap handler that writes the tapped Selection into its own group's slot of
     * selectedConditions.
     */
    private class MYCategoryRecyclerViewAdapter implements CategoryRecyclerViewAdapter.OnItemSelectedListener<Selection> {

        public int groupIndex;

        public MYCategoryRecyclerViewAdapter(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        @Override
        public void onItemSelected(View view, Selection data, int position) {
            if (updateSelections(data, groupIndex)) {
                int next = getIndexFromCategorySelection(data);
                // A tap in the last row on an entry other than the current page only switches
                // pages, and the query follows from onPageSelected and setPrimaryItem. Any other
                // tap queries the current page directly with a copy of the conditions.
                if (groupIndex == groupSelections.size() - 1 && innerPageIndex != next) {
                    main_vpager_layout.setCurrentItem(next);
                } else {
                    requester.queryByPrams(Arrays.copyOf(selectedConditions, selectedConditions.length), filterType);
                }

                updateSelectedAdapter(selectedConditions);

                // Reports the tapped entry's name to analytics only when both the entry and its
                // name are present.
                if (data != null && data.name != null) {
                    AnalyticsManager.getInstance().sendBtnClick("home_tab", "libSelectionClick", "value", data.name);
                }
            }
        }
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int pageIndex, float page2PageIndexOffset, int page2PageIndexOffsetPixe) {
        }

        @Override
        public void onPageSelected(int pageIndex) {
            Logger.d("onPageChangeListener.onPageSelected: " + pageIndex);
            // Keeps innerPageIndex in step so a later tap on the current page's entry queries in
            // place instead of switching pages.
            innerPageIndex = pageIndex;
            updateTabSelection(pageIndex);
            updateSelectedAdapter(selectedConditions);

            if (lastCategoryAdapter != null)
                lastCategoryAdapter.notifyDataSetChanged();

            // setPrimaryItem runs after this for the new page and sends its query once, then
            // clears the flag.
            categoryPagerAdapter.setIsNeedQuery(true);
        }

        @Override
        public void onPageScrollStateChanged(int pageIndex) {
        }
    };


    public class IndexPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Set by onPageSelected and consumed by the next setPrimaryItem, so each page change
         * triggers exactly one query.
         */
        private boolean isNeedQuery;

        public IndexPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setIsNeedQuery(boolean isNeedQuery) {
            this.isNeedQuery = isNeedQuery;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Relies on every page from getItem implementing Requester. The primary page becomes
            // the target of later onResume and tap queries.
            requester = (Requester) object;

            if (isNeedQuery) {
                Selection[] temp = Arrays.copyOf(selectedConditions, selectedConditions.length);
                requester.queryByPrams(temp, filterType);

                isNeedQuery = false;
            }
        }


        @Override
        public Fragment getItem(int position) {
            Fragment result = null;
            try {
                // Page position maps to the same index in categorySelections. The page's copy of
                // the conditions has its last slot replaced by that page's entry.
                Selection condition = categorySelections.get(position);
                Logger.d("CategoryPagerAdapter.getItem: " + position + " condition: " + condition);
                Selection[] temp = Arrays.copyOf(selectedConditions, selectedConditions.length);
                temp[temp.length - 1] = condition;
                // Entries added by addMaterialSelection carry condition "type" and get a
                // MaterialsFragment; sort entries get a SeriesListFragment with filterType and the
                // constant 2. Both report scrolling back to this fragment.
                if ("type".equals(condition.condition)) {
                    MaterialsFragment fragment = MaterialsFragment.createInstance(temp);
                    result = fragment;
                    fragment.setOnScrollListener(SeriesFilterFragment.this);
                } else {
                    SeriesListFragment seriesListFragment = SeriesListFragment.createInstance(temp, filterType, 2);
                    result = seriesListFragment;
                    seriesListFragment.setOnScrollListener(SeriesFilterFragment.this);
                }
            } catch (Exception e) {
                // Any failure while building a page is logged and null is returned as the page.
                e.printStackTrace();
                result = null;
            }

            return result;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object ret = super.instantiateItem(container, position);
            Logger.d("CategoryPagerAdapter.instantiateItem: " + position);
            return ret;
        }


        @Override
        public int getCount() {
            // One page per entry of the pager's group, material entries included.
            return categorySelections.size();
        }

    }

    @Override
    public void onDestroy() {
        // Clears the summary adapter's selection state before the fragment is torn down.
        if (selectedCategoryAdapter != null) {
            selectedCategoryAdapter.resetSelectionState();
        }
        super.onDestroy();
    }
}
