/*
 * Loads a paginated feed of hot or collection videos and, on the first page of the index feed,
 * merges it with operation entries fetched in parallel. loadFirstPage and loadNextPage set
 * isFirstPage and pageInfo, then call loadHotVideos, which creates one CombinationCallBack per
 * load. Each network callback reports into it, and it calls the view once both halves are in, with
 * operations placed before videos. The video callbacks replace pageInfo with the server's page
 * info, and the last first-page videos and parsed operations are cached and served when a later
 * request fails.
 */
package com.youku.app.wanju.presenter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.CollectionVideosResponse;
import com.youku.app.wanju.api.response.VideosResponse;
import com.youku.app.wanju.db.model.Author;
import com.youku.app.wanju.db.model.DBObject;
import com.youku.app.wanju.db.model.Item;
import com.youku.app.wanju.db.model.ItemBanner;
import com.youku.app.wanju.db.model.ItemUserInfo;
import com.youku.app.wanju.db.model.ItemVideo;
import com.youku.app.wanju.db.model.OperationModel;
import com.youku.app.wanju.db.model.VideoInfo;
import com.youku.app.wanju.presenter.inteface.IVideosPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.db.NotNull;
import com.youku.base.util.StringUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideosPresenter implements IVideosPresenter {
    private PagenateContract.IPagenateView hotVideosView;
    /**
     * Read at every load, so a setQueryType call affects the next request, not one already in
     * flight.
     */
    private QueryType queryType = QueryType.TYPE_INDEX_VIDEOS;
    /**
     * Replaced by the page_info object each successful video response carries, so the instance
     * passed to a request may not be the one held afterwards.
     */
    public PageInfo pageInfo;
    /**
     * Last first-page video list; returned without an error when a later first-page video request
     * fails.
     */
    private List<DBObject> cacheVideoList;
    /**
     * Last parsed operation list; returned when the operation request gets an HTTP error or fails
     * outright.
     */
    private List<OperationModel> cacheOperationList;
    //first load will check operation
    private boolean isFirstPage = true;

    public VideosPresenter(PagenateContract.IPagenateView hotVideosView) {
        this.hotVideosView = hotVideosView;
        this.pageInfo = new PageInfo(1, 20);
    }

    @Override
    public void start() {

    }

    /**
     * Operations are fetched only for the first index page; otherwise the combination starts with
     * the operation half marked as received, so it fires on the video reply alone. Example:
     * loadNextPage sets isFirstPage false, giving CombinationCallBack(true, false), and one video
     * response reaches the view.
     */
    private void loadHotVideos(QueryType queryType, Map<String, Object> filterMap, PageInfo page) {
        CombinationCallBack combinationCallback;
        if (isFirstPage && queryType == QueryType.TYPE_INDEX_VIDEOS) {
            combinationCallback = new CombinationCallBack();
            // Both requests are asynchronous and either may finish first; the shared combination
            // waits for both, whatever the order.
            ApiServiceManager.getInstance().getCommonDataSource().getOperationDatas(filterMap, page, new OperationCallback(combinationCallback));

        } else {
            combinationCallback = new CombinationCallBack(true, false);
        }
        // Collection loads use the collection endpoint; every other type uses hot products, whose
        // callback also keeps the page for its cache decisions.
        if (queryType == QueryType.TYPE_COLLECTION_VIDEOS) {
            ApiServiceManager.getInstance().getCommonDataSource().getCollectionProducts(filterMap, page, new CollectionVideosCallback(combinationCallback));
        } else {
            ApiServiceManager.getInstance().getCommonDataSource().getHotProducts(filterMap, page, new VideosCallback(page, combinationCallback));
        }

    }

    @Override
    public void setQueryType(QueryType queryType) {
        this.queryType = queryType;
    }

    /**
     * Expects a data object holding a msg_list array; a missing object, key or empty array gives
     * an empty list, not null. Invalid JSON throws, and OperationCallback's catch handles that.
     */
    private List<OperationModel> parseOperationModel(String JsonData) {
        List<OperationModel> operationModelList = new ArrayList<>();
        JSONObject subObject;
        JSONObject jsonObject = JSONObject.parseObject(JsonData);

        subObject = jsonObject.getJSONObject("data");
        if (subObject == null || !subObject.containsKey("msg_list")) {
            return operationModelList;
        }
        JSONArray jsonArray = subObject.getJSONArray("msg_list");
        if (jsonArray == null || jsonArray.size() <= 0) {
            return operationModelList;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject itemJson = jsonArray.getJSONObject(i);
            OperationModel operationModel;
            // Each item is re-serialised and bound to OperationModel, while records are parsed
            // apart because their element type varies.
            operationModel = JSONObject.parseObject(itemJson.toJSONString(), OperationModel.class);
            if (itemJson.containsKey("records")) {
                operationModel.itemList = parserRecords(itemJson.getString("records"));
            }
            operationModelList.add(operationModel);
        }

        return operationModelList;
    }

    /**
     * Check order matters: avatar wins over cover, cover with author gives ItemVideo and cover
     * alone gives ItemBanner. Example: a first element with avatar and cover parses as
     * ItemUserInfo. An empty array, unmatched keys or any parse exception returns null.
     */
    private List<Item> parserRecords(String records) {
        try {
            // the record type is decided by the keys of the first element
            JSONArray jsonArray = JSONArray.parseArray(records);
            if (jsonArray.size() > 0) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                if (jsonObject.containsKey("avatar")) {
                    return new Gson().fromJson(records,
                            new TypeToken<List<ItemUserInfo>>() {
                            }.getType());
                }
                if (jsonObject.containsKey("cover") && jsonObject.containsKey("author")) {
                    return new Gson().fromJson(records,
                            new TypeToken<List<ItemVideo>>() {
                            }.getType());
                }
                if (jsonObject.containsKey("cover")) {
                    return new Gson().fromJson(records,
                            new TypeToken<List<ItemBanner>>() {
                            }.getType());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * The page advances only if the last one loaded; after a failed or empty load the same page is
     * requested again. condition[0] must be the filter map.
     */
    @Override
    public void loadNextPage(Object... condition) {
        isFirstPage = false;
        if (pageInfo.isLoaded) {
            pageInfo.toNextPage();
        }
        loadHotVideos(queryType, (Map<String, Object>) condition[0], pageInfo);
    }

    @Override
    public void loadFirstPage(Object... condition) {
        isFirstPage = true;
        // The page is reset before the request, so the first-page cache checks in the callbacks
        // see a first page.
        pageInfo.resetPage();
        loadHotVideos(queryType, (Map<String, Object>) condition[0], pageInfo);
    }

    private class CollectionVideosCallback implements Callback<ApiResponse<CollectionVideosResponse>> {
        CombinationCallBack callback;

        public CollectionVideosCallback(CombinationCallBack callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<ApiResponse<CollectionVideosResponse>> call, Response<ApiResponse<CollectionVideosResponse>> response) {
            if (response.isSuccessful()) {
                ApiResponse<CollectionVideosResponse> videoListResponse = response.body();
                if (videoListResponse != null && videoListResponse.data != null) {
                    // isLoaded is set true only when videos came back; otherwise it keeps whatever
                    // the server object holds.
                    pageInfo = videoListResponse.data.page_info;
                    if (!StringUtil.isNull(videoListResponse.data.videoInfoList)) {
                        pageInfo.isLoaded = true;
                    }

                    List<DBObject> resultList = new ArrayList<>();
                    if (!StringUtil.isNull(videoListResponse.data.videoInfoList)) {
                        // Each ItemVideo is copied into a VideoInfo, with the id turned into a
                        // string; an author is added only when present, mapping nick_name and
                        // avatar to name and icon.
                        for (ItemVideo itemVideo : videoListResponse.data.videoInfoList) {
                            VideoInfo resultItem = new VideoInfo();

                            resultItem.setProductId(String.valueOf(itemVideo.getId()));
                            resultItem.cover = itemVideo.cover;
                            resultItem.desc = itemVideo.desc;
                            resultItem.likes = itemVideo.likes;
                            resultItem.is_like = itemVideo.is_like;
                            resultItem.comments = itemVideo.comments;
                            resultItem.views = itemVideo.views;
                            resultItem.jump = itemVideo.jump;
                            if (itemVideo.author != null) {
                                Author author = new Author();
                                author.name = itemVideo.author.nick_name;
                                author.icon = itemVideo.author.avatar;
                                resultItem.addAuthor(author);
                            }
                            resultList.add(resultItem);
                        }
                    }

                    callback.onLoadVideoComplete(resultList, null);
                } else {

                    // Missing data gives a null list with no error, while an HTTP error below
                    // yields a ConnectException carrying the response message.
                    callback.onLoadVideoComplete(null, null);
                }
            } else {
                callback.onLoadVideoComplete(null, new ConnectException(response.message()));
            }

        }


        @Override
        public void onFailure(Call<ApiResponse<CollectionVideosResponse>> call, Throwable t) {
            // Goes straight to the view; collection loads never fetch operations, so the
            // combination would hold nothing else to merge.
            hotVideosView.onLoadComplete(null, t);
        }
    }

    private class VideosCallback implements Callback<ApiResponse<VideosResponse>> {
        PageInfo requestPage;
        CombinationCallBack callback;

        public VideosCallback(PageInfo page, CombinationCallBack callback) {
            this.requestPage = page;
            this.callback = callback;
        }

        @Override
        public void onResponse(Call<ApiResponse<VideosResponse>> call, Response<ApiResponse<VideosResponse>> response) {
            if (response.isSuccessful()) {
                ApiResponse<VideosResponse> videoListResponse = response.body();
                if (videoListResponse != null && videoListResponse.data != null) {
                    pageInfo = videoListResponse.data.page_info;
                    // Either list being non-empty marks the page as loaded.
                    if (!StringUtil.isNull(videoListResponse.data.videoInfoList) || !StringUtil.isNull(videoListResponse.data.activitiesList)) {
                        pageInfo.isLoaded = true;
                    }
                    List<DBObject> resultList = new ArrayList<>();
                    // Activities are placed before videos in the result.
                    if (!StringUtil.isNull(videoListResponse.data.activitiesList)) {
                        resultList.addAll(videoListResponse.data.activitiesList);
                    }
                    if (!StringUtil.isNull(videoListResponse.data.videoInfoList)) {
                        resultList.addAll(videoListResponse.data.videoInfoList);
                    }
                    // requestPage is the object passed when the request was made, not the pageInfo
                    // just replaced, so this checks the page that was asked for.
                    if (requestPage.isFirstPage()) {
                        cacheVideoList = resultList;
                    }

                    callback.onLoadVideoComplete(resultList, null);
                } else {

                    callback.onLoadVideoComplete(null, null);
                }
            } else {

                // A failed first page falls back to the cached list with no error; any other page,
                // or an empty cache, reports a ConnectException.
                if (requestPage.isFirstPage() && !StringUtil.isNull(cacheVideoList)) {
                    callback.onLoadVideoComplete(cacheVideoList, null);
                } else {
                    callback.onLoadVideoComplete(null, new ConnectException(response.message()));
                }

            }

        }


        @Override
        public void onFailure(Call<ApiResponse<VideosResponse>> call, Throwable t) {

            // Transport failures use the same first-page fallback as HTTP errors.
            if (requestPage.isFirstPage() && !StringUtil.isNull(cacheVideoList)) {
                callback.onLoadVideoComplete(cacheVideoList, null);
            } else {
                callback.onLoadVideoComplete(null, t);
            }
        }
    }

    private class OperationCallback implements Callback<ResponseBody> {
        CombinationCallBack combinationCallback;

        public OperationCallback(CombinationCallBack callback) {
            this.combinationCallback = callback;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            try {
                if (response.isSuccessful()) {
                    // Parse errors thrown here land in the catch, which reports a null list with a
                    // bare Throwable.
                    String value = response.body().string();
                    if (value != null) {

                        List<OperationModel> modelList = parseOperationModel(value);
                        cacheOperationList = modelList;
                        combinationCallback.onLoadOperationComplete(cacheOperationList, null);
                    } else {

                        combinationCallback.onLoadOperationComplete(null, null);
                    }
                } else {
                    // An HTTP error still hands back the cached operations, along with a non-null
                    // Throwable.
                    combinationCallback.onLoadOperationComplete(cacheOperationList, new Throwable());
                }
            } catch (Exception e) {
                e.printStackTrace();
                combinationCallback.onLoadOperationComplete(null, new Throwable());
            }


        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // A transport failure hands back the cached operations with no error.
            combinationCallback.onLoadOperationComplete(cacheOperationList, null);
        }


    }

    /**
     * Joins the operation and video results of one load; each flag records that its half has
     * arrived, and the no-argument constructor waits for both.
     */
    private class CombinationCallBack {
        private List<OperationModel> operationModelList;
        private List<DBObject> videoInfoList;
        private boolean isOperationResponse;
        private boolean isVideoResponse;
        private Throwable videoThrowable;

        public CombinationCallBack() {
        }

        public CombinationCallBack(boolean isOperationResponse, boolean isVideoResponse) {
            this.isOperationResponse = isOperationResponse;
            this.isVideoResponse = isVideoResponse;
        }

        /**
         * The video error is kept so checkResponse can prefer it over an operation error.
         */
        public void onLoadVideoComplete(@NotNull List<DBObject> object, Throwable throwable) {
            this.videoInfoList = object;
            this.videoThrowable = throwable;
            this.isVideoResponse = true;
            checkResponse(throwable);
        }

        public void onLoadOperationComplete(@NotNull List<OperationModel> object, Throwable throwable) {
            this.operationModelList = object;
            this.isOperationResponse = true;
            checkResponse(throwable);
        }

        private void checkResponse(Throwable throwable) {
            // Fires only once both flags are set, listing operations, then videos. Video errors
            // win; an operation error is passed on only when the operation reply arrives last.
            // Example: operations fail first, then videos succeed, so the view gets null.
            if (isOperationResponse && isVideoResponse) {
                List<DBObject> resultList = new ArrayList<>();
                if (!StringUtil.isNull(operationModelList)) {
                    resultList.addAll(operationModelList);
                }
                if (!StringUtil.isNull(videoInfoList)) {
                    resultList.addAll(videoInfoList);
                }
                hotVideosView.onLoadComplete(resultList, videoThrowable != null ? videoThrowable : throwable);
            }
        }
    }
}
