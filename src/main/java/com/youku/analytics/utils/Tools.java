package com.youku.analytics.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Tools {

	private static Context mContext;

	/**
	 * The application context, taken from the running process on first use.
	 */
	public static Context getContext() {
		if (mContext == null) {
			try {
				mContext = (Context) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
			} catch (Exception e) {
				Log.e(e.toString());
			}
		}
		return mContext;
	}

	/**
	 * Returns "" when the package cannot be found.
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(e.toString());
			return "";
		}
	}

	/**
	 * Name of the current process, or null when it is not among the running processes.
	 */
	public static String getProcessName(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null && manager.getRunningAppProcesses() != null) {
			int pid = Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	/**
	 * Root of the external storage, or null when it is not mounted.
	 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	/**
	 * Directory under the storage root, with both slashes, so it joins a root and a name.
	 */
	public static String getDirName() {
		return "/analytics/";
	}

	public static void makeRootDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * AES(128) with the key's bytes; returns null on failure.
	 */
	public static byte[] aesEncode(String key, String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
			return cipher.doFinal(text.getBytes());
		} catch (Exception e) {
			Log.e(e.toString());
			return null;
		}
	}

	/**
	 * Reverses aesEncode; returns null on failure.
	 */
	public static byte[] decrypt(byte[] data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			Log.e(e.toString());
			return null;
		}
	}
}
