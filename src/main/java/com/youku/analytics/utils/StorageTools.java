/*
 * Persists analytics bookkeeping in app-private storage and on external storage. Header values go
 * into one SharedPreferences file, while a per-day event counter and a cached payload each live in
 * a private file whose name gets a per-process suffix, so a secondary process keeps its own
 * counter and cache. getEventNumber loads the counter once from its file into static state; each
 * call then bumps it and rewrites the file, restarting it when a new day begins. The cache and
 * SD-card methods hand the actual reading and writing to FileOperation, choosing the encrypting or
 * plain writer by a flag.
 */
package com.youku.analytics.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class StorageTools {
	/**
	 * 本地缓存文件名前缀
	 */
	private static final String ANALYTICS_AGENT_CACHE = "analytics_agent_cache_";
	/**
	 * 记录Header中一些信息到本地缓存中的文件名
	 */
	private static final String ANALYTICS_AGENT_HEADER = "analytics_agent_header_";

	/**
	 * 记录event次数的文件名
	 */
	private static final String COUNTER_CACHE = "counter_";
	/*
	 * 记录当天零点的时间（毫秒）
	 */
	private static long mDay = 0;
	/*
	 * 一天的毫秒数
	 */
	private static long ONE_DAY = 24 * 60 * 60 * 1000;

	/**
	 * Today's count held in memory; 0 means it has not been loaded yet, so getEventNumber reads
	 * the file. Together with mDay (local midnight of that day, 0 until read or first saved) it
	 * mirrors the counter file.
	 */
	private static int mCounter = 0;

	/**
	 * 保存Header中的一些信息到SharePreference文件中
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void savePreference(Context context, String key, String value) {
		// A null context skips the write with no error; commit writes synchronously and its
		// boolean result is ignored.
		if (null != context) {
			SharedPreferences sharePref = context.getSharedPreferences(
					ANALYTICS_AGENT_HEADER, Context.MODE_PRIVATE);
			Editor editor = sharePref.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * 得到Header中一些数据
	 * 
	 * @param context
	 * @param key
	 * @return
	 */

	public static String getHeaderPreference(Context context, String key) {
		String value = "";
		// Returns the empty string both for a null context and for a key never saved, so callers
		// cannot tell the two apart.
		if (null == context) {
			return value;
		}
		SharedPreferences sharePref = context.getSharedPreferences(
				ANALYTICS_AGENT_HEADER, Context.MODE_PRIVATE);
		value = sharePref.getString(key, "");
		return value;
	}

	// -------------------------------------
	/**
	 * 得到记录event次数的存放文件,根据process name来定义
	 * @param context
	 * @return
	 */
	public static String getCounterFile(Context context) {
		String fileName =null;
		String processName = Tools.getProcessName(context);
		
		// A secondary process, whose name differs from the package name ignoring case, gets its
		// own file with ':' turned into '.', so "com.app:push" maps to "counter_com.app.push"; the
		// main process or an empty name uses "counter_" plus the package name.
		if(!TextUtils.isEmpty(processName)&&!context.getPackageName().equalsIgnoreCase(processName)){
			processName = processName.replace(':', '.');
			fileName = COUNTER_CACHE + processName;
		}else{
			fileName = COUNTER_CACHE + context.getPackageName();
		}
		return fileName;
	}

	/**
	 * 写入event事件的次数信息
	 * 
	 * @param context
	 */
	public synchronized static int getEventNumber(Context context) {
		// Reads the file only while mCounter is 0: a missing file yields -1 and a failed read
		// yields 0, so the next call reads again. The save step then increments, so a stored count
		// of 5 for today returns 6, and a missing file with mDay still 0 ends at 1.
		if (mCounter == 0) {
			mCounter = getEventNumberAndTime(context);
		} 
		saveEventNumberAndTime(context);
		return mCounter;
	}

	/**
	 * 存储上一次写入event的天数和该天发送event的总数量
	 * @param context
	 */
	private static void saveEventNumberAndTime(Context context) {
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		try {
			// 获取数据
			String fileName = getCounterFile(context);
			context.getFileStreamPath(fileName);
			// MODE_PRIVATE replaces the old content, so each successful write leaves just one long
			// (day start) then one int (count), the layout getEventNumberAndTime reads back.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			if (fos != null) {
				dos = new DataOutputStream(fos);
				long time = System.currentTimeMillis();
				//如果大于一天的gmt时间或者小于仍然视为过去了一天
				if(mDay == 0 || (time-mDay)>ONE_DAY || time < mDay){
					// 设置当天时间
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(time);
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);
					mDay =  c.getTimeInMillis();
					Log.e("write day:"+mDay);
					Log.e("write day:"+new Date(mDay));
					mCounter = 0;
				}
				// Incremented before writing, so the file holds the same number getEventNumber
				// returns.
				mCounter = mCounter + 1;
				dos.writeLong(mDay);
				dos.writeInt(mCounter);
				dos.flush();
				dos.close();
			}
		} catch (IOException e0) {
			Log.e("IOException exception occured when calling saveEventNumberAndTime.");
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e1) {
				Log.e("IOException exception occured when calling saveEventNumberAndTime.");
			}
		}
	}

	/**
	 * 获取上一次写入event的天数和该天发送event的总数量
	 * 
	 * @param context
	 * @return
	 */
	protected static int getEventNumberAndTime(Context context) {
		int number = 0;
		DataInputStream dis = null;
		FileInputStream fis = null;
		try {
			String fileName = getCounterFile(context);
			File f = context.getFileStreamPath(fileName);
			if (!f.exists()) {
				Log.e("计数文件不存在，将在首次添加事件时创建.");
				// -1 marks a missing file; the save that follows in getEventNumber turns it into 1
				// for the new day.
				return -1;
			}else{
				fis = context.openFileInput(fileName);
				dis = new DataInputStream(fis);
				// Sets the shared mDay as a side effect, which saveEventNumberAndTime compares
				// against to decide whether the day has changed.
				mDay = dis.readLong();
				number = dis.readInt();
			}
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException exception occured when calling getEventNumberAndTime"
					+ "异常信息为:" + e.toString());
		} catch (IOException e) {
			Log.e("IOException exception occured when calling getEventNumberAndTime.");
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				Log.e("IOException exception occured when calling getEventNumberAndTime.");
			}
		}
		// 0 when reading fails, in which case mDay may be left unchanged.
		return number;
	}

	/**
	 * 得到本地缓存文件名
	 * @param context
	 * @return
	 */
	private static String getLocalCacheFileName(Context context){
		String fileName =null;
		String processName = Tools.getProcessName(context);
		// Same naming rule as getCounterFile but with the cache prefix, so each process reads,
		// writes and deletes its own cache file.
		if(!TextUtils.isEmpty(processName)&&!context.getPackageName().equalsIgnoreCase(processName)){
			processName = processName.replace(':', '.');
			fileName = ANALYTICS_AGENT_CACHE + processName;
		}else{
			fileName = ANALYTICS_AGENT_CACHE + context.getPackageName();
		}
		return fileName;
	}
	/**
	 * 获得缓存的内容
	 * 
	 * @return
	 */
	public static synchronized String getLocalCache(Context context) {
		//得到缓存文件名
		String fileName =getLocalCacheFileName(context);	
		//得到对应地缓存路径
		File f = context.getFileStreamPath(fileName);
		Log.d("本地缓存文件"+fileName+"存放的路径："+f.getAbsolutePath());
		String content = FileOperation.readFileWithAES(f);
		return content;
	}

	/**
	 * 清除缓存文件
	 */
	public static synchronized void deleteLocalCache(Context context) {
		//得到缓存文件名
		String fileName =getLocalCacheFileName(context);	
		//得到对应地缓存路径
		context.getFileStreamPath(fileName);
		// deleteFile removes the file by name from the app's private files directory, the same
		// place getFileStreamPath resolves.
		context.deleteFile(fileName);
	}

	/**
	 * 写入缓存文件
	 * 
	 * @param context
	 * @param cache
	 * @param isAES_EN
	 */
	public static boolean writeToLocalCache(Context context, String cache,boolean isAES_EN) {
		boolean result=false;
		//得到缓存文件名
		String fileName =getLocalCacheFileName(context);	
		//得到对应地缓存路径
		File f = context.getFileStreamPath(fileName);
		Log.d("写入本地缓存文件："+f.getAbsolutePath());
		// isAES_EN picks the encrypting writer over the plain one; FileOperation's boolean result
		// is returned unchanged.
		if(isAES_EN){
			result = FileOperation.writeFileWithAES(f, cache);
		}else{
			result = FileOperation.write(f, cache);
		}
		return result;
	}

	/**
	 * 将缓存内容追加写入到缓存文件
	 * 
	 * @param cache
	 * @return
	 */
	public static boolean appendWriteToLocalCache(Context context, String cache) {
		boolean result=false;
		//得到缓存文件名
		String fileName =getLocalCacheFileName(context);	
		//得到对应地缓存路径
		File f = context.getFileStreamPath(fileName);
		Log.d("追加写入本地缓存文件："+f.getAbsolutePath());
		// Adds to the existing content instead of replacing it; this path offers no encryption
		// choice.
		result = FileOperation.appendWrite(f, cache);
		return result;
	}

	/**
	 * 存储缓存文件到SDCard
	 * 
	 * @param f
	 * @param cache
	 * @return
	 */
	public static boolean saveToSDCard(File f, String cache,boolean isAES_EN) {
		boolean result = false;
		// Unlike the local cache methods, the caller chooses the File, so the location is not tied
		// to the process.
		if(isAES_EN){
			result =FileOperation.writeFileWithAES(f, cache);
		}else{
			result =FileOperation.write(f, cache);
		}
		return result;
	}

	/**
	 * 追加存储缓存文件到SDCard
	 * 
	 * @param f
	 * @param cache
	 * @return
	 */
	public static boolean appendSaveToSDCard(File f, String cache) {
		boolean result = false;
		result =FileOperation.appendWrite(f, cache);
		return result;
	}

	public synchronized static String getSdCardFileContent(String fileName) {
		String result =null;
		String path = Tools.getSDPath();
		// Without an external storage path this logs and returns null.
		if (TextUtils.isEmpty(path)) {
			Log.e("没有权限访问设备的存储位置.");
		}else{
			// The file lives under the SD path, the app directory name and the process name; the
			// directory is created before reading, and the plain reader is used.
			path = path+Tools.getDirName()+Tools.getProcessName(Tools.getContext());
			Tools.makeRootDirectory(path);
			File f = new File(path, fileName);
			Log.d("sd卡下文件" + fileName + "存放的路径："
					+ f.getAbsolutePath());
			result = FileOperation.read(f);
		}
		return result;
	}
	
	public static void deleteSDCardFile(File file){
		FileOperation.delete(file);
	}
	
	public static void clearSDCardFile(File file){
		FileOperation.clear(file);
	}
	
}
