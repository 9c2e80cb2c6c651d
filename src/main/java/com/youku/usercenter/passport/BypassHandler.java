/*
 * Handles the reply to a bypass request in one of two modes fixed by isLogin at construction. In
 * login mode, code 0 prepares the session user from content with passport and extra, sets a fixed
 * success message, reports success and broadcasts a USER_LOGIN event; other codes attach the whole
 * JSON to mBypassResult and fail. Outside login mode every parsed reply, whatever its code, goes
 * to onSuccess with the raw JSON attached, so the caller must read the result code itself.
 */
package com.youku.usercenter.passport;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.result.BypassResult;

import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.net.HttpRequest.ImageLoadListener;

import org.json.JSONObject;

class BypassHandler implements ImageLoadListener {
	final LoginSession service;
	final boolean isLogin;
	final String passport;
	final String extra;
	final BypassResult result;
	final ICallback callback;

	BypassHandler(LoginSession service, boolean isLogin, String passport, String extra, BypassResult result, ICallback callback) {
		this.service = service;
		this.isLogin = isLogin;
		this.passport = passport;
		this.extra = extra;
		this.result = result;
		this.callback = callback;
	}

	@Override
    public void onStart(ImageResponse response) {
    }

	@Override
	public void onResponse(ImageResponse response, byte[] body) {
		try {
			JSONObject json = new JSONObject(new String(body));
			int errCode = json.getInt("resultCode");
			String errMsg = json.optString("resultMsg");
			JSONObject content = json.optJSONObject("content");

			if (isLogin) {
				switch (errCode) {
				case 0:
					service.prepareTuser(content, passport, extra);

					result.setResultCode(0);
					result.setResultMsg("登录成功");
					callback.onSuccess(result);

					PassportManager.getInstance().notifyEvent(PassportManager.LogoutReason.USER_LOGIN);

					break;

				default:
					// The raw reply is kept so the caller can read fields beyond code and message.
					result.mBypassResult = json;
					result.setResultCode(errCode);
					result.setResultMsg(errMsg);
					callback.onFailure(result);

					break;
				}
			} else {
				// Even a nonzero code such as 5 lands in onSuccess here, with 5 stored as the
				// result code.
				result.mBypassResult = json;
				result.setResultCode(errCode);
				result.setResultMsg(errMsg);
				callback.onSuccess(result);
			}
		} catch (Exception e) {
			LogUtils.logException(e);

			callback.onFailure(result);
		}
	}

	@Override
	public void onError(ImageResponse response) {
		// A transport error sets -102 and leaves mBypassResult unset.
		result.setResultCode(-102);
		callback.onFailure(result);
	}
}
