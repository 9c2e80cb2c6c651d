package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the mobile analytics SDK's page-view builder. */
public class MANPageHitBuilder {
    private final Map<String, String> hit = new HashMap<>();

    public MANPageHitBuilder(String pageName) {
        hit.put("page", pageName);
    }

    public MANPageHitBuilder setReferPage(String referPage) {
        hit.put("refer_page", referPage);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(hit);
    }
}
