/*
 * Starts material downloads and follows their progress. On API 23 and above, checkAndStartDownload
 * first checks storage write permission and, if it is missing, asks for it through the
 * PermissionRequester; onPermissionsRequestResult then either downloads or shows a settings
 * dialog. startDownload saves the material through MaterialDao and queues a new DownloadEntry with
 * DownloadManager. As a DataWatcher, onDataChanged swaps in each newer entry whose URL matches the
 * tracked material and forwards it to the listener. The permission-granted path downloads the
 * material field, not the argument given to checkAndStartDownload, so that field must already hold
 * the same material when the result arrives.
 */
package com.youku.app.wanju.download;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.google.gson.Gson;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.ormlite.MaterialDao;
import com.youku.app.wanju.permission.PermissionRequester;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.base.db.NotNull;
import com.youku.base.download.DownloadManager;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.download.notify.DataWatcher;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.StringUtil;

public class BaseMateriaLoadHelper extends DataWatcher implements PermissionRequester.PermissionListener {

    /**
     * Tags the permission request so onPermissionsRequestResult acts only on results carrying this
     * code.
     */
    protected static final int REQUEST_CODE_PERMISSIONS = 0x109;
    /**
     * Event name dispatched through ObserverManager, together with the material, whenever the user
     * acts on a material.
     */
    protected static final String EVENT_CODE = "material_operation";

    protected Context mContext;
    protected PermissionRequester permissionRequester;
    /**
     * Material currently tracked. The base class reads it but never assigns it; subclasses do.
     */
    protected Material material;

    protected MaterialDataChangedListener mDataChangedListener;

    public BaseMateriaLoadHelper(@NotNull Context context, PermissionRequester permissionRequester) {
        mContext = context;
        this.permissionRequester = permissionRequester;
    }


    /**
     * Runtime permission exists only from API 23. Below that the download starts at once. When a
     * request is made, the download waits for the asynchronous callback.
     */
    public void checkAndStartDownload(Material material) {
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheckStorage = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] permissions = null;
            if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }

            if (permissions != null) {
                permissionRequester.requestPermissions(permissions, REQUEST_CODE_PERMISSIONS, this);
            } else {
                startDownload(material);
            }
        } else {
            startDownload(material);
        }
    }


    /**
     * Each call makes a fresh DownloadEntry for the material's URL and attaches it before the
     * material is saved. Roles are stored as Gson JSON in roleJson only when StringUtil.isNull
     * rejects them. create_time is set to the current millisecond time, and the entry is handed to
     * DownloadManager last.
     */
    protected void startDownload(Material material) {
        DownloadEntry downloadEntry = new DownloadEntry(material.getDownloadUrl());
        material.downloadEntry = downloadEntry;
        if (!StringUtil.isNull(material.getRoles())) {
            material.roleJson = (new Gson()).toJson(material.getRoles());
        }
        material.create_time = System.currentTimeMillis();
        new MaterialDao(mContext).saveOrUpdate(material);
        DownloadManager.getInstance(mContext).add(downloadEntry);

    }

    /**
     * Button 1 opens this app's details page in system settings; any exception while starting it
     * is printed. The listener returns true for every button.
     */
    protected void showNeedPermissionsMessage() {
        Dialog dialog = DialogManager.createDialog(mContext, new DialogManager.OnDialogClickListener() {

            @Override
            public boolean onClick(int which_button) {
                // 1 is the "go to settings" button
                if (which_button == 1) {
                    try {
                        // The package: scheme tells the settings screen which app to show.
                        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

        }, "应用无权限", "下载需要开启存储权限", "去设置", "取消");
        dialog.show();
    }


    /**
     * One denied result clears hasAllPermission, and the settings dialog appears instead. With an
     * empty grantResults array the flag stays true and the download starts. Other request codes
     * are ignored.
     */
    @Override
    public void onPermissionsRequestResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                boolean hasAllPermission = true;
                for (int grantResult : grantResults) {
                    hasAllPermission &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if (hasAllPermission) {
                    startDownload(material);
                    ObserverManager.getInstance().dispatchEvent(EVENT_CODE, material);
                } else {
                    showNeedPermissionsMessage();
                }
                break;
        }
    }

    /**
     * Updates from other downloads are ignored by the URL comparison. A match replaces the
     * material's entry so later status reads see the new state.
     */
    @Override
    public void onDataChanged(DownloadEntry entry) {
        if (material != null && material.downloadEntry != null && StringUtil.equals(material.downloadEntry.url, entry.url)) {
            material.downloadEntry = entry;

            if (mDataChangedListener != null) {
                mDataChangedListener.onDataChanged(entry);
            }
        }
    }

    public void setMaterialDataChangedListener(MaterialDataChangedListener listener) {
        mDataChangedListener = listener;
    }

    /**
     * Receives each matching entry after the material's copy has been replaced.
     */
    public interface MaterialDataChangedListener {
        void onDataChanged(DownloadEntry entry);
    }


}
