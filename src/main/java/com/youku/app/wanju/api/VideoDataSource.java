/*
 * Wraps the video, series and comment endpoints of two Retrofit services behind asynchronous
 * methods. Each method takes the form map from ApiServiceManager.getStaticFormMap, adds its own
 * keys, builds a call on restApiProduct or restApiInteraction and enqueues it. Results and
 * failures reach the caller's Callback instead of being returned. Optional arguments are put into
 * the map only when non-empty or positive.
 */
package com.youku.app.wanju.api;

import android.text.TextUtils;

import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.CommentListResponse;
import com.youku.app.wanju.api.response.CommentResponse;
import com.youku.app.wanju.api.response.SeriesResponse;
import com.youku.app.wanju.api.response.VideoDetailResponse;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.util.StringUtil;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

public class VideoDataSource extends DataSource {

    /**
     * Serves the series, video detail, play statistics, product report, upload status, product
     * delete and log requests.
     */
    private RestApiProduct restApiProduct;
    /**
     * Serves the comment list, add, reply, like, delete and comment report requests.
     */
    private RestApiInteraction restApiInteraction;

    /**
     * Package-private, so only code in this package can build the source with its two service
     * instances.
     */
    VideoDataSource(RestApiProduct restApiProduct, RestApiInteraction restApiInteraction) {
        this.restApiProduct = restApiProduct;
        this.restApiInteraction = restApiInteraction;
    }

    /**
     * Sends the series id under the key id; the parsed SeriesResponse arrives in dataCallback.
     */
    public void getSeriesDetail(long seriesId, Callback<ApiResponse<SeriesResponse>> dataCallback) {
        Map<String, Object> bodyMap = ((Map)ApiServiceManager.getStaticFormMap());
        bodyMap.put("id", seriesId );
        Call<ApiResponse<SeriesResponse>> call = restApiProduct.getSeriesDetails(bodyMap);
        call.enqueue(dataCallback);
    }

    public void getVideoDetail(String pid, Callback<ApiResponse<VideoDetailResponse>> dataCallback) {
        Map<String, Object> bodyMap = ((Map)ApiServiceManager.getStaticFormMap());
        bodyMap.put("id", pid );
        Call<ApiResponse<VideoDetailResponse>> call = restApiProduct.getProductDetail(bodyMap);
        call.enqueue(dataCallback);
    }

    /**
     * Each id is sent only when StringUtil.isNull rejects it as empty; with both missing, the
     * request still goes out with only the base form fields.
     */
    public void videoPlayStatistics(String pid, String vid, Callback<ApiResponse> dataCallback) {
        Map<String, Object> bodyMap = ((Map)ApiServiceManager.getStaticFormMap());
        if(!StringUtil.isNull(pid))bodyMap.put("product_id", pid );
        if(!StringUtil.isNull(vid))bodyMap.put("vid", vid );
        Call<ApiResponse> call = restApiProduct.videoPlayStatistics(bodyMap);
        call.enqueue(dataCallback);
    }

    /**
     * Page keys are merged after id, so the map from getCommonPageMap, inherited from DataSource,
     * decides paging and would replace id if it used that key.
     */
    public void getComments(String id, PageInfo pageInfo, Callback<ApiResponse<CommentListResponse>> dataCallback) {
        Map<String, Object> bodyMap = ((Map)ApiServiceManager.getStaticFormMap());
        bodyMap.put("id", id );
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<CommentListResponse>> call = restApiInteraction.getComments(bodyMap);
        call.enqueue(dataCallback);
    }

    /**
     * The comment id goes out as cid only when it is positive, so passing 0 sends no cid at all;
     * content is put unconditionally.
     */
    public void addComment(String pid, long commentId, String content, Callback<ApiResponse<CommentResponse>> dataCallback) {
        Map<String, Object> bodyMap = ((Map)ApiServiceManager.getStaticFormMap());
        bodyMap.put("id", pid);
        if(commentId > 0)bodyMap.put("cid", commentId);
        bodyMap.put("content", content);
        Call<ApiResponse<CommentResponse>> call = restApiInteraction.addComment(bodyMap);
        call.enqueue(dataCallback);
    }

    /**
     * Same shape as getComments, plus cid when commentId is non-empty; page keys are merged last.
     */
    public void getCommentReply(String pid, String commentId, PageInfo pageInfo, Callback<ApiResponse<CommentListResponse>> dataCallback) {
        Map<String, Object> bodyMap = ((Map)ApiServiceManager.getStaticFormMap());
        bodyMap.put("id", pid);
        if(!StringUtil.isNull(commentId))bodyMap.put("cid", commentId);
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<CommentListResponse>> call = restApiInteraction.getCommentReply(bodyMap);
        call.enqueue(dataCallback);
    }

    /**
     * Unlike the other comment calls, the product id goes under product_id and the comment id
     * under id.
     */
    public void likeComment(String pid, long commentId, Callback<ApiResponse> dataCallback) {
        Map<String, Object> bodyMap = ((Map)ApiServiceManager.getStaticFormMap());
        bodyMap.put("product_id", pid);
        bodyMap.put("id", commentId);
        Call<ApiResponse> call = restApiInteraction.likeComment(bodyMap);
        call.enqueue(dataCallback);
    }

    /**
     * Uses the same keys as addComment, but cid is a string here and is skipped when
     * StringUtil.isNull finds it empty.
     */
    public void deleteComment(String pid, String commentId, Callback<ApiResponse> dataCallback) {
        Map<String, Object> bodyMap = ((Map)ApiServiceManager.getStaticFormMap());
        bodyMap.put("id", pid);
        if(!StringUtil.isNull(commentId))bodyMap.put("cid", commentId);
        Call<ApiResponse> call = restApiInteraction.deleteComment(bodyMap);
        call.enqueue(dataCallback);
    }

    /**
     * targetParams is merged first, so cause, contract and content written afterwards replace any
     * keys of the same name it holds; contract and content are left out when empty.
     */
    public void reportComment(Map<String, String> targetParams, int cause, String contract, String content, Callback<ApiResponse> dataCallback) {
        Map<String, Object> bodyMap = ((Map)ApiServiceManager.getStaticFormMap());
        bodyMap.putAll(targetParams);
        bodyMap.put("cause", cause);
        if(!StringUtil.isNull(contract))bodyMap.put("contract", contract);
        if(!StringUtil.isNull(content))bodyMap.put("content", content);
        Call<ApiResponse> call = restApiInteraction.reportComment(bodyMap);
        call.enqueue(dataCallback);
    }

    /**
     * Builds the same body as reportComment but checks emptiness with TextUtils.isEmpty and sends
     * the request through restApiProduct.
     */
    public void reportProduct(Map<String, String> targetParams, int cause, String contract, String content, Callback<ApiResponse> dataCallback) {
        Map<String, Object> bodyMap = ((Map)ApiServiceManager.getStaticFormMap());
        bodyMap.putAll(targetParams);
        bodyMap.put("cause", cause);
        if(!TextUtils.isEmpty(contract))bodyMap.put("contract", contract);
        if(!TextUtils.isEmpty(content))bodyMap.put("content", content);
        Call<ApiResponse> call = restApiProduct.reportProduct(bodyMap);
        call.enqueue(dataCallback);
    }


    /**
     * Joins the uploads' cloud ids into one comma-separated pids value and skips empty ids: ids
     * "a", "" and "b" build "a,b," and become "a,b" after the trim. When the list is null or empty
     * nothing is enqueued and dataCallback is never invoked; a list whose ids are all empty still
     * sends an empty pids.
     */
    public void checkVideoStatus(List<UploadInfo> uploadList, Callback<ApiResponse> dataCallback) {
        if(uploadList != null && !uploadList.isEmpty()){
            StringBuffer sbf = new StringBuffer();
            for (UploadInfo info : uploadList) {
                if(!TextUtils.isEmpty(info.getCloudId()))sbf.append(info.getCloudId()).append(",");
            }
            // drop the trailing separator
            if(sbf.length() > 0)sbf.deleteCharAt(sbf.length() - 1);
            Map<String, Object> bodyMap = ((Map)ApiServiceManager.getStaticFormMap());
            bodyMap.put("pids", sbf.toString() );
            Call<ApiResponse> call = restApiProduct.checkVideoStatus(bodyMap);
            call.enqueue(dataCallback);
        }
    }

    /**
     * Sends product_id under the key id.
     */
    public void deleteProduct(String product_id, Callback<ApiResponse> dataCallback) {
        Map<String, Object> bodyMap = ((Map)ApiServiceManager.getStaticFormMap());
        bodyMap.put("id", product_id );
        Call<ApiResponse> call = restApiProduct.deleteProduct(bodyMap);
        call.enqueue(dataCallback);
    }

    /**
     * time is sent as its decimal string under sid, so 1500 becomes "1500".
     */
    public void uploadLog(String content, long time, Callback<ApiResponse> dataCallback){
        Map<String, Object> bodyMap = ((Map)ApiServiceManager.getStaticFormMap());
        bodyMap.put("content", content );
        bodyMap.put("sid", ""+time );
        Call<ApiResponse> call = restApiProduct.uploadLog(bodyMap);
        call.enqueue(dataCallback);
    }


}
