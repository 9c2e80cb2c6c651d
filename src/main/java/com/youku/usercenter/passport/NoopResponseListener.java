/*
 * A listener whose three callbacks do nothing, for requests whose reply needs no handling; the
 * session passed in is only held in a field.
 */
package com.youku.usercenter.passport;

import com.youku.usercenter.passport.net.ImageResponse;
import com.youku.usercenter.passport.net.HttpRequest.ImageLoadListener;

class NoopResponseListener implements ImageLoadListener {
	final LoginSession service;

	NoopResponseListener(LoginSession service) {
		this.service = service;
    }

	@Override
    public void onStart(ImageResponse response) {
    }

	@Override
	public void onResponse(ImageResponse response, byte[] body) {
	}

	@Override
	public void onError(ImageResponse response) {
	}
}
