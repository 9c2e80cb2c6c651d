/*
 * Turns the outcome of an SNS bind-info query into a message for a remote IPassportCallback, sent
 * through the owning service's notifyCallback. On success the bind items become a JSON array
 * string reported with code 0. On failure the result's own code and message are forwarded. Both
 * overrides cast the Result to SNSBindInfos, so any other Result type makes them throw
 * ClassCastException.
 */
package com.youku.usercenter.passport.remote;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.result.SNSBindInfos;

import org.json.JSONArray;
import org.json.JSONObject;

class GetBindInfosCallback implements ICallback {
	
	final PassportServiceImpl owner;
	final IPassportCallback callback;
	
	GetBindInfosCallback(PassportServiceImpl owner, IPassportCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onFailure(Result result) {
		handleFailure((SNSBindInfos) result);
	}

	@Override
	public void onSuccess(Result result) {
		handleSuccess((SNSBindInfos) result);
	}
	
	public void handleSuccess(SNSBindInfos result) {
		// If building the JSON throws, msg stays empty and success with code 0 is still reported.
		String msg = "";
		try {
			JSONArray resultMsg = new JSONArray();
			// A null item list gives the empty array string "[]".
			if (result.mBindInfos != null) {
				for (int i = 0; i < result.mBindInfos.size(); i++) {
					SNSBindInfos.SNSBindItem item = result.mBindInfos.get(i);
					JSONObject jsonItem = new JSONObject();
					jsonItem.put("createTime", item.mCreateTime);
					jsonItem.put("portrait", item.mPortrait);
					jsonItem.put("shareSet", item.mShareSet);
					jsonItem.put("tlsite", item.mTlsite);
					jsonItem.put("ytid", item.mYtid);
					jsonItem.put("tuid", item.mTuid);
					resultMsg.put(jsonItem);
				}
			}
			msg = resultMsg.toString();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		owner.service.notifyCallback(callback, 0, msg);
	}
	
	public void handleFailure(SNSBindInfos result) {
		owner.service.notifyCallback(callback, result.getResultCode(), result.getResultMsg());
	}

}
