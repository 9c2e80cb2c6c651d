/*
 * Wraps the upload service's HTTP calls on one AsyncHttpClient. It adds the client id, tokens and
 * fixed parameters each endpoint needs, and passes the JSON reply to the caller's handler. create,
 * commit and refreshToken go to fixed Config URLs with the client id. createFile, newSlice,
 * uploadSlice and check go to the upload server named by the caller, whose address is spliced into
 * a Config template. Nothing here chains the calls or keeps upload state; the caller supplies the
 * tokens from earlier replies and decides the order.
 */
package com.youku.app.wanju.upload;

import android.content.Context;

import com.thx.loopj.http.AsyncHttpClient;
import com.thx.loopj.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class Apis {
    private String mClientId;
    private AsyncHttpClient mClient = new AsyncHttpClient();

    public Apis(Context context, String clientId) {
        mClientId = clientId;
    }

    public void create(String accessToken, Map<String, String> fileParams, JsonHttpResponseHandler handler) {
        // Copies fileParams so the caller's map is left unchanged; client_id and access_token are
        // put afterwards and override any keys of the same name.
        Map<String, String> params = new HashMap<String, String>(fileParams);
        params.put("client_id", mClientId);
        params.put("access_token", accessToken);
        mClient.post(Config.URL_CREATE, params, handler);
    }

    public void createFile(String uploadToken, String fileSize, String ext, String uploadServerUri,
            JsonHttpResponseHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("upload_token", uploadToken);
        params.put("file_size", fileSize);
        params.put("ext", ext);
        // Sends Config.SLICE_SIZE as text, as the slice length the server is told for this file.
        params.put("slice_length", String.valueOf(Config.SLICE_SIZE));
        mClient.post(serverUrl(Config.URL_CREATE_FILE, uploadServerUri), params, handler);
    }

    public void newSlice(String uploadToken, String uploadServerUri, JsonHttpResponseHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("upload_token", uploadToken);
        mClient.get(serverUrl(Config.URL_NEW_SLICE, uploadServerUri), params, handler);
    }

    public void uploadSlice(String uploadToken, String uploadServerUri, Map<String, String> sliceParams,
            byte[] data, JsonHttpResponseHandler handler) {
        Map<String, String> params = new HashMap<String, String>(sliceParams);
        params.put("upload_token", uploadToken);
        // upload_token is put last, so it overrides any key of the same name in sliceParams; data
        // carries the slice bytes.
        mClient.post(serverUrl(Config.URL_UPLOAD_SLICE, uploadServerUri), params, data, handler);
    }

    public void check(String uploadToken, String uploadServerUri, JsonHttpResponseHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("upload_token", uploadToken);
        mClient.get(serverUrl(Config.URL_CHECK, uploadServerUri), params, handler);
    }

    public void commit(String accessToken, String uploadToken, String uploadServerIp,
            JsonHttpResponseHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", mClientId);
        params.put("access_token", accessToken);
        params.put("upload_token", uploadToken);
        params.put("upload_server_ip", uploadServerIp);
        mClient.post(Config.URL_COMMIT, params, handler);
    }

    public void refreshToken(String refreshToken, JsonHttpResponseHandler handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", mClientId);
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        mClient.post(Config.URL_REFRESH_TOKEN, params, handler);
    }

    private static String serverUrl(String url, String uploadServerUri) {
        // Replaces every occurrence of Config.URL_REPLACE in the template with uploadServerUri. A
        // template without it is returned unchanged, and a null uri throws.
        return url.replace(Config.URL_REPLACE, uploadServerUri);
    }
}
