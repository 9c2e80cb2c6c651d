/*
 * Drives one material's operation widget: a text button, a circular progress view and a failed
 * label. It starts or resumes the download through the base class and DownloadManager, and redraws
 * the widget from the entry's status. When the download is done it can open RecordActivity
 * (launchType 1) or FaceRecordActivity (launchType 2). getOperationLayout must run before
 * updateOperationStatus, because the latter uses the three views it finds. setContainerView must
 * run before show, hide, isShowing or any download start, which all touch containerView.
 * updateOperationStatus also stores the material that clicks, permission results and download
 * callbacks then use.
 */
package com.youku.app.wanju.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.base.widget.CircularProgressView;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.FaceRecordActivity;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.ormlite.MaterialDao;
import com.youku.app.wanju.permission.PermissionRequester;
import com.youku.app.wanju.record.RecordActivity;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.db.NotNull;
import com.youku.base.download.DownloadManager;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.download.entity.DownloadEntry.DownloadStatus;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

public class RecoMixVoiceMateriaLoadHelper extends BaseMateriaLoadHelper implements View.OnClickListener {

    /**
     * Shown when a download starts and hidden by hide(); isShowing reads its visibility.
     */
    private View containerView;

    private TextView material_item_text_operation;
    private CircularProgressView material_item_progress;
    private TextView material_item_text_failed;

    private DownloadStatusInterface mDownloadStatusInterface;
    /**
     * While true, a callback reporting done opens the record screen. show(Material) sets it and
     * hide() clears it.
     */
    private boolean bAutoLoadedToRecord = true;

    /**
     * 1 opens RecordActivity and 2 FaceRecordActivity; any other value opens nothing on the launch
     * paths.
     */
    private int launchType = 1;

    public RecoMixVoiceMateriaLoadHelper(@NotNull Context context, DownloadStatusInterface downloadStatusInterface, PermissionRequester permissionRequester, int type) {
        super(context, permissionRequester);
        launchType = type;
        mDownloadStatusInterface = downloadStatusInterface;
    }

    public View getOperationLayout() {
        // Inflated without a parent; the caller attaches the returned view. All three child views
        // send clicks to onClick.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.recommend_material_operation_layout, null);
        material_item_text_operation = (TextView) rootView.findViewById(R.id.material_item_text_operation);
        material_item_progress = (CircularProgressView) rootView.findViewById(R.id.material_item_progress);
        material_item_text_failed = (TextView) rootView.findViewById(R.id.material_item_text_failed);

        material_item_text_operation.setOnClickListener(this);
        material_item_text_failed.setOnClickListener(this);
        material_item_progress.setOnClickListener(this);
        return rootView;
    }


    public View getContainerView() {
        return containerView;
    }

    public void setContainerView(View containerView) {
        this.containerView = containerView;
    }

    public void setAutoLoadedToRecord(boolean bAuto) {
        bAutoLoadedToRecord = bAuto;
    }

    @Override
    public void onClick(View v) {

        if (material == null) {
            ToastUtil.showWarning("抱歉，素材不存在");
        } else {
            if (R.id.material_item_text_operation == v.getId()) {
                // With an entry attached, the text acts as the launch button for the chosen
                // screen; without one, it starts a download.
                if (material.downloadEntry != null) {
                    if (launchType == 1) {
                        RecordActivity.launch(mContext, material);
                    } else if (launchType == 2) {
                        FaceRecordActivity.luanch(mContext, material);
                    }
                } else {
                    checkAndStartDownload(material);
                }
                ObserverManager.getInstance().dispatchEvent(EVENT_CODE, material);
            } else if (R.id.material_item_progress == v.getId()) {
                if (material.downloadEntry != null) {
                    // Only idle, paused or failed entries are resumed; a tap while connecting or
                    // downloading just dispatches the event.
                    if (DownloadStatus.idle == material.downloadEntry.status
                            || DownloadStatus.pause == material.downloadEntry.status
                            || DownloadStatus.error == material.downloadEntry.status) {
                        DownloadManager.getInstance(mContext).resume(material.downloadEntry);
                    }

                    ObserverManager.getInstance().dispatchEvent(EVENT_CODE, material);
                }

            } else if (R.id.material_item_text_failed == v.getId()) {
                if (material.downloadEntry != null) {
                    DownloadManager.getInstance(mContext).resume(material.downloadEntry);
                } else {
                    // Unlike startDownload, this path neither checks permission nor saves the
                    // material; it queues the new entry directly.
                    DownloadEntry downloadEntry = new DownloadEntry(material.getDownloadUrl());
                    material.downloadEntry = downloadEntry;
                    DownloadManager.getInstance(mContext).add(downloadEntry);
                }

                ObserverManager.getInstance().dispatchEvent(EVENT_CODE, material);
            }

            updateOperationStatus(material);
        }
    }

    /**
     * 更新操作状态
     */
    public void updateOperationStatus(Material material) {
        // Stores the argument as the tracked material before any view is touched, even when it is
        // null.
        this.material = material;
        // set operation UI, default download
        if (material == null || material.isDeleted || material.downloadEntry == null) {
            material_item_text_failed.setVisibility(View.GONE);
            material_item_progress.setVisibility(View.GONE);
            material_item_text_operation.setVisibility(View.VISIBLE);
            material_item_text_operation.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.database_ic_list_download, 0, 0);
            material_item_text_operation.setText("下载");
            return;
        }

        DownloadEntry entry = material.downloadEntry;
        Logger.d("updateOperationStatus: " + entry.status);
        // The label depends on material.type: 1 for dubbing, 2 for the face show. Other types keep
        // whatever icon and text were there before.
        if (entry.status == DownloadStatus.done) {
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
        } else if (entry.status == DownloadStatus.error) {
            material_item_text_failed.setVisibility(View.VISIBLE);
            material_item_text_operation.setVisibility(View.GONE);
            material_item_progress.setVisibility(View.GONE);

            // Only the error state is reported through the status callback.
            if (mDownloadStatusInterface != null) {
                mDownloadStatusInterface.onStatus(DownloadStatus.error);
            }
        } else {
            material_item_text_failed.setVisibility(View.GONE);
            material_item_text_operation.setVisibility(View.GONE);
            material_item_progress.setVisibility(View.VISIBLE);

            // Idle and waiting show zero progress with a waiting label, and connecting does the
            // same with its own label. Pause shows the saved percent, the extend step keeps the
            // bar where it was, and downloading updates only the percent.
            if (DownloadStatus.idle == entry.status || DownloadStatus.waiting == entry.status) {
                material_item_progress.setProgress(0, false);
                material_item_progress.setText("等待中");
            } else if (DownloadStatus.connecting == entry.status) {
                material_item_progress.setProgress(0, false);
                material_item_progress.setText("连接中");
            } else if (DownloadStatus.pause == entry.status) {
                material_item_progress.setProgress(entry.percent);
                material_item_progress.setText("继续");
            } else if (DownloadStatus.extend == entry.status) {
                material_item_progress.setText("解压中");
            } else if (DownloadStatus.downloading == entry.status) {
                material_item_progress.setProgress(entry.percent);
            }
        }
    }

    public void show(final Material material) {
        // Re-enables auto launch, so a download that finishes after this call opens the record
        // screen.
        setAutoLoadedToRecord(true);
        // A null material only resets the widget, through the last line. A deleted material is
        // downloaded again.
        if (material == null || material.isDeleted) {
            if (material != null) {
                checkAndStartDownload(material);
            }
        } else {
            DownloadEntry downloadEntry = DownloadManager.getInstance(mContext).getDownloadEntryByUrl(material.getDownloadUrl());
            // A cancelled entry is detached here and attached again below once it is resumed.
            if (downloadEntry != null && downloadEntry.status != DownloadStatus.cancel) {
                material.downloadEntry = downloadEntry;
            } else {
                material.downloadEntry = null;
            }

            // A failed entry is replaced by a new download. For a paused, idle or cancelled entry,
            // the container is shown, the entry is attached and it is resumed. With no entry, a
            // new download starts.
            if (downloadEntry != null) {
                if (downloadEntry.status == DownloadStatus.error) { //error状态，重新下载
                    checkAndStartDownload(material);
                } else {
                    show();
                    if (DownloadStatus.pause == downloadEntry.status || DownloadStatus.idle == downloadEntry.status || DownloadStatus.cancel == downloadEntry.status) {
                        material.downloadEntry = downloadEntry;
                        DownloadManager.getInstance(mContext).resume(downloadEntry);
                    }
                }
            } else {
                checkAndStartDownload(material);
            }
        }
        // This also sets the material field, which a pending permission result will download.
        updateOperationStatus(material);
    }


    @Override
    protected void startDownload(Material material) {
        super.startDownload(material);
        show();
    }

    private void show() {
        containerView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Clearing auto launch stops a download that finishes while hidden from opening the record
        // screen.
        containerView.setVisibility(View.GONE);
        setAutoLoadedToRecord(false);
    }


    public boolean isShowing() {
        return containerView.getVisibility() == View.VISIBLE;
    }


    @Override
    public void onDataChanged(DownloadEntry entry) {
        super.onDataChanged(entry);

        if (material != null && material.downloadEntry != null && StringUtil.equals(material.downloadEntry.url, entry.url)) {
            updateOperationStatus(material);
            if (bAutoLoadedToRecord)
                completeAndJump(entry);
        }
    }

    public boolean checkCompleteAndJump(Material material) {
        // Acts only on a material whose entry is done and has a non-empty local path. It copies
        // that path into outputPath, saves the material and launches. Returns true on that path
        // even if launchType matches no screen.
        boolean result = false;
        if (material != null && material.downloadEntry != null && material.downloadEntry.status == DownloadStatus.done && !StringUtil.isNull(material.downloadEntry.getLocalFilePath())) {
            material.outputPath = material.downloadEntry.getLocalFilePath();
            new MaterialDao(mContext).saveOrUpdate(material);
            if (launchType == 1) {
                RecordActivity.launch(mContext, material);
            } else if (launchType == 2) {
                FaceRecordActivity.luanch(mContext, material);
            }
            result = true;
        }
        return result;
    }

    public boolean completeAndJump(DownloadEntry entry) {
        // Works on the material field, not on anything carried by the entry, so that field must be
        // non-null. Unlike checkCompleteAndJump, it does not check that the local path is empty.
        boolean result = false;
        if (entry != null && entry.status == DownloadStatus.done) {
            material.outputPath = entry.getLocalFilePath();
            new MaterialDao(mContext).saveOrUpdate(material);

            if (launchType == 1) {
                RecordActivity.launch(mContext, material);
            } else if (launchType == 2) {
                FaceRecordActivity.luanch(mContext, material);
            }
            result = true;
        }
        return result;
    }


}
