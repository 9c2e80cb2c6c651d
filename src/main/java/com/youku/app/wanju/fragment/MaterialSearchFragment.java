/*
 * Turns the materials list into a search-results screen. Pull refresh is off, and a search tip is
 * shown whenever the list is empty. Each query result arrives through onLoadSearchData, which
 * stores the query, hands the page info to the search presenter and feeds the list to the
 * inherited onLoadComplete. Later refreshes and pages reuse the stored query and the search type.
 */
package com.youku.app.wanju.fragment;

import android.os.Bundle;

import com.youku.app.wanju.R;
import com.youku.app.wanju.api.response.MaterialResponse;
import com.youku.app.wanju.presenter.MaterialsSearchPresenter;
import com.youku.app.wanju.presenter.inteface.IMaterialsPresenter;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.StringUtil;

public class MaterialSearchFragment extends MaterialsFragment implements Searcher<MaterialResponse>{
    /**
     * The search type defaults to 0 when the argument is missing. It is sent as a string, so 3
     * becomes "3".
     */
    private int search_type;
    /**
     * This stays null until the first onLoadSearchData, so a refresh or page before that passes a
     * null query.
     */
    private String query_keys;

    @Override
    protected void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        if (arguments != null && arguments.containsKey("EXTRA_KEY_ATTENTION_TYPE")){
            search_type = arguments.getInt("EXTRA_KEY_ATTENTION_TYPE");
        }
    }

    @Override
    protected void initRecrycleView() {
        setCanRefresh(false);
        showNothingTips(R.string.search_series_tips);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected IMaterialsPresenter getPresenter() {
        return new MaterialsSearchPresenter(this);
    }

    @Override
    public void onRefresh() {
        hideNothingUI();
        presenter.loadFirstPage(query_keys, search_type+"");
    }

    @Override
    public void onLoadMore() {
        presenter.loadNextPage(query_keys, search_type+"");
    }

    @Override
    public void onLoadSearchData(String query, MaterialResponse materialResponse) {
        query_keys = query;
        // Old results are dropped before anything else, so a new query never mixes with the
        // previous list.
        mRecyclerViewAdapter.getData().clear();
        if (materialResponse!=null){
            PageInfo pageInfo = materialResponse.page_info;
            if (!StringUtil.isNull(materialResponse.materialList)) {
                // Marking the page info as loaded only when materials came back lets the presenter
                // page on from this response.
                pageInfo.isLoaded = true;
            }
            if (presenter instanceof MaterialsSearchPresenter){
                ((MaterialsSearchPresenter)presenter).setPageInfo(pageInfo);
            }
            onLoadComplete(materialResponse.materialList, null);
        }else{
            // A null response goes through the same empty or offline handling as a failed load.
            onLoadComplete(null,null);
        }
    }

    @Override
    protected void showNothingUI() {
        super.showNothingUI();
        // The search tip is reapplied after the base class shows its empty state, so the search
        // hint wins.
        showNothingTips(R.string.search_series_tips);
    }
}
