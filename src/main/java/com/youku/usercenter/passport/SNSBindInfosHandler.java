/*
 * Fills an SNSBindInfos with one entry per element of content.userParts when resultCode is 0, then
 * reports success. A reply missing content or userParts still counts as success with no items
 * added. Nonzero codes copy code and message and report failure. This handler only appends to
 * infos.mBindInfos and never clears it.
 */
package com.youku.usercenter.passport;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.result.SNSBindInfos;

import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.net.HttpRequest.ImageLoadListener;

import org.json.JSONArray;
import org.json.JSONObject;

class SNSBindInfosHandler implements ImageLoadListener {
	final LoginSession service;
	final SNSBindInfos infos;
	final ICallback callback;

	SNSBindInfosHandler(LoginSession service, SNSBindInfos infos, ICallback callback) {
		this.service = service;
		this.infos = infos;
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
				JSONObject content = json.optJSONObject("content");
				if (content != null) {
					JSONArray array = content.optJSONArray("userParts");
					if (array != null) {
						for (int i = 0; i < array.length(); i++) {
							// getJSONObject throws if an element is not an object; items added
							// before it stay in the list, and the catch reports onFailure.
							JSONObject obj = array.getJSONObject(i);

							SNSBindInfos.SNSBindItem item = new SNSBindInfos.SNSBindItem();
							// The opt getters fill absent fields with 0 or an empty string rather
							// than failing, so a partial element still yields an item.
							item.mCreateTime = obj.optLong("createTime");
							item.mPortrait = obj.optString("portrait");
							item.mShareSet = obj.optInt("shareSet");
							item.mTlsite = obj.optString("tlsite");
							item.mYtid = obj.optString("ytid");
							item.mTuid = obj.optString("tuid");

							infos.mBindInfos.add(item);
						}
					}
				}

				infos.setResultCode(0);
				callback.onSuccess(infos);
			} else {
				infos.setResultCode(errCode);
				infos.setResultMsg(errMsg);
				callback.onFailure(infos);
			}
		} catch (Exception e) {
			LogUtils.logException(e);

			callback.onFailure(infos);
		}
	}

	@Override
	public void onError(ImageResponse response) {
		infos.setResultCode(-102);
		callback.onFailure(infos);
	}
}
