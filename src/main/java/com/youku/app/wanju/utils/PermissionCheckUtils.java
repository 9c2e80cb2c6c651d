package com.youku.app.wanju.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.youku.app.wanju.widget.dialog.DialogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PermissionCheckUtils {

    /**
     * True when external storage is mounted and a file can really be written to it, which is what
     * the storage permission allows.
     */
    public static boolean checkSdcardPermission() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File probe = new File(Environment.getExternalStorageDirectory(), ".permission_check");
        try {
            new FileOutputStream(probe).close();
            probe.delete();
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    /**
     * Tells the user that storage access is missing and offers the app's settings page. With
     * finishActivity the activity is finished when the dialog's buttons close it.
     */
    public static void showNoSdcardPermissionDialog(final Activity activity, final boolean finishActivity) {
        DialogManager.createDialog(activity, new DialogManager.OnDialogClickListener() {
            @Override
            public boolean onClick(int btnIndex) {
                if (btnIndex == 2) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                }
                if (finishActivity) {
                    activity.finish();
                }
                return true;
            }
        }, "无法使用存储", "请在系统设置中允许访问存储空间", "取消", "去设置").show();
    }
}
