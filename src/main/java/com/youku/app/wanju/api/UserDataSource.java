/*
 * Builds and sends the app's user, social, favorite, blacklist, product-upload and subtitle
 * requests to the server. Most methods take the form map from
 * ApiServiceManager.getStaticFormMap(), add the endpoint's own fields, and pass the map to one of
 * three Retrofit service interfaces held by the class. They then enqueue the resulting Call, so
 * the caller's Callback receives the answer asynchronously. Paged lists merge the fields produced
 * by the inherited getCommonPageMap. The exceptions are uploadImage, which repackages the map as a
 * multipart body, getAliOssTokenSync, which blocks on execute, and downloadSmallFile, which sends
 * no form map at all.
 */
package com.youku.app.wanju.api;

import android.text.TextUtils;
import android.util.Log;

import com.youku.app.wanju.api.response.AddDelBlackListResponse;
import com.youku.app.wanju.api.response.AddProductResponse;
import com.youku.app.wanju.api.response.AliOssUploadTokenResponse;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.AttentionInfoResponse;
import com.youku.app.wanju.api.response.BlackListResponse;
import com.youku.app.wanju.api.response.CloudTokenResponse;
import com.youku.app.wanju.api.response.GetLinesResponse;
import com.youku.app.wanju.api.response.ImgResponse;
import com.youku.app.wanju.api.response.LoginResponse;
import com.youku.app.wanju.api.response.SecretStatusResponse;
import com.youku.app.wanju.api.response.SeriesResponse;
import com.youku.app.wanju.api.response.VideosResponse;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.vo.PageInfo;
import com.youku.base.db.NotNull;
import com.youku.base.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDataSource extends DataSource {

    /**
     * Service for profile, follow, favorite, praise, blacklist, report, image and subtitle calls;
     * most methods here route through it.
     */
    private RestApiUser restApiUser;

    /**
     * Service used only for login, logout and the two storage-token requests (getCloudToken,
     * getAliOssToken and getAliOssTokenSync).
     */
    private RestApiAuth restApiAuth;

    /**
     * Service used only by addProduct; all other product actions, such as delProduct and
     * praiseProduct, go through restApiUser.
     */
    private RestApiProduct restApiProduct;

    /**
     * Package-private, so instances can be created only from inside the api package, which
     * supplies the three service interfaces.
     */
    UserDataSource(RestApiUser restApiUser,
                   RestApiAuth restApiAuth,
                   RestApiProduct restApiProduct) {
        this.restApiUser = restApiUser;
        this.restApiAuth = restApiAuth;
        this.restApiProduct = restApiProduct;
    }

    /**
     * Sends the account id, nickname and avatar to the auth service; the LoginResponse reaches the
     * callback on completion.
     */
    public void login(String uid,
                      String nick_name,
                      String avatar,
                      Callback<ApiResponse<LoginResponse>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("uid", uid);
        bodyMap.put("nick_name", nick_name);
        bodyMap.put("avatar", avatar);
        Call<ApiResponse<LoginResponse>> call = restApiAuth.login(bodyMap);
        call.enqueue(callback);
    }

    /**
     * Sends uid and token under those exact keys through the auth service, with a plain
     * ApiResponse carrying no typed payload.
     */
    public void logout(String uid,
                       String token,
                       Callback<ApiResponse> callback){
        Map<String,Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("uid",uid);
        bodyMap.put("token",token);
        Call<ApiResponse> call = restApiAuth.logout(bodyMap);
        call.enqueue(callback);
    }

    /**
     * The uid argument travels under the key query_uid, the same key the single-argument overload
     * uses.
     */
    public void getUserInfo(String auth_token,
                            String uid,
                            Callback<ApiResponse<UserInfo>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("query_uid", uid);
        Call<ApiResponse<UserInfo>> call = restApiUser.getUserInfo(bodyMap);
        call.enqueue(callback);
    }

    public void getUserInfo(String query_uid,
                            Callback<ApiResponse<UserInfo>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("query_uid", query_uid);
        Call<ApiResponse<UserInfo>> call = restApiUser.getUserInfo(bodyMap);
        call.enqueue(callback);
    }

    /**
     * Copies six profile fields from userInfo into the form; gender is sent under the key sex.
     * Each field is put whatever its value, so userInfo itself must not be null.
     */
    public void updateUser(
            UserInfo userInfo,
            Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("nick_name", userInfo.nickName);
        bodyMap.put("avatar", userInfo.avatar);
        bodyMap.put("birthday", userInfo.birthday);
        bodyMap.put("sex", userInfo.gender);
        bodyMap.put("location", userInfo.location);
        bodyMap.put("info", userInfo.info);
        Call<ApiResponse> call = restApiUser.updateUser(bodyMap);
        call.enqueue(callback);
    }

    /**
     * Paging fields are merged only when pageInfo is non-null, so passing null asks for the list
     * without page parameters. The owner's uid is sent as product_uid, next to the status filter.
     */
    public void getWorksInfo(String uid, int status, PageInfo pageInfo,
                             Callback<ApiResponse<VideosResponse>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("product_uid", uid);
        bodyMap.put("status", status);
        if (pageInfo != null) {
            bodyMap.putAll(getCommonPageMap(pageInfo));
        }
        Call<ApiResponse<VideosResponse>> call = restApiUser.getWorksInfo(bodyMap);
        call.enqueue(callback);
    }

    /**
     * Unlike getWorksInfo and getSubtitles, pageInfo is passed straight to getCommonPageMap
     * without a null check.
     */
    public void getMyProductInfo(PageInfo pageInfo,
                                 Callback<ApiResponse<VideosResponse>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<VideosResponse>> call = restApiUser.getMyProductInfo(bodyMap);
        call.enqueue(callback);
    }

    public void getMySeriesInfo(PageInfo pageInfo,
                                 Callback<ApiResponse<SeriesResponse>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<SeriesResponse>> call = restApiUser.getMySeriesInfo(bodyMap);
        call.enqueue(callback);
    }

    /**
     * getAttentionInfo and getAttentionInfoed build identical forms (query_uid plus paging) and
     * differ only in the restApiUser endpoint they call.
     */
    public void getAttentionInfo(String uid, PageInfo pageInfo,
                                 Callback<ApiResponse<AttentionInfoResponse>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("query_uid", uid);
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<AttentionInfoResponse>> call = restApiUser.getAttentionInfo(bodyMap);
        call.enqueue(callback);
    }

    public void getAttentionInfoed(String uid, PageInfo pageInfo,
                                   Callback<ApiResponse<AttentionInfoResponse>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("query_uid", uid);
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<AttentionInfoResponse>> call = restApiUser.getAttentionInfoed(bodyMap);
        call.enqueue(callback);
    }

    /**
     * Follows the user given by follow_id; cancelAttention sends the same single field to the
     * reverse endpoint.
     */
    public void addAttention(String follow_id,
                                        Callback<ApiResponse<AttentionInfoResponse>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("follow_id", follow_id);
        Call<ApiResponse<AttentionInfoResponse>> call = restApiUser.addAttention(bodyMap);
        call.enqueue(callback);
    }

    public void cancelAttention(String follow_id,
                                Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("follow_id", follow_id);
        Call<ApiResponse> call = restApiUser.cancelAttention(bodyMap);
        call.enqueue(callback);
    }

    public void getHotAttentionInfo(PageInfo pageInfo, Callback<ApiResponse<AttentionInfoResponse>>
            callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<AttentionInfoResponse>> call = restApiUser.getHotAttentionInfo(bodyMap);
        call.enqueue(callback);
    }

    /**
     * The id is put after the paging map is merged, so it replaces any id key that
     * getCommonPageMap might produce.
     */
    public void getRecommendAttentions(@NotNull String collectionId,
            PageInfo pageInfo, Callback<ApiResponse<AttentionInfoResponse>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.putAll(getCommonPageMap(pageInfo));
        bodyMap.put("id", collectionId);
        Call<ApiResponse<AttentionInfoResponse>> call = restApiUser.getRecommendAttentions(bodyMap);
        call.enqueue(callback);
    }
    
    public void getLikeInfo(PageInfo pageInfo,
                            Callback<ApiResponse<VideosResponse>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<VideosResponse>> call = restApiUser.getLikeInfo(bodyMap);
        call.enqueue(callback);
    }

    public void getCommentInfo(PageInfo pageInfo,
                               Callback<ApiResponse<VideosResponse>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<VideosResponse>> call = restApiUser.getCommentInfo(bodyMap);
        call.enqueue(callback);
    }

    public void getAtMeInfo(PageInfo pageInfo,
                            Callback<ApiResponse<VideosResponse>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.putAll(getCommonPageMap(pageInfo));
        Call<ApiResponse<VideosResponse>> call = restApiUser.getAtMeInfo(bodyMap);
        call.enqueue(callback);
    }

    /**
     * Translates an UploadInfo into the product-creation form sent through restApiProduct. Null
     * roles and series are sent as empty strings, while the dialect field is added only when
     * non-empty.
     */
    public void addProduct(UploadInfo upload,
                           Callback<ApiResponse<AddProductResponse>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("rid", upload.getRid());
        bodyMap.put("mid", upload.getMid());
        bodyMap.put("video_url", upload.getVid());
        bodyMap.put("roles", upload.getRoles() != null ? upload.getRoles() : "");
        bodyMap.put("title", upload.getTitle());
        // The duration is divided by 1000 and prefixed with an empty string, so it travels as
        // text.
        bodyMap.put("duration", "" + upload.getDuration() / 1000);
        bodyMap.put("series", upload.getSeries() != null ? upload.getSeries() : "");
        // Only upload type 2 is sent as type 2; every other type, including 3, is sent as 1. Type
        // 3 additionally adds play_way set to "1". For example, type 3 yields type "1" plus
        // play_way "1".
        int productType = 1;
        if (upload.getType() == 2) {
            productType = 2;
        }
        if (upload.getType() == 3) {
            bodyMap.put("play_way", "1");
        }
        bodyMap.put("type", "" + productType);
        bodyMap.put("channel", "" + upload.getChannel());
        bodyMap.put("desc", upload.getDesc());
        bodyMap.put("cover", upload.getCover());
        if (!TextUtils.isEmpty(upload.getDialect())) {
            bodyMap.put("dialect", upload.getDialect());
        }
        // 0: no sync, 1: Youku, 2: YkFan, 3: both
        int sync = 0;
        if (RecordOutput.isSyncYouku(upload.getFlagSync()) && RecordOutput.isSyncYkFan(upload.getFlagSync())) {
            sync = 3;
        } else if (RecordOutput.isSyncYouku(upload.getFlagSync())) {
            sync = 1;
        } else if (RecordOutput.isSyncYkFan(upload.getFlagSync())) {
            sync = 2;
        }
        bodyMap.put("sync", String.valueOf(sync));
        Log.e("DD", "bodyMap=" + bodyMap.toString());
        Call<ApiResponse<AddProductResponse>> call = restApiProduct.addProduct(bodyMap);
        call.enqueue(callback);
    }

    /**
     * Puts the literal string "pids" into a form map without creating or enqueuing any Call, so
     * the callback is not invoked.
     */
    public void checkProduct(UploadInfo upload,
                             Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        String ids = "pids";
        bodyMap.put("pids", ids);
    }

    /**
     * Sends a local file as multipart/form-data, with the shared form fields as extra text parts.
     */
    public void uploadImage(String filePath,
                            Callback<ApiResponse<ImgResponse>> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        File f = new File(filePath);
        // The type is picked from the file name suffix with a case-sensitive endsWith. For
        // example, "a.png" is sent as image/png, while "a.PNG" and "a.gif" both go out as
        // image/jpeg.
        String mediaType = "image/jpeg";
        if(f.getName().endsWith(".png")){
            mediaType = "image/png";
        }
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), f);
        builder.addFormDataPart("file",//后台接收的参数名字
                                f.getName(),
                                body);
        // FORM sets the multipart/form-data content type, which file-upload endpoints expect
        // instead of the builder's default mixed type.
        builder.setType(MultipartBody.FORM);

        // Each map value becomes a text part through String.valueOf, so a null value is sent as
        // the text "null".
        for (String s : bodyMap.keySet()) {
            builder.addFormDataPart(s, String.valueOf(bodyMap.get(s)));
        }

        MultipartBody multipartBody = builder.build();
        Call<ApiResponse<ImgResponse>> call = restApiUser.uploadImage(multipartBody);
        call.enqueue(callback);
    }


    public void addProductFavorite(String pid,
                                   Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("product_id", pid);
        Call<ApiResponse> call = restApiUser.addProductFavorite(bodyMap);
        call.enqueue(callback);
    }

    public void deleteProductFavorite(String pid,
                                      Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        Call<ApiResponse> call = restApiUser.deleteProductFavorite(bodyMap);
        bodyMap.put("product_id", pid);
        call.enqueue(callback);
    }

    public void deleteBatchProductFavorite(String pids,
                                           Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        Call<ApiResponse> call = restApiUser.deleteBatchProductFavorite(bodyMap);
        bodyMap.put("pids", pids);
        call.enqueue(callback);
    }

    /**
     * Sends only the shared form fields; the endpoint itself identifies what to clear.
     * deleteAllRepoFavorite follows the same pattern.
     */
    public void deleteAllProductFavorite(Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        Call<ApiResponse> call = restApiUser.deleteAllProductFavorite(bodyMap);
        call.enqueue(callback);
    }

    public void addRepoFavorite(String rid, Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        Call<ApiResponse> call = restApiUser.addRepoFavorite(bodyMap);
        bodyMap.put("rid", rid);
        call.enqueue(callback);
    }

    public void deleteRepoFavorite(String rid, Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        Call<ApiResponse> call = restApiUser.deleteRepoFavorite(bodyMap);
        bodyMap.put("rid", rid);
        call.enqueue(callback);
    }

    public void deleteBatchRepoFavorite(String rids, Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        Call<ApiResponse> call = restApiUser.deleteBatchRepoFavorite(bodyMap);
        bodyMap.put("rids", rids);
        call.enqueue(callback);
    }

    /**
     * Deletes a product through restApiUser, keyed by id, not through the product service used by
     * addProduct.
     */
    public void delProduct(String id, Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("id", id);
        Call<ApiResponse> call = restApiUser.delProduct(bodyMap);
        call.enqueue(callback);
    }

    public void deleteAllRepoFavorite(Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        Call<ApiResponse> call = restApiUser.deleteAllRepoFavorite(bodyMap);
        call.enqueue(callback);
    }

    /**
     * Both praise calls send the id argument as product_id and differ only in the endpoint.
     */
    public void praiseProduct(String vid, Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("product_id", vid);
        Call<ApiResponse> call = restApiUser.praiseProduct(bodyMap);
        call.enqueue(callback);
    }

    public void unPraiseProduct(String vid, Callback<ApiResponse> callback) {
        Map<String, Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("product_id", vid);
        Call<ApiResponse> call = restApiUser.unPraiseProduct(bodyMap);
        call.enqueue(callback);
    }

    /**
     * add_blacklist and del_blacklist return a plain ApiResponse, whereas addBlacklist and
     * delBlackList send the same blacklist_uid field but expect an AddDelBlackListResponse
     * payload.
     */
    public void add_blacklist(String blacklist_uid,Callback<ApiResponse> callback){
        Map<String,Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("blacklist_uid",blacklist_uid);
        Call<ApiResponse> call = restApiUser.add_blacklist(bodyMap);
        call.enqueue(callback);
    }

    public void del_blacklist(String blacklist_uid,Callback<ApiResponse> callback){
        Map<String,Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("blacklist_uid",blacklist_uid);
        Call<ApiResponse> call = restApiUser.del_blacklist(bodyMap);
        call.enqueue(callback);
    }

    /**
     * The contact value goes under the key contract, the same key reportUser uses for its contact
     * field.
     */
    public void feedBack(String contact,String content,Callback<ApiResponse> callback){
        Map<String,Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("contract",contact);
        bodyMap.put("content",content);
        Call<ApiResponse> call = restApiUser.feedBack(bodyMap);
        call.enqueue(callback);
    }

    public void get_status(Callback<ApiResponse<SecretStatusResponse>> callback){
        Map<String,Object> bodyMap = ApiServiceManager.getStaticFormMap();
        Call<ApiResponse<SecretStatusResponse>> call = restApiUser.getSecretStatus(bodyMap);
        call.enqueue(callback);
    }
    
    /**
     * The status integer is put into the form unconverted. The response type matches get_status,
     * so the callback receives the resulting SecretStatusResponse.
     */
    public void set_status(int status,Callback<ApiResponse<SecretStatusResponse>> callback){
        Map<String,Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("status",status);
        Call<ApiResponse<SecretStatusResponse>> call = restApiUser.setSecretStatus(bodyMap);
        call.enqueue(callback);
    }
    
    public void getCloudToken(final Callback<ApiResponse<CloudTokenResponse>> callback){
        Map<String,Object> bodyMap = ApiServiceManager.getStaticFormMap();
        Call<ApiResponse<CloudTokenResponse>> call = restApiAuth.getCloudToken(bodyMap);
        call.enqueue(callback);
    }
    
    /**
     * Blocks the calling thread until the token request finishes, so it must not run on Android's
     * main thread, which rejects network access. It returns null when execute throws an
     * IOException; the stack trace is only printed. Callers must therefore check for null before
     * reading the body or status.
     */
    public Response<ApiResponse<AliOssUploadTokenResponse>> getAliOssTokenSync(){
        Call<ApiResponse<AliOssUploadTokenResponse>> call = restApiAuth.getAliOssToken(ApiServiceManager.getStaticFormMap());
        Response<ApiResponse<AliOssUploadTokenResponse>>  response = null;
        try {
             response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
       return response;
    }

    /**
     * Asynchronous counterpart of getAliOssTokenSync, built from the same shared form map through
     * the auth service.
     */
    public void getAliOssToken(Callback<ApiResponse<AliOssUploadTokenResponse>> callback){
            Call<ApiResponse<AliOssUploadTokenResponse>> call = restApiAuth.getAliOssToken(ApiServiceManager.getStaticFormMap());
            call.enqueue(callback);
    }
    
    /**
     * last_time is sent as given, so the caller decides which point the blacklist is read from.
     */
    public void getBlackList(String last_time,Callback<ApiResponse<BlackListResponse>> callback){
        Map<String,Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("last_time",last_time);
        Call<ApiResponse<BlackListResponse>> call = restApiUser.getBlackList(bodyMap);
        call.enqueue(callback);
    }

    public void addBlacklist(String blacklist_uid,Callback<ApiResponse<AddDelBlackListResponse>> callback){
        Map<String,Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("blacklist_uid",blacklist_uid);
        Call<ApiResponse<AddDelBlackListResponse>> call = restApiUser.addBlacklist(bodyMap);
        call.enqueue(callback);
    }

    public void delBlackList(String blacklist_uid,Callback<ApiResponse<AddDelBlackListResponse>> callback){
        Map<String,Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("blacklist_uid",blacklist_uid);
        Call<ApiResponse<AddDelBlackListResponse>> call = restApiUser.delBlackList(bodyMap);
        call.enqueue(callback);
    }

    /**
     * targetParams are merged first, so a key named cause, contract or content inside them is
     * overwritten by the later puts. Contract and content are omitted entirely when
     * StringUtil.isNull reports them as null, while cause is always sent.
     */
    public void reportUser(Map<String,String> targetParams,int cause, String contract, String content,Callback<ApiResponse> callback){
        Map<String,Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.putAll(targetParams);
        bodyMap.put("cause",cause);
        if(!StringUtil.isNull(contract)){
            bodyMap.put("contract",contract);
        }
        if(!StringUtil.isNull(content)){
            bodyMap.put("content",content);
        }
        Call<ApiResponse> call = restApiUser.reportUser(bodyMap);
        call.enqueue(callback);
    }

    /**
     * Attaches lines to an uploaded product. Each identifier from uploadInfo (cloud id as
     * product_id, rid, mid, vid) is added only when non-empty, so the server receives whichever of
     * them are known.
     */
    public void uploadSubtitle(String subtitleStr,UploadInfo uploadInfo,Callback<ApiResponse> callback){
        Map<String,Object> bodyMap = ApiServiceManager.getStaticFormMap();
        if(!TextUtils.isEmpty(uploadInfo.getCloudId())){
            bodyMap.put("product_id",uploadInfo.getCloudId());
        }
        if(!TextUtils.isEmpty(uploadInfo.getRid())){
            bodyMap.put("rid",uploadInfo.getRid());
        }
        if(!TextUtils.isEmpty(uploadInfo.getMid())){
            bodyMap.put("mid",uploadInfo.getMid());
        }
        if(!TextUtils.isEmpty(uploadInfo.getVid())){
            bodyMap.put("vid",uploadInfo.getVid());
        }
        // With a subtitle chosen, edited text in subtitleStr wins and goes out as lines. Otherwise
        // the chosen subtitle's id is sent as line_id, and if that id is empty too, neither field
        // is sent and only a log line marks the case. The subtitle title is sent in every branch
        // where a subtitle exists.
        if(uploadInfo.getSubtitle()!=null){
            if(!TextUtils.isEmpty(subtitleStr)) {
                Log.e("DD","使用编辑台词");
                bodyMap.put("lines", subtitleStr);
            }else{
                if(!TextUtils.isEmpty(uploadInfo.getSubtitle().getId())){
                    Log.e("DD", "使用选择的台词");
                    bodyMap.put("line_id",uploadInfo.getSubtitle().getId());
                }else{
                    Log.e("DD","======出错");
                }
            }
            bodyMap.put("title", uploadInfo.getSubtitle().getTitle());
        }else{
            Log.e("DD", "使用默认台词");
        }
            Call<ApiResponse> call = restApiUser.uploadSubtitle(bodyMap);
            call.enqueue(callback);
    }
    
    /**
     * Paging is optional, as in getWorksInfo: a null pageInfo sends only mid.
     */
    public void getSubtitles(String mId,PageInfo pageInfo,Callback<ApiResponse<GetLinesResponse>> callback){
        Map<String,Object> bodyMap = ApiServiceManager.getStaticFormMap();
        bodyMap.put("mid",mId);
        if (pageInfo != null) {
            bodyMap.putAll(getCommonPageMap(pageInfo));
        }
        Call<ApiResponse<GetLinesResponse>> call = restApiUser.getSubtitles(bodyMap);
        call.enqueue(callback);
    }

    /**
     * Uses no form map; the url string is handed to restApiUser unchanged, and the callback
     * receives the raw ResponseBody rather than a parsed ApiResponse.
     */
    public void downloadSmallFile(String url,Callback<ResponseBody> callback){
        Call<ResponseBody> call = restApiUser.downloadSmallFile(url);
        call.enqueue(callback);
    }
}
