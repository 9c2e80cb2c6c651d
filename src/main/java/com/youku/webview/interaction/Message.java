/*
 * One entry of the JSON exchanged between the bridge page and BridgeWebView, either a call or an
 * answer. toJson writes an entry for dispatch to the page, and toArrayList reads the page's queue;
 * both use the same six keys.
 */
package com.youku.webview.interaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Message {

    private static final String CALLBACK_ID = "callbackId";
    private static final String RESPONSE_ID = "responseId";
    private static final String RESPONSE_DATA = "responseData";
    private static final String DATA = "data";
    private static final String INTERFACE_NAME = "interfaceName";
    private static final String METHOD_NAME = "methodName";

    // a call from the page: interface, method, JSON parameters, and the id its answer goes back under
    String interfaceName;
    String methodName;
    String data;
    String callbackId;

    // an answer to the page's call callbackId
    String responseId;
    String responseData;

    String toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so an unset field is left out of the JSON rather than
            // written as null; a call, for example, carries no responseId key.
            json.putOpt(INTERFACE_NAME, interfaceName);
            json.putOpt(METHOD_NAME, methodName);
            json.putOpt(DATA, data);
            json.putOpt(CALLBACK_ID, callbackId);
            json.putOpt(RESPONSE_ID, responseId);
            json.putOpt(RESPONSE_DATA, responseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    static List<Message> toArrayList(String jsonStr) {
        List<Message> list = new ArrayList<Message>();
        try {
            // A malformed entry stops parsing: entries read before it are kept and later ones are
            // dropped, and a string that is not an array gives an empty list.
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Message message = new Message();
                message.interfaceName = optString(json, INTERFACE_NAME);
                message.methodName = optString(json, METHOD_NAME);
                message.data = optString(json, DATA);
                message.callbackId = optString(json, CALLBACK_ID);
                message.responseId = optString(json, RESPONSE_ID);
                message.responseData = optString(json, RESPONSE_DATA);
                list.add(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static String optString(JSONObject json, String name) {
        // isNull is true both for a missing key and for JSON null, so both come back as null; any
        // other value comes back as its string form, so a nested object in data arrives as its
        // JSON text.
        return json.isNull(name) ? null : json.optString(name);
    }
}
