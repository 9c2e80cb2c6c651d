// Stand-in for an SDK that isn't served (slider verification).
package com.alibaba.verificationsdk.ui;

import java.util.Map;

public interface IActivityCallback {

    void onNotifyBackPressed();

    void onResult(int result, Map<String, String> response);
}
