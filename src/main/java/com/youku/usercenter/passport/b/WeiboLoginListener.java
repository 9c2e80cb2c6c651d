/*
 * Receives the Weibo SDK's result for WeiboLoginManager.login. When the parsed token is valid, it
 * passes the uid, tokens and expiry to the manager's runLogin, which submits the passport login.
 * An invalid token or an SDK exception reports result code 587. Cancel and a null bundle report
 * nothing.
 */
package com.youku.usercenter.passport.b;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.result.SNSLoginResult;

class WeiboLoginListener implements WeiboAuthListener {
	final WeiboLoginManager outer;
	final Activity activity;
	final SNSLoginCallback callback;
	final String from;

	WeiboLoginListener(WeiboLoginManager o, Activity a,
			SNSLoginCallback c, String f) {
		outer = o;
		activity = a;
		callback = c;
		from = f;
	}

	@Override
	public void onComplete(Bundle values) {
		if (values != null) {
            Oauth2AccessToken oat = Oauth2AccessToken.parseAccessToken(values);
            if (oat.isSessionValid()) {
                // The same expiry time is passed for both the access and the refresh expiry
                // arguments.
                long expires = oat.getExpiresTime();
				outer.runLogin(activity, callback, oat.getUid(),
						oat.getToken(), oat.getRefreshToken(), expires,
						expires, from);
            } else {
            	SNSLoginResult result = new SNSLoginResult();
    			result.setResultCode(587);
    			// Unlike the authorize listener, callback is not null-checked here, so a null
    			// callback throws NullPointerException.
    			callback.onFailure(result);
            }
        }
	}

	@Override
	public void onWeiboException(WeiboException e) {
		SNSLoginResult result = new SNSLoginResult();
		result.setResultCode(587);
		callback.onFailure(result);
	}

	@Override
	public void onCancel() {
	}

}
