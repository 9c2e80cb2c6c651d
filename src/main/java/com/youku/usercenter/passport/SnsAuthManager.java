/*
 * Runs third-party authorizations for binding and hands activity results to each one still
 * running. authorize builds a provider for the site, records it in mRunning and starts it with a
 * wrapped callback; access$5100 takes a provider off the list again. createProvider is shared with
 * SnsLoginManager.
 */
package com.youku.usercenter.passport;

import android.app.Activity;
import android.content.Intent;

import com.youku.usercenter.passport.b.SnsLoginProvider;
import com.youku.usercenter.passport.b.TaobaoLoginManager;
import com.youku.usercenter.passport.b.WeiboLoginManager;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.result.SNSAuthResult;

import java.util.ArrayList;

/**
 * Runs third-party authorizations and keeps each until it answers, so activity results reach
 * it.
 */
class SnsAuthManager {

    /**
     * Providers started by authorize and not yet removed; every read and change locks the list
     * itself.
     */
    private final ArrayList<SnsLoginProvider> mRunning = new ArrayList<SnsLoginProvider>();

    static void access$5100(SnsAuthManager manager, SnsLoginProvider provider) {
        synchronized (manager.mRunning) {
            manager.mRunning.remove(provider);
        }
    }

    /**
     * The SDK of a third-party site; null for a site this build has none for.
     */
    static SnsLoginProvider createProvider(String tlsite) {
        // Weibo gets the first app id and the redirect URL from the config, taobao needs neither,
        // and any other site yields null.
        if (SNSLoginData.TLSITE_WEIBO.equals(tlsite)) {
            PassportConfig config = PassportManager.getInstance().getConfig();
            return new WeiboLoginManager(config.mAppIds[0], config.mAppUrl);
        }
        if (SNSLoginData.TLSITE_TAOBAO.equals(tlsite)) {
            return new TaobaoLoginManager();
        }
        return null;
    }

    void authorize(Activity activity, String tlsite, ICallback callback) {
        SnsLoginProvider provider = createProvider(tlsite);
        if (provider == null) {
            // An unsupported site fails at once with an empty result, and nothing is added to the
            // running list.
            callback.onFailure(new SNSAuthResult());
            return;
        }
        synchronized (mRunning) {
            mRunning.add(provider);
        }
        provider.authorize(activity, new AuthCallbackWrapper(this, callback, provider));
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<SnsLoginProvider> running;
        synchronized (mRunning) {
            // The list is copied under the lock and the copy is walked outside it, so the list can
            // change during dispatch without breaking the loop.
            running = new ArrayList<SnsLoginProvider>(mRunning);
        }
        for (SnsLoginProvider provider : running) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }
}
