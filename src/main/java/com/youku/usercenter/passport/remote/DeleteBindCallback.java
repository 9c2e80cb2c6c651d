/*
 * Relays a delete-bind request's result to the remote caller through owner.service.notifyCallback,
 * passing the result's code and message on failure.
 */
package com.youku.usercenter.passport.remote;

import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.Result;

class DeleteBindCallback implements ICallback<Result> {
	
	final PassportServiceImpl owner;
	final IPassportCallback callback;
	
	DeleteBindCallback(PassportServiceImpl owner, IPassportCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onFailure(Result result) {
		owner.service.notifyCallback(callback, result.getResultCode(), result.getResultMsg());
	}

	@Override
	public void onSuccess(Result result) {
		// Success always reports code 0, whatever code the result carries, because callers read 0
		// as success.
		owner.service.notifyCallback(callback, 0, result.getResultMsg());
	}

}
