/*
 * Checks two URL handlers. The app-link handler accepts a URL only when its scheme, its host and a
 * method of the registered object named by the path all match, ignoring the case of scheme and
 * host, and it calls that method with the decoded query. The bridge handler accepts queue and
 * return URLs. A queue URL makes it evaluate a fetch script in the page, and the return URL
 * carries the page's queued calls as a JSON array. A call to an unknown interface or method is
 * answered with an error text in the callback's response data.
 */
package com.youku.app.wanju.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.youku.webview.interaction.interfaces.jsbridge.ApiBridge;
import com.youku.webview.interaction.views.WebViewWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** How the bridge handler and the app-link handler read the URLs a page opens. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolHandlersTest {

    /**
     * Registered as the action object: its repository method is matched to the "repository" path
     * below, and it copies every parameter it is handed into seen.
     */
    public static class Pages {
        public final Map<String, String> seen = new HashMap<>();

        public void repository(Map<String, String> params) {
            seen.putAll(params);
        }
    }

    @Test
    public void appLinksNameAKnownPageOnTheAppsHostAndHandItTheirQuery() {
        WanjuSchemaProtocolHandler handler = new WanjuSchemaProtocolHandler();
        Pages pages = new Pages();
        handler.registerAction(pages);
        assertTrue(handler.isSupport("IWANJU://Page.WJ/repository?id=12"));
        // A path naming no method of the registered object is refused even with the right scheme
        // and host.
        assertFalse(handler.isSupport("iwanju://page.wj/nothing?id=12"));
        // Same scheme and path, but a host other than the app's own.
        assertFalse(handler.isSupport("iwanju://other.wj/repository?id=12"));
        assertFalse(handler.isSupport("http://page.wj/repository?id=12"));
        // With no path there is no page to call, so the URL is refused.
        assertFalse(handler.isSupport("iwanju://page.wj"));
        // No view is needed for an app link, so null is passed; the percent-encoded title must
        // reach the method already decoded, as the last assert checks.
        handler.invoke(null, "iwanju://page.wj/repository?id=12&type=2&title=%E5%A4%8F%E6%97%A5");
        assertEquals("12", pages.seen.get("id"));
        assertEquals("2", pages.seen.get("type"));
        assertEquals("夏日", pages.seen.get("title"));
    }

    @Test
    public void bridgeUrlsQueueOrReturnAndUnknownCallsAreAnsweredSo() throws Exception {
        WebViewWrapper wrapper = new WebViewWrapper(RuntimeEnvironment.getApplication());
        WanjuJSBProtocolHandler handler = new WanjuJSBProtocolHandler(wrapper);
        handler.registerInterface(new ApiBridge());
        assertTrue(handler.isSupport("IWANJUJSB://queue/"));
        assertFalse(handler.isSupport("iwanju://page.wj/video"));
        assertFalse(handler.isSupport(null));

        wrapper.getWebView().setStartupMessage(null);
        // "NoBridge" was never registered, so the lookup fails at the interface; "nothing" is not
        // a method of the registered ApiBridge, so it fails one step later.
        assertEquals("sorry, interface not found!", answer(handler, wrapper, "NoBridge", "JSLog"));
        assertEquals("sorry, interface method not found!", answer(handler, wrapper, "ApiBridge", "nothing"));
    }

    /** The page's call, queued then returned as the bridge script does, and the app's answer to it. */
    private static String answer(WanjuJSBProtocolHandler handler, WebViewWrapper wrapper, String bridge, String method) throws Exception {
        handler.invoke(wrapper.getWebView(), "iwanjujsb://queue/");
        // The queue URL carries no calls itself; the handler answers it by evaluating the script
        // that asks the page to return its queue.
        assertEquals("WanjuJSBridge._fetchQueue();", shadowOf(wrapper.getWebView()).getLastEvaluatedJavascript());
        JSONObject call = new JSONObject().put("interfaceName", bridge).put("methodName", method).put("callbackId", "cb_1");
        // The JSON array of one call, with callback id cb_1, is appended as it stands after the
        // return path, as the page would send it.
        handler.invoke(wrapper.getWebView(), "iwanjujsb://return/_fetchQueue/" + new JSONArray().put(call));
        String js = shadowOf(wrapper.getWebView()).getLastEvaluatedJavascript();
        // The answer is evaluated as a call of the form f({...}); cutting from after the first '('
        // to two characters before the end drops ");" and leaves the JSON object.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.length() - 2)).getString("responseData");
    }
}
