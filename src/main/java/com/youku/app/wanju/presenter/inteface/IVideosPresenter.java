/*
 * Paged video-list presenter whose source is chosen with a QueryType: series, index or collection
 * videos.
 */
package com.youku.app.wanju.presenter.inteface;

public interface IVideosPresenter extends PagenateContract.IPagenatePresenter {
    void setQueryType(QueryType queryType);

    enum QueryType{
        TYPE_SERIES_VIDEOS,
        TYPE_INDEX_VIDEOS,
        TYPE_COLLECTION_VIDEOS
    }
}
