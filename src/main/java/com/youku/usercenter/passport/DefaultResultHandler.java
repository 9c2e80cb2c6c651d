/*
 * Turns a reply whose only fields read are resultCode and resultMsg into a success or failure
 * callback on a caller-supplied result. Code 0 goes to onSuccess with no message set; any other
 * code copies code and message, then calls onFailure. Parse errors and transport errors (code
 * -102) also end in onFailure.
 */
package com.youku.usercenter.passport;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.result.Result;

import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.net.HttpRequest.ImageLoadListener;

import org.json.JSONObject;

class DefaultResultHandler implements ImageLoadListener {
	final LoginSession service;
	final Result result;
	final ICallback callback;

	DefaultResultHandler(LoginSession service, Result result, ICallback callback) {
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

			if (errCode == 0) {
				result.setResultCode(0);
				callback.onSuccess(result);
			} else {
				result.setResultCode(errCode);
				result.setResultMsg(errMsg);
				callback.onFailure(result);
			}
		} catch (Exception e) {
			// After an exception the result keeps whatever code it held before, because this
			// branch sets none.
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
