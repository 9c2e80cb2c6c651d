/*
 * Weibo implementation of SnsLoginProvider. authorize and login each build a fresh SsoHandler from
 * the stored app key and redirect URL, then start SSO with a listener. WeiboAuthorizeListener only
 * returns the token. WeiboLoginListener goes on through runLogin and WeiboLoginTask to a passport
 * login. The host activity must forward its onActivityResult here so the handler can deliver the
 * SSO result.
 */
package com.youku.usercenter.passport.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.result.SNSAuthResult;
import com.youku.usercenter.passport.result.SNSLoginResult;

/**
 *  微博登录
 */
public class WeiboLoginManager implements SnsLoginProvider {


	private String appKey;
	private String redirectUrl;
	/**
	 * 微博授权类。
	 */
	private SsoHandler ssoHandler;

	public WeiboLoginManager(String appKey, String redirectUrl) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
	}

	/**
	 * Creates WeiboLoginTask with a null ConfigTask context; the caller's context is used only to
	 * read device identifiers inside the task.
	 */
	final void runLogin(Context online, SNSLoginCallback<SNSLoginResult> c,
			String uid, String access, String refresh, long accessExp,
			long refreshExp, String from) {
		new WeiboLoginTask(this, null, uid, access, refresh, accessExp,
				refreshExp, from, online, c).executeTask();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// SSO 授权回调
		if (ssoHandler != null) {
			// Does nothing before the first authorize or login call, and only the handler created
			// by the most recent call receives results.
			ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}

	}

	@Override
	public void authorize(Activity activity, ICallback<SNSAuthResult> c) {
		AuthInfo authInfo = new AuthInfo(activity, appKey, redirectUrl, "");
		ssoHandler = new SsoHandler(activity, authInfo);

		ssoHandler.authorize(new WeiboAuthorizeListener(this, c));
	}

	@Override
	public void login(Activity activity, String from, SNSLoginCallback<SNSLoginResult> c) {
		AuthInfo authInfo = new AuthInfo(activity, appKey, redirectUrl, "");
		ssoHandler = new SsoHandler(activity, authInfo);

		ssoHandler.authorize(new WeiboLoginListener(this, activity, c, from));
	}

}
