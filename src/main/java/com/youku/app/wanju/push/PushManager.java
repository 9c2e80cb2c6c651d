/*
 * Lazily created singleton that wraps the Umeng PushAgent. initPush must run first, because
 * disable and both alias methods do nothing while the agent is null. The first initPush configures
 * and registers the agent, and once a device token arrives it binds the logged-in user's id as an
 * alias. Later initPush calls only re-enable push. Adding and removing an alias use the same alias
 * type string, so the two must stay in step.
 */
package com.youku.app.wanju.push;

import android.app.Application;

import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.base.util.Logger;

public class PushManager {
    private static final String TAG="PushManager";

    private static PushManager pushManager;

    private PushAgent mPushAgent;

    /**
     * The instance is created on the first call and then kept in a static field, so every caller
     * shares one agent reference.
     */
    public static PushManager getInstance() {
        if (pushManager == null) {
            pushManager = new PushManager();
        }
        return pushManager;
    }

    private PushManager(){};


    public void disable(){
        if(mPushAgent!=null){
            mPushAgent.disable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                    Logger.d(TAG, "push disable success ");
                }
                @Override
                public void onFailure(String s, String s1) {
                    Logger.d(TAG, "push disable failed: " + s + " " + s1);
                }
            });
        }
    }

    public void initPush(Application context) {
        // An existing agent means setup already ran, so only enable is called; the handlers and
        // registration are not set up again.
        if (mPushAgent != null) {
            mPushAgent.enable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                    Logger.d(TAG, "enable push onSuccess ");
                }

                @Override
                public void onFailure(String s, String s1) {
                    Logger.d(TAG, "enable push onFailure: " + s + " s2: " + s1);
                }
            });
        } else {
            //初始化SDK
            mPushAgent = PushAgent.getInstance(context);

            mPushAgent.setDebugMode(false);

            mPushAgent.setNotificationPlaySound(0);

            mPushAgent.setMessageHandler(new PushMessageHandler());

            // Registration reports back asynchronously. The alias is bound in onSuccess only if a
            // user is logged in at that moment, so a user who logs in afterwards gets no alias
            // from this callback.
            mPushAgent.register(new IUmengRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    Logger.d(TAG, "push device token: " + deviceToken);
                    if (LoginManager.getInstance().isLogin()) {
                        PushManager.this.registerPushAlias(LoginManager.getInstance().getUserId());
                    }
                }

                @Override
                public void onFailure(String s, String s1) {
                    Logger.d(TAG, "push register failed: " + s + " " + s1);
                }
            });
            mPushAgent.setNotificationClickHandler(new CustomNotificationHandler());
        }
    }

    public void unregisterAlias(String alias) {
        if(mPushAgent!=null){
            // Uses the same alias type as registerPushAlias; a different type would target a
            // different alias and leave the registered one in place.
            mPushAgent.removeAlias(alias, "kUMessageAliasTypeYouKu", new UTrack.ICallBack(){

                @Override
                public void onMessage(boolean b, String s) {
                    Logger.w(TAG,"unregisterAlias.isSuccess: "+b+" message: "+s);
                }
            });
        }
    }

    public void registerPushAlias(String alias){
        if(mPushAgent!=null){
            mPushAgent.addAlias(alias, "kUMessageAliasTypeYouKu", new UTrack.ICallBack(){

                @Override
                public void onMessage(boolean b, String s) {
                    Logger.w(TAG,"registerPushAlias.isSuccess: "+b+" message: "+s);
                }
            });
        }
    }

}
