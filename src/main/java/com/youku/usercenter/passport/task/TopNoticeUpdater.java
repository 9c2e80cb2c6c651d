/*
 * Asks the passport service for the server config and passes a ConfigCallback that holds this
 * updater, both for its context and to call saveTopNotice. saveTopNotice reads the topNotice JSON
 * string from the config. It stores the login and register arrays as strings in LoginHistory,
 * writing an empty string for any array that is absent.
 */
package com.youku.usercenter.passport.task;

import android.content.Context;

import com.youku.usercenter.passport.LoginHistory;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopNoticeUpdater implements Runnable {
	Context context;
	
	
	public TopNoticeUpdater(Context context) {
		super();
		this.context = context;
	}


	@Override
	public void run() {
		PassportManager.getInstance().getService().fetchConfig(new ConfigCallback(this));
	}

	final void saveTopNotice(JSONObject configData) {
		
		if(configData==null) {
			return;
		}
		
		try {
			String topNoticeString=configData.optString("topNotice");
			// When topNotice is missing, optString yields an empty string and this constructor
			// throws. The exception is caught and logged, and the previously saved notices are
			// left unchanged.
			JSONObject jsonObject=new JSONObject(topNoticeString);
			JSONArray loginArray=jsonObject.optJSONArray("login");
			JSONArray registerArray=jsonObject.optJSONArray("register");
			if(loginArray==null) {
				LoginHistory.getInstance(context).saveLoginTopNotice("");
			}
			else {
				LoginHistory.getInstance(context).saveLoginTopNotice(loginArray.toString());
			}
			
			if(registerArray==null) {
				LoginHistory.getInstance(context).saveRegisterTopNotice("");
			}
			else {
				LoginHistory.getInstance(context).saveRegisterTopNotice(registerArray.toString());
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}
}
