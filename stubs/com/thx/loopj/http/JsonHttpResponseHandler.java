package com.thx.loopj.http;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the async HTTP library's JSON handler: a 2xx JSON object body goes to onSuccess; a non-2xx status
 * (as HttpResponseException, with the body), a transport error or a body that is no JSON object goes to
 * handleFailureMessage. Called on the request's worker thread.
 */
public class JsonHttpResponseHandler {

    public void onSuccess(int statusCode, JSONObject response) {
    }

    protected void handleFailureMessage(Throwable e, String responseBody) {
    }

    void sendResponse(int statusCode, String body) {
        if (statusCode < 200 || statusCode >= 300) {
            handleFailureMessage(new HttpResponseException(statusCode, "HTTP " + statusCode), body);
            return;
        }
        JSONObject response;
        try {
            response = new JSONObject(body);
        } catch (JSONException e) {
            handleFailureMessage(e, body);
            return;
        }
        onSuccess(statusCode, response);
    }
}
