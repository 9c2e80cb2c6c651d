/*
 * Completes a login from a device-verification reply. Code 0 prepares the session user from
 * content with deviceData's passport and the stored passport, reports success and broadcasts a
 * USER_LOGIN event. Nonzero codes carry code and message into onFailure; parse errors and
 * transport errors (-102) also fail.
 */
package com.youku.usercenter.passport;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.data.VerifyDeviceData;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.result.LoginResult;

import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.net.HttpRequest.ImageLoadListener;

import org.json.JSONObject;

class VerifyDeviceLoginHandler implements ImageLoadListener {
	final LoginSession service;
	final VerifyDeviceData deviceData;
	final String passport;
	final LoginResult result;
	final ICallback callback;

	VerifyDeviceLoginHandler(LoginSession service, VerifyDeviceData deviceData, String passport, LoginResult result, ICallback callback) {
		this.service = service;
		this.deviceData = deviceData;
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
			JSONObject json = new JSONObject(new String(body));
			int errCode = json.getInt("resultCode");
			String errMsg = json.optString("resultMsg");
			JSONObject content = json.optJSONObject("content");

			if (errCode == 0) {
				// A null deviceData throws here before any session change, and the catch reports
				// failure; content goes to prepareTuser as is, even when the reply lacks it.
				service.prepareTuser(content, deviceData.mPassport, passport);

				result.setResultCode(0);
				callback.onSuccess(result);

				// The event follows the callback, so event listeners run after the caller has
				// already seen success.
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
		// Transport errors are reported with the fixed code -102.
		result.setResultCode(-102);
		callback.onFailure(result);
	}
}
