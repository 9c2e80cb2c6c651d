/*
 * Interprets the reply to a registration request and takes one of four paths on resultCode. Code 0
 * prepares the session user from content with the registration data's passport and the handler's
 * passport, reports success and broadcasts a REGISTER event. Code 314 goes to onSliderRequired;
 * 309, 510, 511 and 549 fill captcha fields for onCaptchaRequired; anything else fails with the
 * server message. Parse errors and transport errors end in onFailure.
 */
package com.youku.usercenter.passport;

import android.util.Base64;

import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.data.RegisterData;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.result.RegisterResult;

import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.net.HttpRequest.ImageLoadListener;

import org.json.JSONObject;

class RegisterHandler implements ImageLoadListener {
	final LoginSession service;
	final RegisterData data;
	final String passport;
	final RegisterResult result;
	final CaptchaCallback callback;

	RegisterHandler(LoginSession service, RegisterData data, String passport, RegisterResult result, CaptchaCallback callback) {
		this.service = service;
		this.data = data;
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

			switch (errCode) {
			case 0:
				service.prepareTuser(content, data.mPassport, passport);

				result.setResultCode(0);
				callback.onSuccess(result);

				PassportManager.getInstance().notifyEvent(PassportManager.LogoutReason.REGISTER);

				break;

			case 314:
				result.setResultCode(errCode);
				// Only the code is set here; the message is left as it was.
				callback.onSliderRequired(result);
				break;

			case 511:
			case 510:
			case 309:
			case 549:
				// When one of these codes arrives without content or without captchaKey, no
				// callback is made for this reply.
				if (content != null && content.has("captchaKey")) {
					result.mCaptchaKey = content.getString("captchaKey");
					// captchaData is Base64 text decoded to raw bytes; if it is missing, getString
					// throws after mCaptchaKey is already set, and the catch reports onFailure.
					result.mCaptchaData = Base64.decode(content.getString("captchaData"), Base64.DEFAULT);
					// optLong yields 0 when captchaExpireTime is absent.
					result.mCaptchaExpireTime = content.optLong("captchaExpireTime");

					result.setResultCode(errCode);
					callback.onCaptchaRequired(result);
				}

				break;

			default:
				result.setResultCode(errCode);
				result.setResultMsg(errMsg);
				callback.onFailure(result);

				break;
			}
		} catch (Exception e) {
			LogUtils.logException(e);

			callback.onFailure(result);
		}
	}

	@Override
	public void onError(ImageResponse response) {
		result.setResultCode(-102);
		callback.onFailure(result);
	}
}
