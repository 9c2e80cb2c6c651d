/*
 * Handles Umeng push messages. A custom payload is parsed as JSON, and when its type is 1 its data
 * object is turned into a RedPointResponse and handed to the shared RedPointPresenter. Any failure
 * while parsing is printed and swallowed. The message is then reported to UTrack on the UI thread
 * either way.
 */
package com.youku.app.wanju.push;

import android.app.Notification;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.api.response.RedPointResponse;
import com.youku.app.wanju.presenter.RedPointPresenter;
import com.youku.base.thread.ThreadManager;
import com.youku.base.util.DeviceUtil;
import com.youku.base.util.Logger;

public class PushMessageHandler extends UmengMessageHandler {

    private static final int MSG_TYPE_REDPOINT = 1;


    @Override
    public Notification getNotification(Context context,
                                        UMessage msg) {
        // Building the notification is left entirely to the default UmengMessageHandler.
        int builderId = msg.builder_id;
        return super.getNotification(context, msg);
    }

    @Override
    public void dealWithCustomMessage(final Context context, final UMessage msg) {
        try {
            Logger.w("customer push message: "+ DeviceUtil.getCurrentProcessName(context)+" content: "+JSONObject.toJSON(msg));

            // msg.custom must be a JSON object with an int "type". A missing type makes getInteger
            // return null, and unboxing that null throws; the catch below absorbs it.
            JSONObject jsonObject=JSONObject.parseObject(msg.custom);
            int type=jsonObject.getInteger("type");

            switch (type){
                case MSG_TYPE_REDPOINT:
                    // The "data" object is serialized back to text and read with Gson, so
                    // RedPointResponse fields are mapped by Gson's rules.
                    String redJson=jsonObject.getJSONObject("data").toJSONString();
                    RedPointResponse redPointResponse = new Gson().fromJson(redJson, RedPointResponse.class);
                    RedPointPresenter.getInstance(YoukuApplication.getInstance().getDiskLruCacheManager()).setRedPointResponse(redPointResponse);
                    break;

                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Runs even when parsing failed. Because the flag is set to true just before it is tested,
        // the message is tracked as a click.
        ThreadManager.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                boolean isClickOrDismissed = true;
                if(isClickOrDismissed) {
                    //自定义消息的点击统计
                    UTrack.getInstance(context.getApplicationContext()).trackMsgClick(msg);
                } else {
                    //自定义消息的忽略统计
                    UTrack.getInstance(context.getApplicationContext()).trackMsgDismissed(msg);
                }
            }
        });
    }

}
