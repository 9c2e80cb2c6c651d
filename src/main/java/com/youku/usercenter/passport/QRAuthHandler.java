/*
 * Reads resultCode and resultMsg from the JSON reply and fills the caller's QRAuthResult: 0 yields
 * onSuccess, any other code also gets the message and yields onFailure. It neither touches the
 * session nor broadcasts events, so a zero here does not itself log anyone in. Parse errors and
 * transport errors (-102) report failure.
 */
package com.youku.usercenter.passport;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.result.QRAuthResult;

import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.net.HttpRequest.ImageLoadListener;

import org.json.JSONObject;

class QRAuthHandler implements ImageLoadListener {
	final LoginSession service;
	final QRAuthResult result;
	final ICallback callback;

	QRAuthHandler(LoginSession service, QRAuthResult result, ICallback callback) {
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
				// errCode is 0 in this branch, so this writes the same value the other handlers
				// pass as a literal.
				result.setResultCode(errCode);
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
		// Transport failure is reported with the fixed code -102.
		result.setResultCode(-102);
		callback.onFailure(result);
	}
}
