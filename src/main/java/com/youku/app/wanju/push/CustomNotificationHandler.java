package com.youku.app.wanju.push;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.youku.app.wanju.activity.HomePageActivity;
import com.youku.base.util.StringUtil;

/**
 * A tap on a notification that carries a "jump_url" extra opens the home page on that address;
 * any other tap just opens the app.
 */
public class CustomNotificationHandler extends UmengNotificationClickHandler {

    @Override
    public void handleMessage(Context context, UMessage msg) {
        String jumpUrl = msg.extra != null ? msg.extra.get("jump_url") : null;
        if (StringUtil.isNull(jumpUrl)) {
            super.handleMessage(context, msg);
        } else {
            HomePageActivity.launch(context, jumpUrl);
        }
    }
}
