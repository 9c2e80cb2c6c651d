/*
 * Background task that puts Taobao session details into SNSLoginData and submits them through
 * PassportManager.SNSLogin with the caller's callback. All values are fixed at construction.
 * doInBackground only forwards to doLogin, which adds the Taobao site marker and the device UMID
 * and Wua.
 */
package com.youku.usercenter.passport.b;

import android.content.Context;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.task.ConfigTask;
import com.youku.usercenter.passport.util.DeviceInfo2;

class TaobaoLoginTask extends ConfigTask {

	final TaobaoLoginManager manager;
	final String nickName;
	final String portrait;
	final String userId;
	final String openSid;
	final String from;
	final Context context;
	final SNSLoginCallback callback;

	TaobaoLoginTask(TaobaoLoginManager m, Context online, String nick,
			String head, String uid, String sid, String f, Context ctx,
			SNSLoginCallback c) {
		// The first Context goes to ConfigTask, while ctx is the one used to read the device
		// identifiers.
		super(online);
		manager = m;
		nickName = nick;
		portrait = head;
		userId = uid;
		openSid = sid;
		from = f;
		context = ctx;
		callback = c;
	}

	protected String doLogin(String... params) {
		SNSLoginData data = new SNSLoginData();
		data.mTlsite = SNSLoginData.TLSITE_TAOBAO;
		data.mNickName = nickName;
		data.mPortrait = portrait;
		data.mUserId = userId;
		data.mOpenSid = openSid;
		data.mFrom = from;
		data.mUMID = DeviceInfo2.getUmid(context);
		data.mWua = DeviceInfo2.getWua(context);
		// The login outcome reaches the caller through the callback, not through this null task
		// result.
		PassportManager.getInstance().SNSLogin(callback, data);
		return null;
	}

	@Override
	protected String doInBackground(String... params) {
		return doLogin((String[]) params);
	}

}
