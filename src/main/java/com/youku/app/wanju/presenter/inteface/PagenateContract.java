/*
 * Shared paging contract. Views show and hide loading and receive each page with any error.
 * Presenters load the first or next page and expose the current PageInfo. A simpler request
 * presenter and a status-code callback cover requests that are not paged.
 */
package com.youku.app.wanju.presenter.inteface;

import android.support.annotation.Nullable;

import com.youku.app.wanju.BasePresenter;
import com.youku.app.wanju.BaseView;
import com.youku.app.wanju.vo.PageInfo;

public interface PagenateContract {
    /**
     * Shared result codes: 0 for success and -100 for failure, meant to be compared against
     * callback codes such as errorCode.
     */
    int SUCCESS_CODE=0;
    int FAIL_CODE=-100;

    interface IPagenateView<T> extends BaseView<BasePresenter>{
        void showLoading();
        void onLoadComplete(T items, Throwable e);
        void hideLoading();
    }

    interface IPagenatePresenter extends BasePresenter{
        void loadFirstPage(@Nullable Object... args);
        void loadNextPage(@Nullable Object... args);
        PageInfo getPageInfo();

    }

    interface IRequsetPresenter extends BasePresenter{
        void load(@Nullable Object... args);
    }

    interface RequestCallBack{
        void callBack(int errorCode,int totalCount, Object obj);
    }

    /**
     * Restates the three IPagenateView methods and adds onLoadOver, which has the same
     * items-and-error shape.
     */
    interface IPaginationView<T> extends PagenateContract.IPagenateView<T>{
        void showLoading();
        void onLoadComplete(T items, Throwable e);
        void hideLoading();
        void onLoadOver(T items, Throwable e);
    }

}
