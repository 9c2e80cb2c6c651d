/*
 * Processes a login reply and fans the outcome out to a primary callback and an optional secondary
 * one. Before parsing, it feeds the response's Date header to PassportManager as the server time.
 * Code 0 stores risk fields, prepares the session user and broadcasts a USER_LOGIN event. 740
 * collects phone details for onVerifyRequired, 316 to 319 pass a risk URL to onRiskIntercept, and
 * 750 gathers a key and phone details for onBindRequired. Other codes, parse errors and transport
 * errors fail; the secondary callback mirrors every outcome except 740.
 */
package com.youku.usercenter.passport;

import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.result.SNSLoginResult;

import java.util.Date;

import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.net.HttpRequest.ImageLoadListener;

import org.json.JSONObject;

class SNSLoginHandler implements ImageLoadListener {
	final LoginSession service;
	final SNSLoginResult result;
	final String passport;
	final SNSLoginCallback callback;
	final SNSLoginCallback secondaryCallback;

	SNSLoginHandler(LoginSession service, SNSLoginResult result, String passport, SNSLoginCallback callback, SNSLoginCallback secondaryCallback) {
		this.service = service;
		this.result = result;
		this.passport = passport;
		this.callback = callback;
		this.secondaryCallback = secondaryCallback;
    }

	@Override
    public void onStart(ImageResponse response) {
    }

	@Override
	public void onResponse(ImageResponse response, byte[] body) {
		try {
			// Sync with the server time from the response's Date header
			try {
				// The inner try means a missing or unparseable Date header only gets logged and
				// the body is still handled; a null header makes new Date throw into that inner
				// catch.
				String date = response.getConnection().getHeaderField("Date");
				Date timestamp = new Date(date);
				PassportManager.getInstance().updateServerTime(timestamp.getTime());
			} catch (Exception e) {
				LogUtils.logException(e);
			}

			JSONObject json = new JSONObject(new String(body));
			int errCode = json.getInt("resultCode");
			String errMsg = json.optString("resultMsg");

			JSONObject content = json.optJSONObject("content");

			switch (errCode) {
			case 0:
				// Every non-default case dereferences content without a null check, so a reply
				// lacking content throws into the outer catch and reports failure.
				result.mRiskErrorCode = content.optInt("riskErrorCode");
				result.mRiskUserInterceptorUrl = content.optString("riskUserInterceptorUrl");

				// The second argument is null and passport goes third, the same pattern as the
				// mobile-binding handler.
				service.prepareTuser(content, null, passport);

				result.setResultCode(0);
				callback.onSuccess(result);

				if (secondaryCallback != null) {
					secondaryCallback.onSuccess(result);
				}

				PassportManager.getInstance().notifyEvent(PassportManager.LogoutReason.USER_LOGIN);

				break;

			// This case sets no result code and skips secondaryCallback; getJSONObject makes
			// profile mandatory here, whereas 750 treats it as optional.
			case 740:
				result.mYtid = content.optString("ytid");
				JSONObject profile1 = content.getJSONObject("profile");
				// noRegionMobile fills mMobile here, while case 750 reads mobile into the same
				// field.
				result.mMobile = profile1.optString("noRegionMobile");
				result.mRegion = profile1.optString("region");
				result.mMaskMobile = profile1.optString("maskMobile");

				callback.onVerifyRequired(result);
				break;

			case 316:
			case 317:
			case 318:
			case 319:
				result.setResultCode(errCode);
				result.mRiskUserInterceptorUrl = content.optString("riskUserInterceptorUrl");
				callback.onRiskIntercept(result);

				if (secondaryCallback != null) {
					secondaryCallback.onRiskIntercept(result);
				}

				break;

			case 750:
				result.mTuserInfoKey = content.optString("tuserInfoKey");
				// An absent profile leaves region and phone fields untouched.
				JSONObject profile = content.optJSONObject("profile");
				if (profile != null) {
					result.mRegion = profile.optString("region");
					result.mMobile = profile.optString("mobile");
					result.mMaskMobile = profile.optString("maskMobile");
				}

				result.setResultCode(errCode);
				callback.onBindRequired(result);

				if (secondaryCallback != null) {
					secondaryCallback.onBindRequired(result);
				}

				break;

			default:
				result.setResultCode(errCode);
				result.setResultMsg(errMsg);
				callback.onFailure(result);

				if (secondaryCallback != null) {
					secondaryCallback.onFailure(result);
				}

				break;
			}
		} catch (Exception e) {
			LogUtils.logException(e);

			// Both callbacks receive the failure with whatever code the result held before the
			// exception.
			callback.onFailure(result);

			if (secondaryCallback != null) {
				secondaryCallback.onFailure(result);
			}
		}
	}

	@Override
	public void onError(ImageResponse response) {
		// Transport errors set -102 and notify both callbacks.
		result.setResultCode(-102);
		callback.onFailure(result);

		if (secondaryCallback != null) {
			secondaryCallback.onFailure(result);
		}
	}
}
