package com.youku.app.wanju.utils;

import android.os.Environment;

public class Constants {

    /**
     * The app's folder on external storage, ending with "/".
     */
    public static final String ROOT_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wanju/";
}
