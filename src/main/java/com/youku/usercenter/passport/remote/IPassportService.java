/*
 * Declares the cross-process passport interface and its Binder stub, which unpacks incoming
 * transactions and dispatches them to the implementing methods. Each transaction code from 1 to 15
 * maps to one interface method in declaration order. For each code, the stub checks the interface
 * descriptor and reads arguments from the data parcel in a fixed order. It then calls the method
 * and writes an empty exception header, followed by any return value, to the reply. The calling
 * side must write arguments and read replies in exactly this layout.
 */
package com.youku.usercenter.passport.remote;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPassportService extends IInterface {

	/**
	 * Transaction codes follow this declaration order: initPassport is 1 and h5ToNativeLogin2 is
	 * 15; reordering methods here changes nothing in the hand-written switch below.
	 */
	void initPassport(PassportConfigData data) throws RemoteException;

	void validatePassport2(String s, String t) throws RemoteException;

	boolean isLogin2() throws RemoteException;

	String getSToken2() throws RemoteException;

	String getYktk2() throws RemoteException;

	String getCookie2() throws RemoteException;

	void logout2() throws RemoteException;

	UserInfoData getUserInfo2() throws RemoteException;

	void onActivityResult2(int i, int j, Intent intent) throws RemoteException;

	void handleMMAuth2(String s) throws RemoteException;

	void getSNSBindInfos2(IPassportCallback cb) throws RemoteException;

	void addSNSBind(IPassportCallback cb, String s) throws RemoteException;

	void deleteSNSBind(IPassportCallback cb, String s) throws RemoteException;

	boolean shouldOverrideUrlLoading2(String s) throws RemoteException;

	void h5ToNativeLogin2(IPassportCallback cb) throws RemoteException;

	/**
	 * Server-side base; subclasses supply the methods, and this class turns transaction codes into
	 * calls on them.
	 */
	abstract class Stub extends Binder implements IPassportService {

		public Stub() {
			// Registers this object under the descriptor so local callers get the object itself
			// from queryLocalInterface instead of a proxy.
			this.attachInterface(this,
					"com.youku.usercenter.passport.remote.IPassportService");
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Each case must read arguments in the same order and types the caller wrote them.
			switch (code) {
			// interface transaction: report the descriptor
			case 1598968902: {
				reply.writeString("com.youku.usercenter.passport.remote.IPassportService");
				return true;
			}
			case 1: {
				// Throws SecurityException when the caller's descriptor token differs from this
				// interface's.
				data.enforceInterface("com.youku.usercenter.passport.remote.IPassportService");
				// A leading int flag marks presence: 0 means the config was null, otherwise the
				// parcelled object follows.
				PassportConfigData _arg0 = data.readInt() != 0 ? PassportConfigData.CREATOR
						.createFromParcel(data) : null;
				this.initPassport(_arg0);
				// The empty exception header must come first; the client reads it before any
				// result.
				reply.writeNoException();
				return true;
			}
			case 2: {
				data.enforceInterface("com.youku.usercenter.passport.remote.IPassportService");
				this.validatePassport2(data.readString(), data.readString());
				reply.writeNoException();
				return true;
			}
			case 3: {
				data.enforceInterface("com.youku.usercenter.passport.remote.IPassportService");
				boolean _result = this.isLogin2();
				reply.writeNoException();
				// Booleans travel as ints, 1 for true and 0 for false.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case 4: {
				data.enforceInterface("com.youku.usercenter.passport.remote.IPassportService");
				String _result = this.getSToken2();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case 5: {
				data.enforceInterface("com.youku.usercenter.passport.remote.IPassportService");
				String _result = this.getYktk2();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case 6: {
				data.enforceInterface("com.youku.usercenter.passport.remote.IPassportService");
				String _result = this.getCookie2();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case 7: {
				data.enforceInterface("com.youku.usercenter.passport.remote.IPassportService");
				this.logout2();
				reply.writeNoException();
				return true;
			}
			case 8: {
				data.enforceInterface("com.youku.usercenter.passport.remote.IPassportService");
				UserInfoData _result = this.getUserInfo2();
				reply.writeNoException();
				// Same presence-flag layout as the arguments: 1 then the parcelled UserInfoData,
				// or just 0 for null.
				if (_result != null) {
					reply.writeInt(1);
					// Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object as a
					// return value.
					_result.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case 9: {
				data.enforceInterface("com.youku.usercenter.passport.remote.IPassportService");
				// Read order is requestCode, resultCode, then the flagged Intent.
				int _arg0 = data.readInt();
				int _arg1 = data.readInt();
				Intent _arg2;
				if (data.readInt() != 0) {
					_arg2 = Intent.CREATOR.createFromParcel(data);
				} else {
					_arg2 = null;
				}
				this.onActivityResult2(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case 10: {
				data.enforceInterface("com.youku.usercenter.passport.remote.IPassportService");
				this.handleMMAuth2(data.readString());
				reply.writeNoException();
				return true;
			}
			case 11: {
				data.enforceInterface("com.youku.usercenter.passport.remote.IPassportService");
				// The caller's callback arrives as a binder and is wrapped as an IPassportCallback
				// for later replies.
				this.getSNSBindInfos2(IPassportCallback.Proxy.asInterface(data
						.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case 12: {
				data.enforceInterface("com.youku.usercenter.passport.remote.IPassportService");
				// The callback binder precedes the site string, so the caller must write them in
				// that order.
				this.addSNSBind(
						IPassportCallback.Proxy.asInterface(data.readStrongBinder()),
						data.readString());
				reply.writeNoException();
				return true;
			}
			case 13: {
				data.enforceInterface("com.youku.usercenter.passport.remote.IPassportService");
				this.deleteSNSBind(
						IPassportCallback.Proxy.asInterface(data.readStrongBinder()),
						data.readString());
				reply.writeNoException();
				return true;
			}
			case 14: {
				data.enforceInterface("com.youku.usercenter.passport.remote.IPassportService");
				boolean _result = this.shouldOverrideUrlLoading2(data
						.readString());
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case 15: {
				data.enforceInterface("com.youku.usercenter.passport.remote.IPassportService");
				this.h5ToNativeLogin2(IPassportCallback.Proxy.asInterface(data
						.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			}

			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
