/*
 * Forwards app analytics calls to the MAN analytics service. init stores the service in
 * mManService and must run before any other method, because every other method reaches the
 * analytics object through that field. Button clicks become custom events, and page views become
 * page hits; both are sent through the default tracker.
 */
package com.youku.analytics;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANPageHitBuilder;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;

public class AliAnalyticsImpl implements IAnalytics {
	
	private MANService mManService;
	
	@Override
	public void init(Application context) {
		// Passes no channel and debug off, so the channel step is skipped and debug mode is left
		// untouched.
		init(context,null,false);
	}
	
	@Override
	public void init(Application context, String channel, boolean debug) {
		mManService = MANServiceProvider.getService();
		// This runs after the service is fetched because setDebug dereferences mManService; false
		// does nothing rather than turning debug off.
		setDebug(debug);
		mManService.getMANAnalytics().init(context, context);
		if(channel!=null){
			mManService.getMANAnalytics().setChannel(channel);
		}
	}
	
	@Override
	public void setDebug(boolean debug) {
		if(debug){
			mManService.getMANAnalytics().turnOnDebug();
		}
	}
	
	@Override
	public void setChannel(String channel) {
		mManService.getMANAnalytics().setChannel(channel);
	}
	
	@Override
	public void register(String userNick) {
		mManService.getMANAnalytics().userRegister(userNick);
	}
	
	@Override
	public void login(String userNick,String userId) {
		mManService.getMANAnalytics().updateUserAccount(userNick, userId);
	}
	
	@Override
	public void logout() {
		// Logout is expressed as an account update with an empty nick and an empty id.
		mManService.getMANAnalytics().updateUserAccount("", "");
	}
	
	@Override
	public void sendBtnClick(String page, String key) {
		MANHitBuilders.MANCustomHitBuilder builder = new MANHitBuilders.MANCustomHitBuilder(key);
		if(!TextUtils.isEmpty(page)){
			builder.setEventPage(page);
		}
		mManService.getMANAnalytics().getDefaultTracker().send(builder.build());
	}
	
	@Override
	public void sendBtnClick(String page, String key, String... keyValues) {
		// A null array or an odd count drops the whole event silently, so ("a","1","b") sends
		// nothing.
		if(keyValues!=null&&keyValues.length%2==0){
			MANHitBuilders.MANCustomHitBuilder builder = new MANHitBuilders.MANCustomHitBuilder(key);
			if(!TextUtils.isEmpty(page)){
				builder.setEventPage(page);
			}
			// The index advances twice per pass, so ("a","1","b","2") sets a=1 and then b=2.
			for (int i = 0; i < keyValues.length;) {
				String keyL = keyValues[i++];
				String valueL = keyValues[i++];
				builder.setProperty(keyL, valueL);
			}
			mManService.getMANAnalytics().getDefaultTracker().send(builder.build());
		}
	}
	
	@Override
	public void sendPage(String parent, String current) {
		MANPageHitBuilder build = new MANPageHitBuilder(current);
		// A null or empty parent sends the hit without a referring page.
		if(!TextUtils.isEmpty(parent)){
			build.setReferPage(parent);
		}
		mManService.getMANAnalytics().getDefaultTracker().send(build.build());
	}
	
}
