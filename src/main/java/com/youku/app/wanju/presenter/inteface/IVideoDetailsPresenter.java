/*
 * Contract for video details, built on top of VideoInfo writes. The presenter follows users,
 * praises, favorites and reports videos and records plays. Praise and favorite receive whether the
 * video already has that state. The view gets follow, praise and favorite outcomes, and follow
 * results also carry a certify type and reason.
 */
package com.youku.app.wanju.presenter.inteface;

import com.youku.app.wanju.db.model.VideoInfo;

public interface IVideoDetailsPresenter extends DataContract.IDataPresenter<VideoInfo> {

    void addFollow(String userId, boolean follow);

    void praiseVideo(boolean hasPraised,String videoId);

    void favoriteVideo(boolean hasFavorite, String videoId);

    void videoPlayStatistics(String videoId);

    void reportVideo(String videoId, String reason, String description);

    interface IVideoDetailsView extends DataContract.IDataView<VideoInfo,Boolean>{
        /**
         * 关注请求结果
         */
        void onFollowResult(boolean followState, boolean success,int certifyType,String certifyReason);

        void onParseResult(String videoId,boolean parseState,boolean success);

        void onFavoriteResult(String filterReason,boolean favoriteState,boolean success);
    }
}
