// Stand-in for an SDK that isn't served (slider verification).
package com.alibaba.verificationsdk.ui;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * No verification service can be reached, so a verification reports at once that it did not
 * pass (result 0); it never reports a pass (result 1).
 */
public class VerifyActivity {

    public static void startSimpleVerifyUI(Context context, VerifyType type, IActivityCallback callback) {
        Map<String, String> response = new HashMap<String, String>();
        response.put("errorCode", "-1");
        callback.onResult(0, response);
    }

    public static void finishVerifyUI() {
    }
}
