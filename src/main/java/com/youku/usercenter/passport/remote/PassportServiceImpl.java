/*
 * Serves the passport Binder interface by forwarding each remote call to the PassportManager
 * singleton. initPassport builds a PassportConfig from the parcelled config data. Getters return
 * manager values directly, and getUserInfo2 copies the user fields into a parcelable UserInfoData.
 * Asynchronous SNS operations wrap the remote callback in local callback objects, which hold this
 * instance and report back through its service's notifyCallback.
 */
package com.youku.usercenter.passport.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.youku.usercenter.passport.Domain;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.util.LogUtils;
import com.youku.usercenter.passport.result.UserInfo;

import java.util.HashMap;

class PassportServiceImpl extends IPassportService.Stub {

	/**
	 * Shared with the callback wrappers, which reach notifyCallback through owner.service.
	 */
	final PassportService service;

	PassportServiceImpl(PassportService service) {
		
		super();
		
		this.service = service;
	}

	@Override
	public void initPassport(PassportConfigData data) throws RemoteException {
		
		// data must be non-null; case 1 of the stub passes null when the caller sent presence flag
		// 0, which would throw here.
		HashMap<String, String> statistics = new HashMap<String, String>();
		statistics.put("appStore", data.appStore);
		statistics.put("guid", data.guid);

		// Only the exact theme "tudou" selects the Tudou theme; any other value, null included,
		// gives Youku. The debug flag also picks the trunk domain instead of the online one.
		PassportConfig config = new PassportConfig.Builder(service)
				.setProductLineInfo(data.productLineId, data.productLineCode)
				.setSNSLoginSupport(data.snsLoginFirst, data.snsLoginSecond, data.snsLoginThird, data.snsLoginFourth, data.snsLoginFifth)
				.setAppIdsAndUrl(data.appIdFirst, data.appIdSecond, data.appIdThird, data.appIdFourth, data.appUrl)
				.setDebug(data.debug)
				.setStatistics(statistics)
				.setTheme(TextUtils.equals(data.theme, "tudou") ? PassportConfig.PassportTheme.THEME_TUDOU : PassportConfig.PassportTheme.THEME_YOUKU)
				.setDomain(data.debug?Domain.DOMAIN_TRUNK:Domain.DOMAIN_ONLINE)
				.build();
		// Other manager calls in this class assume this initialisation has already run.
		PassportManager.getInstance().init(config);
	}

	@Override
	public void validatePassport2(String requestUrl, String requestBody) throws RemoteException {
		PassportManager.getInstance().validatePassport(requestUrl, requestBody);
	}

	@Override
	public boolean isLogin2() throws RemoteException {
		return PassportManager.getInstance().isLogin();
	}

	@Override
	public String getSToken2() throws RemoteException {
		return PassportManager.getInstance().getSToken();
	}

	@Override
	public String getYktk2() throws RemoteException {
		return PassportManager.getInstance().getYktk();
	}
	
	@Override
	public String getCookie2() throws RemoteException {
		return PassportManager.getInstance().getCookie();
	}
	
	@Override
	public void logout2() throws RemoteException {
		PassportManager.getInstance().logout();
	}

	@Override
	public UserInfoData getUserInfo2() throws RemoteException {
		UserInfo info = PassportManager.getInstance().getUserInfo();
		// Only these nine fields cross the process boundary; other UserInfo fields are not copied.
		UserInfoData data = new UserInfoData();
		data.userName = info.mUserName;
		data.uid = info.mUid;
		data.youkuUid = info.mYoukuUid;
		data.yid = info.mYid;
		data.nickName = info.mNickName;
		data.email = info.mEmail;
		data.region = info.mRegion;
		data.mobile = info.mMobile;
		data.avatarUrl = info.mAvatarUrl;
		return data;
	}

	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data)
			throws RemoteException {
		PassportManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handleMMAuth2(String s) throws RemoteException {
		PassportManager.getInstance().handleMMAuth(s);
	}

	@Override
	public void getSNSBindInfos2(IPassportCallback callback) throws RemoteException {
		PassportManager.getInstance().getSNSBindInfos(new GetBindInfosCallback(this, callback));
	}
	
	@Override
	public void addSNSBind(IPassportCallback callback, String snsSite)
			throws RemoteException {
		
		// Binding needs a current Activity; without one the request is only logged and the remote
		// callback is never notified.
		Activity activity = PassportManager.getInstance().getCurrentActivity();
		if (activity != null) {
			PassportManager.getInstance().SNSAddBind(activity, new AddBindCallback(this, callback), snsSite);
		} else {
			LogUtils.log("SNSAddBind Activity is null!");
		}
	}

	@Override
	public void deleteSNSBind(IPassportCallback callback, String snsSite)
			throws RemoteException {
		// Unlike adding a bind, deletion needs no Activity and always reaches the manager.
		PassportManager.getInstance().SNSDeleteBind(new DeleteBindCallback(this, callback), snsSite);
	}

	@Override
	public boolean shouldOverrideUrlLoading2(String url) throws RemoteException {
		// The first argument is always null here, so the manager receives only the URL.
		return PassportManager.getInstance().shouldOverrideUrlLoading(null, url);
	}

	@Override
	public void h5ToNativeLogin2(IPassportCallback callback)
			throws RemoteException {
		// The remote callback goes straight to the manager instead of being wrapped as the bind
		// operations do.
		PassportManager.getInstance().h5ToNativeLogin(callback);
	}
}
