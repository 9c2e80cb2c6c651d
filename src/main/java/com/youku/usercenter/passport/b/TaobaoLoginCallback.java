/*
 * Bridges the Alibc login SDK back into the passport flow. On success it reads the SDK session,
 * maps its openId to a user id through the request's manager, and starts the passport login with
 * nick, avatar and openSid. On failure it reports the SDK message.
 */
package com.youku.usercenter.passport.b;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.youku.usercenter.passport.result.SNSLoginResult;

class TaobaoLoginCallback implements AlibcLoginCallback {
	final TaobaoLoginRequest request;

	TaobaoLoginCallback(TaobaoLoginRequest r) {
		this.request = r;
	}

	@Override
	public void onSuccess() {
		Session session = AlibcLogin.getInstance().getSession();
		String uid = String.valueOf(request.manager.getUserId(
				request.context, session.openId));
		request.manager.startLogin(request.context, request.callback,
				session.nick, session.avatarUrl, uid, session.openSid,
				request.from);
	}

	@Override
	public void onFailure(int code, String msg) {
		// The failure result carries only the SDK message; the numeric code is not passed on.
		SNSLoginResult result = new SNSLoginResult();
		result.setResultMsg(msg);
		request.callback.onFailure(result);
	}

}
