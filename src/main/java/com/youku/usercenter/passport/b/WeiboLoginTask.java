/*
 * Background task that puts a Weibo uid, access and refresh tokens and their expiry times into
 * SNSLoginData, then submits it through PassportManager.SNSLogin with the caller's callback.
 * WeiboLoginManager.runLogin creates it with a null ConfigTask context. doInBackground forwards to
 * doLogin, which adds the Weibo site marker and the device UMID and Wua read from ctx.
 */
package com.youku.usercenter.passport.b;

import android.content.Context;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.task.ConfigTask;
import com.youku.usercenter.passport.util.DeviceInfo2;

class WeiboLoginTask extends ConfigTask {

	final WeiboLoginManager outer;
	final String userId;
	final String accessToken;
	final String refreshToken;
	final long accessTokenExpireTime;
	/**
	 * Holds the refresh-token expiry; WeiboLoginListener passes the access-token expiry here as
	 * well.
	 */
	final long refreshTimeExpireTime;
	final String from;
	final Context context;
	final SNSLoginCallback callback;
	
	WeiboLoginTask(WeiboLoginManager o, Context online, String uid,
			String access, String refresh, long accessExp, long refreshExp,
			String f, Context ctx, SNSLoginCallback c) {
		super(online);
		outer = o;
		userId = uid;
		accessToken = access;
		refreshToken = refresh;
		accessTokenExpireTime = accessExp;
		refreshTimeExpireTime = refreshExp;
		from = f;
		context = ctx;
		callback = c;
	}

	protected String doLogin(String... params) {
		SNSLoginData data = new SNSLoginData();
		data.mTlsite = SNSLoginData.TLSITE_WEIBO;
		data.mUserId = userId;
		data.mAccessToken = accessToken;
		data.mRefreshToken = refreshToken;
		data.mAccessTokenExpireTime = accessTokenExpireTime;
		data.mRefreshTimeExpireTime = refreshTimeExpireTime;
		data.mFrom = from;
		data.mUMID = DeviceInfo2.getUmid(context);
		data.mWua = DeviceInfo2.getWua(context);
		// The task result is null; the outcome reaches the caller only through the callback.
		PassportManager.getInstance().SNSLogin(callback, data);
		return null;
	}

	@Override
	protected String doInBackground(String... params) {
		return doLogin((String[]) params);
	}

}
