/*
 * Applies the server configuration fetched by TopNoticeUpdater. It hashes the raw config bytes and
 * compares the hash with the sign saved last time, and stops if they match. On a change it parses
 * the JSON, replaces the in-memory PassportConfig URL lists, and persists the URLs, token refresh
 * interval, trust domains and top notices through LoginHistory. It then stores the new sign and
 * may trigger a token exchange. Failure results are ignored.
 */
package com.youku.usercenter.passport.task;

import android.text.TextUtils;

import com.youku.usercenter.passport.LoginHistory;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.callback.ICallback;
import com.youku.usercenter.passport.result.ConfigResult;
import com.youku.usercenter.passport.result.Result;
import com.youku.usercenter.passport.util.HashUtils;
import com.youku.usercenter.passport.util.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class ConfigCallback implements ICallback {
	final TopNoticeUpdater loader;
	
	
	
	ConfigCallback(TopNoticeUpdater loader) {
		super();
		this.loader = loader;
	}

	@Override
	public void onSuccess(Result result) {
		ConfigResult configResult=(ConfigResult) result;
		handleConfig(configResult);
	}

	@Override
	public void onFailure(Result result) {
		ConfigResult configResult=(ConfigResult) result;
		handleFailure(configResult);
		
	}
	
	public void handleFailure(ConfigResult configResult) {
		
	}
	
	public void handleConfig(ConfigResult configResult) {
		try {
			String oldSign=LoginHistory.getInstance(loader.context).getConfigSign();
			String currentSign=HashUtils.digest(configResult.mConfigData, true);
			// nothing to do when the config has not changed since it was last saved
			if(TextUtils.equals(oldSign, currentSign)) {
				return;
			}
			JSONObject configDataJsonObject=new JSONObject(new String(configResult.mConfigData));
			
			// optLong returns 0 when the key is missing, so the interval is only saved if the
			// server sent a positive value.
			long refreshInterval=configDataJsonObject.optLong("ptoken.refresh.interval");
			
			String loginUrlString=configDataJsonObject.optString("login_urls");
			
			String registerUrlString=configDataJsonObject.optString("register_urls");
			
			String trustDomains=configDataJsonObject.optString("riskuser.trustdomains");
			
			boolean reExchange = configDataJsonObject.optBoolean("tokenExChange");
			
			ArrayList<String> loginUrls=new ArrayList<String>();
			ArrayList<String> registerUrls=new ArrayList<String>();
			
			// A missing key or an empty array such as "[]" leaves the list empty, so the earlier
			// login URLs are kept. A string that is not a JSON array throws and aborts the whole
			// update.
			if(!TextUtils.isEmpty(loginUrlString)) {
				JSONArray sArray=new JSONArray(loginUrlString);
				for(int i=0;i<sArray.length();i++) {
					String ss=sArray.getString(i);
					loginUrls.add(ss);
				}
			}
			
			if(!TextUtils.isEmpty(registerUrlString)) {
				JSONArray sArray=new JSONArray(registerUrlString);
				for(int i=0;i<sArray.length();i++) {
					String ss=sArray.getString(i);
					registerUrls.add(ss);
				}
			}
			
			
			PassportConfig passportConfig=PassportManager.getInstance().getConfig();
			
			// Memory and storage are both updated only with a non-empty list, keeping the two in
			// step.
			if(loginUrls.size()>0) {
				passportConfig.mLoginUrls=loginUrls;
				LoginHistory.getInstance(loader.context).saveLoginUrls(loginUrlString);
			}
			
			if(registerUrls.size()>0) {
				passportConfig.mRegisterUrls=registerUrls;
				LoginHistory.getInstance(loader.context).saveRegisterUrls(registerUrlString);
			}
			
			if(refreshInterval>0) {
				LoginHistory.getInstance(loader.context).saveTokenRefreshInterval(refreshInterval);
			}
			
			// Trust domains are saved unconditionally; optString gives an empty string when the
			// key is absent, which overwrites any earlier value.
			LoginHistory.getInstance(loader.context).saveTrustDomains(trustDomains);
			loader.saveTopNotice(configDataJsonObject);
			
			// The sign is stored only after every save succeeds. An exception earlier leaves the
			// old sign in place, so the same config is processed again on the next fetch.
			LoginHistory.getInstance(loader.context).saveConfigSign(currentSign);
			// The token exchange runs only after the new config has been saved.
			if(reExchange) {
				PassportManager.getInstance().getService().exchangeToken();
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		
	}

}
