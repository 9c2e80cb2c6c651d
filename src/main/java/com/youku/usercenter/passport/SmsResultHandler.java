/*
 * Handles a reply carrying an SMSResult. It first checks the reply for captcha fields: if content
 * has captchaKey, it decodes them into the result and calls onCaptchaRequired, whatever the
 * resultCode. Then resultCode decides a second step: 0 calls onSuccess, 309, 510, 511 and 549 add
 * nothing more, and any other code calls onFailure with the message. A reply with a captcha and a
 * code outside those four therefore reaches the callback twice.
 */
package com.youku.usercenter.passport;

import android.util.Base64;

import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.result.SMSResult;

import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.net.HttpRequest.ImageLoadListener;

import org.json.JSONObject;

class SmsResultHandler implements ImageLoadListener {
	final LoginSession service;
	final SMSResult result;
	final CaptchaCallback callback;

	SmsResultHandler(LoginSession service, SMSResult result, CaptchaCallback callback) {
		this.service = service;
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
			// This check runs before the code is examined, so code 0 with a captchaKey fires
			// onCaptchaRequired and then onSuccess, in that order.
			if (content != null && content.has("captchaKey")) {
				result.mCaptchaKey = content.getString("captchaKey");
				// A missing captchaData makes getString throw after mCaptchaKey is set, and the
				// catch reports failure.
				result.mCaptchaData = Base64.decode(content.getString("captchaData"), Base64.DEFAULT);
				result.mCaptchaExpireTime = content.optLong("captchaExpireTime");

				result.setResultCode(errCode);
				callback.onCaptchaRequired(result);
			}

			// Example: code 309 without captchaKey skips the block above and lands in the empty
			// branch below, so no callback fires for that reply.
			if (errCode == 0) {
				result.setResultCode(0);
				callback.onSuccess(result);
			} else if (errCode == 309 || errCode == 549 || errCode == 511 || errCode == 510) {
				// 由onCaptchaRequired回调处理图像验证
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
		result.setResultCode(-102);
		callback.onFailure(result);
	}
}
