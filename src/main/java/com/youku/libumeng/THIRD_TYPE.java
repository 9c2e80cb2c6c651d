package com.youku.libumeng;

import com.umeng.socialize.UMShareAPI;

public enum THIRD_TYPE {
    QQ(UMShareAPI.Platform.QQ),
    QZONE(UMShareAPI.Platform.QZONE),
    WEIXIN(UMShareAPI.Platform.WEIXIN),
    WEIXIN_CIRCLE(UMShareAPI.Platform.WEIXIN_CIRCLE),
    WEIBO(UMShareAPI.Platform.SINA),
    // signed in through the app's own login page, not through a platform app
    YOUKU(null);

    public final UMShareAPI.Platform platform;

    THIRD_TYPE(UMShareAPI.Platform platform) {
        this.platform = platform;
    }
}
