/*
 * Stores upload tokens as strings in the "upload" SharedPreferences file under a key chosen by the
 * caller. A missing key reads as null. Logs show only the key and whether a value was found, never
 * the token.
 */
package com.youku.app.wanju.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.youku.base.util.Logger;

public class UploadTokenCache {
    public static String getUploadToken(Context mContext, String key) {
        SharedPreferences mSP = mContext.getSharedPreferences("upload", Context.MODE_APPEND);
        String value = mSP.getString(key,null);
        Logger.d("upload", "getUploadToken,key="+key+",found="+(value != null));
        return value;
    }
    
    public static void saveUploadToken(Context mContext, String key,String value) {
        SharedPreferences mSP = mContext.getSharedPreferences("upload", Context.MODE_APPEND);
        android.content.SharedPreferences.Editor mEditor = mSP.edit();
        mEditor.putString(key,value);
        Logger.d("upload", "save uploadToken,key="+key);
        // commit writes synchronously, so the value is stored before this method returns.
        mEditor.commit();
    }
    
    public static void removeUploadToken(Context mContext, String key) {
        SharedPreferences mSP = mContext.getSharedPreferences("upload", Context.MODE_APPEND);
        android.content.SharedPreferences.Editor mEditor = mSP.edit();
        mEditor.remove(key);
        Logger.d("upload", "remove uploadToken,key="+key);
        mEditor.commit();
    }
}
