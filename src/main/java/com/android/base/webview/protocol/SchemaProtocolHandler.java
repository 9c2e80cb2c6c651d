package com.android.base.webview.protocol;

import android.net.Uri;
import android.webkit.WebView;

import com.youku.base.util.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SchemaProtocolHandler implements IProtocolHandler {

    private static final String TAG = "SchemaProtocolHandler";

    private List<Object> actions = new ArrayList<Object>();

    protected abstract String getScheme();

    protected abstract String getHost();

    public void registerAction(Object action) {
        actions.add(action);
    }

    @Override
    public boolean isSupport(String url) {
        return findAction(url) != null;
    }

    @Override
    public void invoke(WebView view, String url) {
        Object action = findAction(url);
        if (action == null) {
            Logger.w(TAG, "no action for: " + url);
            return;
        }
        Uri uri = Uri.parse(url);
        Map<String, String> params = new HashMap<String, String>();
        // Each name keeps only its first value, since getQueryParameter returns the first.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        try {
            // Any failure, including an exception thrown inside the action method, is logged and
            // not rethrown.
            getActionMethod(action, uri.getLastPathSegment()).invoke(action, params);
        } catch (Exception e) {
            Logger.e(TAG, "invoke failed: " + url, e);
        }
    }

    private Object findAction(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (!getScheme().equalsIgnoreCase(uri.getScheme()) || !getHost().equalsIgnoreCase(uri.getHost())
                || uri.getLastPathSegment() == null) {
            return null;
        }
        for (Object action : actions) {
            if (getActionMethod(action, uri.getLastPathSegment()) != null) {
                return action;
            }
        }
        return null;
    }

    /**
     * getMethod finds only public methods, inherited ones included.
     */
    private static Method getActionMethod(Object action, String page) {
        try {
            return action.getClass().getMethod(page, Map.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
