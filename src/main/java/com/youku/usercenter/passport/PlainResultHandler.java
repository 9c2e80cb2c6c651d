/*
 * Maps a reply to the caller's callback using only resultCode and resultMsg, with the same logic
 * as DefaultResultHandler: 0 means onSuccess, anything else copies code and message and calls
 * onFailure. Parse and transport errors also fail.
 */
package com.youku.usercenter.passport;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.result.Result;

import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.net.HttpRequest.ImageLoadListener;

import org.json.JSONObject;

class PlainResultHandler implements ImageLoadListener {
	final LoginSession service;
	final Result result;
	final ICallback callback;

	PlainResultHandler(LoginSession service, Result result, ICallback callback) {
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
			// getInt throws if resultCode is absent or not numeric, which routes to the catch and
			// onFailure.
			int errCode = json.getInt("resultCode");
			String errMsg = json.optString("resultMsg");

			if (errCode == 0) {
				result.setResultCode(0);
				callback.onSuccess(result);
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
		// Transport failure sets -102 and leaves any earlier message untouched.
		result.setResultCode(-102);
		callback.onFailure(result);
	}
}
