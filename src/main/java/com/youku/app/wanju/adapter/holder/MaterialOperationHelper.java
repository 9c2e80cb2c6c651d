/*
 * Drives the operation controls of one material item: a text button, a circular progress view and
 * a failed label, all inflated by getOperationLayout. updateOperationStatus shows one of the three
 * according to the material's DownloadEntry status, and looks the entry up by download URL in
 * DownloadManager when none is attached. A click goes through onClick, which calls the details API
 * first when no entry exists. operationMaterial then launches recording, or starts, pauses,
 * resumes or retries the download, records the material in the database and dispatches EVENT_CODE
 * to observers added through registerMaterialEvent. As a DataWatcher, onDataChanged feeds download
 * updates for the same URL back into updateOperationStatus, so getOperationLayout must run before
 * any status update or click, because both use the view fields it sets.
 */
package com.youku.app.wanju.adapter.holder;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.base.widget.CircularProgressView;
import com.google.gson.Gson;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.FaceRecordActivity;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.MaterialResponse;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.ormlite.MaterialDao;
import com.youku.app.wanju.db.ormlite.OrmLiteDBHelper;
import com.youku.app.wanju.permission.PermissionRequester;
import com.youku.app.wanju.record.RecordActivity;
import com.youku.app.wanju.record.utils.RecordOutputUtils;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.db.NotNull;
import com.youku.base.download.DownloadManager;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.download.notify.DataWatcher;
import com.youku.base.observer.IObserver;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MaterialOperationHelper extends DataWatcher implements View.OnClickListener, PermissionRequester.PermissionListener {
    private Context mContext;
    private TextView material_item_text_failed;
    private CircularProgressView material_item_progress;
    private TextView material_item_text_operation;
    private Material material;

    private PermissionRequester permissionRequester;
    /**
     * Request code sent with the storage permission request; onPermissionsRequestResult acts only
     * on this code.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x109;

    /**
     * Key under which observers are registered and events are dispatched; the event payload is the
     * Material.
     */
    private static final String EVENT_CODE = "material_operation";

    /**
     * When true, an item with no download entry shows its record or face action instead of the
     * download action.
     */
    private boolean normalState;
    /**
     * While true, onClick ignores every click.
     */
    private boolean isEditModel;

    /**
     * permissionRequester is used only on API 23 and up, when storage permission is missing; this
     * helper is passed to it as the result listener.
     */
    public MaterialOperationHelper(@NotNull Context mContext, boolean normalState, PermissionRequester permissionRequester) {
        this.mContext = mContext;
        this.normalState = normalState;
        this.permissionRequester = permissionRequester;
    }

    public void setEditModel(boolean model) {
        this.isEditModel = model;
    }

    /**
     * Each call replaces the three view fields, so the helper only drives the most recently
     * inflated layout. With a null material, the layout keeps its inflated defaults and the
     * material field is left unchanged.
     */
    public View getOperationLayout(Material material) {
        //加载操作View及绑定。
        View operationLayout = LayoutInflater.from(mContext).inflate(R.layout.material_operation_layout, null);
        material_item_text_operation = ((TextView) operationLayout.findViewById(R.id.material_item_text_operation));
        material_item_progress = (CircularProgressView) operationLayout.findViewById(R.id.material_item_progress);
        material_item_text_failed = (TextView) operationLayout.findViewById(R.id.material_item_text_failed);
        //设置点击
        material_item_text_operation.setOnClickListener(this);
        material_item_text_failed.setOnClickListener(this);
        material_item_progress.setOnClickListener(this);

        //根据material获取状态。
        if (material != null) {
            updateOperationStatus(material);
        }
        return operationLayout;
    }

    /**
     * 根据material获取状态。
     *
     * @param material
     */
    public void updateOperationStatus(Material material) {
        // The material is stored before the null and deleted checks, so a later click sees it. For
        // a deleted material, the views are left as they were.
        this.material = material;
        if (material == null || material.isDeleted) {//已删除
            return;
        }

        // An entry is looked up only when none is attached. A found entry with status cancel
        // counts as none, so a cancelled download shows the download button again.
        if (material.downloadEntry == null) {
            DownloadEntry downloadEntry = DownloadManager.getInstance(mContext).getDownloadEntryByUrl(material.getDownloadUrl());
            if (downloadEntry != null && downloadEntry.status != DownloadEntry.DownloadStatus.cancel) {
                material.downloadEntry = downloadEntry;
            } else {
                material.downloadEntry = null;
            }
        }


        if (material.downloadEntry != null) {//判断下载状态
            DownloadEntry downloadEntry = material.downloadEntry;
            Logger.e("notifyDataChanged: " + downloadEntry + " status: " + downloadEntry.status);

            // Done: only the operation button is visible. Type 1 shows the record action and type
            // 2 the face action; any other type keeps the previous icon and text.
            if (downloadEntry.status == DownloadEntry.DownloadStatus.done) {
                material_item_text_failed.setVisibility(View.GONE);
                material_item_text_operation.setVisibility(View.VISIBLE);
                material_item_progress.setVisibility(View.GONE);

                if (1 == material.type) {
                    material_item_text_operation.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.database_ic_list_record, 0, 0);
                    material_item_text_operation.setText(R.string.material_lable_peiyin);
                } else if (2 == material.type) {
                    material_item_text_operation.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.database_ic_list_faceshow, 0, 0);
                    material_item_text_operation.setText(R.string.material_lable_datou);
                }
                //保存文件的成功地址。
                material.outputPath = downloadEntry.getLocalFilePath();
                material_item_text_operation.setTag(R.integer.category_key_data, material);
            } else if (downloadEntry.status == DownloadEntry.DownloadStatus.error) {
                material_item_text_failed.setVisibility(View.VISIBLE);
                material_item_text_operation.setVisibility(View.GONE);
                material_item_progress.setVisibility(View.GONE);
            } else {
                material_item_text_failed.setVisibility(View.GONE);
                material_item_text_operation.setVisibility(View.GONE);
                material_item_progress.setVisibility(View.VISIBLE);
                if (DownloadEntry.DownloadStatus.idle == downloadEntry.status || DownloadEntry.DownloadStatus.waiting == downloadEntry.status) {
                    material_item_progress.setText("等待中");
                } else if (DownloadEntry.DownloadStatus.connecting == downloadEntry.status) {
                    material_item_progress.setText("连接中");
                } else if (DownloadEntry.DownloadStatus.pause == downloadEntry.status) {
                    material_item_progress.setText("继续");
                } else if (DownloadEntry.DownloadStatus.extend == downloadEntry.status) {
                    material_item_progress.setText("解压中");
                } else if (DownloadEntry.DownloadStatus.downloading == downloadEntry.status) {
                    material_item_progress.setProgress(downloadEntry.percent);
                }
            }

        } else {
            // No entry: the operation button shows the material's own action in normalState, and
            // the download action otherwise.
            material_item_text_failed.setVisibility(View.GONE);
            material_item_progress.setVisibility(View.GONE);
            material_item_text_operation.setVisibility(View.VISIBLE);
            if (material != null && normalState) {
                if (1 == material.type) {
                    material_item_text_operation.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.database_ic_list_record, 0, 0);
                    material_item_text_operation.setText(R.string.material_lable_peiyin);
                } else if (2 == material.type) {
                    material_item_text_operation.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.database_ic_list_faceshow, 0, 0);
                    material_item_text_operation.setText(R.string.material_lable_datou);
                }
            } else {
                material_item_text_operation.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.database_ic_list_download, 0, 0);
                material_item_text_operation.setText(R.string.material_lable_download);
            }

        }
    }

    @Override
    public void onClick(final View v) {

        if (isEditModel) {//编辑中。。。
            return;
        }

        if (material == null) {
            ToastUtil.showWarning("抱歉，素材不存在");
            return;
        }


        /**
         * 无下载地址，调用详情接口
         */
        if (material.downloadEntry == null) {//无downloadEntry
            ProgressBarManager.getInstance().show(mContext);
            ApiServiceManager.getInstance().getCommonDataSource().getMaterialDetails(material.getId(), new Callback<ApiResponse<MaterialResponse>>() {
                @Override
                public void onResponse(Call<ApiResponse<MaterialResponse>> call, Response<ApiResponse<MaterialResponse>> response) {
                    ProgressBarManager.getInstance().dismiss();
                    ApiResponse<MaterialResponse> apiResponse = response.body();

                    if (apiResponse == null || apiResponse.data == null || StringUtil.isNull(apiResponse.data.materialList)) {
                        String errorMsg = mContext.getString(R.string.material_get_details_failed);
                        if (apiResponse != null && !StringUtil.isNull(apiResponse.errmsg)) {
                            errorMsg = apiResponse.errmsg;
                        }
                        ToastUtil.showError(errorMsg);
                        //重置状态。
                        resetMaterialStatus(material);
                        return;
                    }

                    // Inside the callback, material is read from the field at response time, so a
                    // material bound in the meantime is the one that gets handled.
                    operationMaterial(v, material);
                }

                @Override
                public void onFailure(Call<ApiResponse<MaterialResponse>> call, Throwable t) {
                    ProgressBarManager.getInstance().dismiss();
                    ToastUtil.showError(mContext.getString(R.string.material_get_details_failed));
                }
            });

        } else {
            operationMaterial(v, material);
        }

    }

    /**
     * 重置。
     *
     * @param localMaterial
     */
    private void resetMaterialStatus(Material localMaterial) {
        // Removes the local output only when the download is done, cancels the download, then
        // deletes the database row by id. Exceptions are printed and swallowed, so the view
        // refresh below still runs.
        if (localMaterial != null) {
            try {
                if (localMaterial.downloadEntry != null) {
                    //删除文件。
                    if (localMaterial.downloadEntry.status == DownloadEntry.DownloadStatus.done) {
                        RecordOutputUtils.delete(localMaterial.getId() + "");
                    }
                    DownloadManager.getInstance(mContext.getApplicationContext()).cancel(localMaterial.downloadEntry);
                }
                OrmLiteDBHelper.getInstance().getMaterialDao().deleteById(localMaterial.getId());
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        // The refresh uses the material field, which the onClick path passes in here anyway.
        updateOperationStatus(material);
    }

    /**
     * 操作：按点击的View处理录制、下载或重试。
     *
     * @param v
     * @param material
     */
    private void operationMaterial(final View v, Material material) {
        // The clicked view's id picks the branch; a view id outside the three known ones just
        // refreshes the status.
        int vId = v.getId();

        /**
         * 处理业务开始
         */
        if (R.id.material_item_text_operation == vId) {//启动录制或下载

            // An attached entry means the button is in its done state, so the type picks which
            // recording screen to launch. Otherwise a download starts.
            if (material.downloadEntry != null) {
                if (1 == material.type) {

                    RecordActivity.launch(mContext, material);
                    AnalyticsManager.getInstance().sendBtnClick("home_tab", "home_play_dubclick", "metarialId", String.valueOf(material.getId()));

                } else if (2 == material.type) {
                    FaceRecordActivity.luanch(mContext, material);
                    AnalyticsManager.getInstance().sendBtnClick("home_tab", "home_head_playclick", "metarialId", String.valueOf(material.getId()));
                }
            } else {//下载。

                //下载前的业务检测。
                if (!preDownloadCheck(material)) {
                    return;
                }

                // This may wait on a permission request, leaving downloadEntry null; the refresh
                // at the end then shows the download button again until onPermissionsRequestResult
                // starts the download.
                checkAndStartDownload(material);
            }

            //通知下载状态。
            ObserverManager.getInstance().dispatchEvent(EVENT_CODE, material);

        } else if (R.id.material_item_progress == vId) {//下载过程中业务

            //下载前的业务检测。
            if (!preDownloadCheck(material)) {
                return;
            }

            DownloadEntry downloadEntry = material.downloadEntry;
            if (downloadEntry != null) {
                // The idle status marks a first download click for analytics, split by type.
                if (DownloadEntry.DownloadStatus.idle == downloadEntry.status) {
                    if (2 == material.type) {
                        AnalyticsManager.getInstance().sendBtnClick("home_tab", "home_head_downloadclick", "metarialId", String.valueOf(material.getId()));
                    } else if (1 == material.type) {
                        AnalyticsManager.getInstance().sendBtnClick("home_tab", "home_dub_downloadclick", "metarialId", String.valueOf(material.getId()));
                    }
                }

                // Waiting, connecting and downloading pause. Idle, pause and error resume. Every
                // other status, such as done or extend, does neither, but still records the
                // material and sends the event.
                if (DownloadEntry.DownloadStatus.idle != downloadEntry.status &&
                        DownloadEntry.DownloadStatus.pause != downloadEntry.status &&
                        DownloadEntry.DownloadStatus.error != downloadEntry.status) {//执行暂停
                    if (DownloadEntry.DownloadStatus.waiting == downloadEntry.status ||
                            DownloadEntry.DownloadStatus.connecting == downloadEntry.status ||
                            DownloadEntry.DownloadStatus.downloading == downloadEntry.status) {
                        DownloadManager.getInstance(mContext).pause(downloadEntry);
                    }
                } else {//执行下载
                    DownloadManager.getInstance(mContext).resume(downloadEntry);
                }

                //记录下载记录。
                checkAndRecordMaterial(material);

                //下载作为生命周期改变通知。
                ObserverManager.getInstance().dispatchEvent(EVENT_CODE, material);

            }
        } else if (R.id.material_item_text_failed == vId) {//下载失败
            //下载前的业务检测。
            if (!preDownloadCheck(material)) {
                return;
            }

            // On retry, an existing entry is resumed; otherwise a new one is attached before being
            // added, so later code never sees a null entry.
            DownloadEntry downloadEntry = material.downloadEntry;
            if (downloadEntry != null) {
                DownloadManager.getInstance(mContext).resume(downloadEntry);
            } else {
                downloadEntry = new DownloadEntry(material.getDownloadUrl());
                material.downloadEntry = downloadEntry;//避免出现NULL。
                DownloadManager.getInstance(mContext).add(downloadEntry);
            }

            checkAndRecordMaterial(material);
            //做为一个生命周期改变通知。
            ObserverManager.getInstance().dispatchEvent(EVENT_CODE, material);
        }
        // Runs for every branch unless preDownloadCheck returned false. On the details API path it
        // runs inside the response callback.
        updateOperationStatus(material);
    }

    /**
     * 记录服务器下载的material。
     *
     * @param material
     */
    private void checkAndRecordMaterial(Material material) {
        // A new MaterialDao is built on each call. It saves only when no row has this download
        // URL, so existing rows are never updated here. Errors are printed and ignored.
        try {
            MaterialDao materialDao = new MaterialDao(mContext);
            if (materialDao.findByUrl(material.getDownloadUrl()) == null) {
                materialDao.saveOrUpdate(material);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 下载数据业务检测
     */
    private boolean preDownloadCheck(Material material) {
        // Checks run in order: network, supported type (only 1 or 2), then mobile data. For
        // example, type 3 on wifi fails with the unsupported warning. On mobile data, the
        // wifi-only preference blocks the download; otherwise a warning is shown and the download
        // goes ahead.
        if (!NetUtil.hasInternet(mContext)) {
            ToastUtil.showError(R.string.no_network_tips);
            return false;
        }

        if (material.type != 2 && material.type != 1) {
            ToastUtil.showWarning("当前版本暂不支持哦");
            return false;
        }

        if (!NetUtil.isWifi(mContext)) {
            //流量的控制，由设置项决定。
            boolean isNeedTip = PreferenceManager.isUploadOnOnlyWifi();
            if (isNeedTip) {
                ToastUtil.showWarning(R.string.upload_mobile_network_warning);
                return false;
            } else {
                ToastUtil.showWarning(R.string.tips_mobile_network);
            }
        }

        return true;
    }

    /**
     * 检测权限并开始下载
     *
     * @param material
     */
    private void checkAndStartDownload(Material material) {
        // 0 equals PackageManager.PERMISSION_GRANTED. Below API 23, storage permission is granted
        // at install time, so the download starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result != 0) {
                permissionRequester.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSIONS, this);
            } else {
                startDownload(material);
            }
        } else {
            startDownload(material);
        }
    }

    /**
     * Unlike checkAndRecordMaterial, this always calls saveOrUpdate. Roles are serialized into
     * roleJson only when not empty, and create_time is set to now before the save. The entry is
     * attached before DownloadManager.add.
     */
    private void startDownload(Material material) {
        DownloadEntry downloadEntry = new DownloadEntry(material.getDownloadUrl());
        material.downloadEntry = downloadEntry;//避免出现NULL。

        //也要记录db。
        if (!StringUtil.isNull(material.getRoles())) {
            material.roleJson = new Gson().toJson(material.getRoles());
        }
        material.create_time = System.currentTimeMillis();
        new MaterialDao(mContext).saveOrUpdate(material);

        DownloadManager.getInstance(mContext).add(downloadEntry);
    }

    private void showNeedPermissionsMessage() {
        // Position 1 opens the system details page for this app's package; any other position does
        // nothing extra. The callback returns true for every position.
        Dialog dialog = DialogManager.createDialog(mContext, new DialogManager.OnDialogClickListener() {
            @Override
            public boolean onClick(int position) {
                if (position == 1) {//去设置
                    try {
                        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        mContext.startActivity(intent);
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                }
                return true;
            }
        }, "应用无权限", "下载需要开启存储权限", "去设置", "取消");
        dialog.show();
    }

    @Override
    public void onPermissionsRequestResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // 空结果表示请求被取消，视为未授权
                boolean isGrantAll = grantResults.length > 0;
                for (int result : grantResults) {
                    isGrantAll &= result == 0 ? true : false;
                }
                if (isGrantAll) {//已授权
                    // The download starts for the current material field, and observers are told
                    // just as on a direct click.
                    startDownload(material);
                    //通知下载状态。
                    ObserverManager.getInstance().dispatchEvent(EVENT_CODE, material);
                } else {
                    showNeedPermissionsMessage();
                }
                break;

        }
    }


    /**
     * 注册下载事件
     *
     * @param observer
     */
    public static void registerMaterialEvent(IObserver<Material> observer) {
        // Static, so observers are held by ObserverManager under EVENT_CODE apart from any helper
        // instance, and receive the Material passed to dispatchEvent.
        ObserverManager.getInstance().registerEvent(EVENT_CODE, observer);
    }

    /**
     * 注销下载事件
     *
     * @param observer
     */
    public static void unRegisterMaterialEvent(IObserver<Material> observer) {
        ObserverManager.getInstance().unregisterEvent(EVENT_CODE, observer);
    }

    @Override
    public void onDataChanged(DownloadEntry data) {
        //系统内部消息处理
        if (data == null || StringUtil.isEmpty(data.url)) {
            return;
        }
        if (material != null && material.downloadEntry != null && data.url.equals(material.downloadEntry.url)) {
            //与具体UI，具体Data关联处理
            material.downloadEntry = data;
            updateOperationStatus(material);
        }
    }
}
