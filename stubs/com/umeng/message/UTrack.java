package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the push SDK's message tracking: keeps the clicked and dismissed messages in memory. */
public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }

    private static UTrack instance;

    private final List<UMessage> clicked = new ArrayList<>();
    private final List<UMessage> dismissed = new ArrayList<>();

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack();
        }
        return instance;
    }

    public synchronized void trackMsgClick(UMessage msg) {
        clicked.add(msg);
    }

    public synchronized void trackMsgDismissed(UMessage msg) {
        dismissed.add(msg);
    }
}
