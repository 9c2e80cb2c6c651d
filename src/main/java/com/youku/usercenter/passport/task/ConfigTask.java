/*
 * Abstract AsyncTask base for subclasses to complete. executeTask runs it on the shared
 * thread-pool executor instead of the serial default, and logs any exception raised while
 * scheduling, such as running a task a second time.
 */
package com.youku.usercenter.passport.task;

import android.content.Context;
import android.os.AsyncTask;

import com.youku.usercenter.passport.util.LogUtils;

public abstract class ConfigTask extends AsyncTask<String, Integer, String> {

	private Context context;
	public ConfigTask(Context context) {
		super();
		this.context = context;
	}

	
	public void executeTask(String ... ps) {
		try{
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ps);
		}
		catch(Exception e){
			LogUtils.logException(e);
		}
	}
}
