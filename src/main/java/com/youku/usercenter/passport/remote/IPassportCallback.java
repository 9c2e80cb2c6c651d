/*
 * Binder interface that carries a request's outcome to the caller. Proxy is the caller-side stub:
 * asInterface returns the local object when the binder lives in this process and otherwise wraps
 * it. onResult sends the code and message in one blocking transaction.
 */
package com.youku.usercenter.passport.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The answer to a request made through PassportService: a result code, 0 for success, and a
 * message.
 */
public interface IPassportCallback extends IInterface {

	void onResult(int code, String message) throws RemoteException;

	class Proxy implements IPassportCallback {

		private static final String DESCRIPTOR = "com.youku.usercenter.passport.remote.IPassportCallback";

		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		public static IPassportCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// The descriptor must match the one the receiving side registers; a same-process
			// binder gives back the object itself, so no parceling happens.
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IPassportCallback) {
				return (IPassportCallback) local;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		@Override
		public void onResult(int code, String message) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				// The receiving side must read the token, then the code, then the message, in this
				// order.
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(code);
				data.writeString(message);
				remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
				// Rethrows here any exception the remote side wrote into the reply.
				reply.readException();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}
	}
}
