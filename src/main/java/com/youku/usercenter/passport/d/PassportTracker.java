/*
 * Static helpers over the UT analytics default tracker. They cover page naming and properties, the
 * page skip, appear and disappear hooks, and control and custom click events that each carry an
 * spm property. The two click senders catch any exception and only log an error, so analytics
 * failures in them do not reach the caller. The page methods do not catch exceptions.
 */
package com.youku.usercenter.passport.d;

import android.app.Activity;
import android.text.TextUtils;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.youku.usercenter.passport.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public final class PassportTracker {
	
	public static void trackPage(Activity activity, String pageName, String spmCnt, HashMap<String, String> additionData){
		UTAnalytics.getInstance().getDefaultTracker().updatePageName(activity, pageName);
		// spm_cnt is added only for a non-empty spmCnt, and the map is created only when
		// additionData is null, so a caller's map is changed in place. With an empty spmCnt and
		// null additionData, null is passed on as the properties.
		if (!TextUtils.isEmpty(spmCnt)) {
			if (additionData == null) {
				additionData = new HashMap<String, String>();
			}
			additionData.put("spm_cnt", spmCnt);
		}
		UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(activity, additionData);
	}
	
	public static void skipPage2(Object page){
		UTAnalytics.getInstance().getDefaultTracker().skipPage(page);
	}
	
	public static void pageAppearNoSkip(Object page){
		UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(page);
	}
	
	public static void pageDisappear(Object object) {
		UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(object);
	}
	
    public static void sendControlClick(String pageName,String controlName,String spm) {
    	try{
        	Map<String, String> propertys = new HashMap<String,String>();
        	propertys.put("spm", spm);
        	// The control hit is keyed by page and control name, with spm as its only property.
        	UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(pageName, controlName);
        	builder.setProperties(propertys);
    		
        	UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    	}
    	catch (Exception e) {
    		LogUtils.error("UIClick Statistcis error");
    	}
    }
    
    public static void sendCustomClick(String eventID,String args1,String spm) {
    	try{
        	Map<String, String> propertys = new HashMap<String,String>();
        	propertys.put("spm", spm);
        	// Passes eventID first, the fixed number 2201 second and args1 third. The same
        	// property map goes to the constructor and again to setProperties.
        	UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(eventID, 2201, args1, null, null,propertys);
        	builder.setProperties(propertys);
    		
        	UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    	}
    	catch (Exception e) {
    		LogUtils.error("UIClick Statistcis error");
    	}

    }
}
