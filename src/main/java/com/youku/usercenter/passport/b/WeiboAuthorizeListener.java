/*
 * Receives the Weibo SDK's result for WeiboLoginManager.authorize and reports it as an
 * SNSAuthResult holding the Weibo uid and access token. It does not start a passport login.
 */
package com.youku.usercenter.passport.b;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.SNSAuthResult;

class WeiboAuthorizeListener implements WeiboAuthListener {

	final WeiboLoginManager outer;
	final ICallback callback;

	WeiboAuthorizeListener(WeiboLoginManager o, ICallback c) {
		outer = o;
		callback = c;
	}

	public void onComplete(Bundle values) {
		if (values != null) {
			Oauth2AccessToken oat = Oauth2AccessToken
					.parseAccessToken(values);
			SNSAuthResult result = new SNSAuthResult();
			// An invalid session fails with an empty result. A null bundle and a cancel report
			// nothing, so the caller gets no callback in those cases.
			if (oat.isSessionValid()) {
				result.mTuid = oat.getUid();
				result.mAccessToken = oat.getToken();
				if (callback != null) {
					callback.onSuccess(result);
				}
			} else if (callback != null) {
				callback.onFailure(result);
			}
		}
	}

	public void onWeiboException(WeiboException e) {
		if (callback != null) {
			callback.onFailure(new SNSAuthResult());
		}
	}

	public void onCancel() {
	}

}
