package com.youku.usercenter.passport.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.youku.usercenter.passport.util.LogUtils;

/**
 * Serves the passport to other processes through IPassportService.
 */
public class PassportService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new PassportServiceImpl(this);
	}

	/**
	 * Answers a caller; one that has gone away is only logged.
	 */
	public static void notifyCallback(IPassportCallback callback, int code, String message) {
		try {
			callback.onResult(code, message);
		} catch (RemoteException e) {
			LogUtils.logException(e);
		}
	}
}
