/*
 * Parses the JSON reply to a mobile-binding request. When resultCode is 0, it hands the content
 * object to the session's prepareTuser, then reports success and broadcasts a USER_LOGIN event.
 * Any other code, an unparseable body or a transport error ends in onFailure on the single
 * callback, with the shared result object carrying the code.
 */
package com.youku.usercenter.passport;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.result.BindMobileResult;

import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.net.HttpRequest.ImageLoadListener;

import org.json.JSONObject;

class BindMobileHandler implements ImageLoadListener {
	final LoginSession service;
	final String passport;
	final BindMobileResult result;
	final ICallback callback;

	BindMobileHandler(LoginSession service, String passport, BindMobileResult result, ICallback callback) {
		this.service = service;
		this.passport = passport;
		this.result = result;
		this.callback = callback;
	}

	@Override
    public void onStart(ImageResponse response) {
    }

	@Override
	public void onResponse(ImageResponse response, byte[] body) {
		try {
			// The body is decoded with the platform default charset; a missing or non-numeric
			// resultCode makes getInt throw, which reaches the catch and calls onFailure without
			// setting any code.
			JSONObject json = new JSONObject(new String(body));
			int errCode = json.getInt("resultCode");
			String errMsg = json.optString("resultMsg");
			JSONObject content = json.optJSONObject("content");

			if (errCode == 0) {
				// The session is prepared before the callback fires, so the caller sees the new
				// user on success; null goes as the second argument and passport as the third.
				service.prepareTuser(content, null, passport);

				result.setResultCode(0);
				callback.onSuccess(result);

				PassportManager.getInstance().notifyEvent(PassportManager.LogoutReason.USER_LOGIN);
			} else {
				result.setResultCode(errCode);
				result.setResultMsg(errMsg);
				callback.onFailure(result);
			}
		} catch (Exception e) {
			LogUtils.logException(e);

			callback.onFailure(result);
		}
	}

	@Override
	public void onError(ImageResponse response) {
		// No server reply exists on this path, so the fixed code -102 is written instead.
		result.setResultCode(-102);
		callback.onFailure(result);
	}
}
