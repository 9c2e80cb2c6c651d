/*
 * Lists the upload records that the DAO reports as not complete, and lets the user pause, restart
 * or delete each one. onCreate registers a listener on the shared upload manager, loads the list,
 * builds the recycler view and fills it. onDestroy removes that listener. The activity and each
 * adapter built by fillData hold the same list object, so a record removed here disappears from
 * the adapter once it is notified. Each manager callback is posted with runOnUiThread, finds the
 * matching record with indexOf, copies the new status or percent into it, and redraws.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.android.base.widget.recycleview.WrapContentLinearLayoutManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.ormlite.UploadInfoDao;
import com.youku.app.wanju.manager.UploadManager;
import com.youku.app.wanju.manager.upload.IUploadManager;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.app.wanju.widget.ArrowRefreshHeader;
import com.youku.app.wanju.widget.XRecyclerView;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.app.wanju.widget.swipopenhelper.SwipeOpenItemTouchHelper;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadActivity extends BaseToolsActivity implements View.OnClickListener {

    private View mEmptyView;
    private XRecyclerView mRecyclerView;
    private UploadListAdapter mUploadAdapter;
    private UploadInfoDao mUploadDao;
    private IUploadManager mUploadManager;
    /**
     * Backing list for the adapter. initData replaces a null DAO result with an empty list, but a
     * pull refresh can assign null again, which fillData shows as the empty view.
     */
    private List<UploadInfo> mUploadInfoList;
    private SwipeOpenItemTouchHelper mSwipeHelper;

    private Handler mHandler = new Handler();

    /**
     * A context that is not an Activity, such as the application context, needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity, so the flag is added only in that case.
     */
    public static void launch(Context activity) {
        Intent intent = new Intent(activity, UploadActivity.class);

        if (!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * Both exits handled in this class go through back(), which sets RESULT_OK, so the fragment
     * receives that code for requectCode.
     */
    public static void launch(Fragment fragment, int requectCode) {
        Intent intent = new Intent(fragment.getActivity(), UploadActivity.class);

        fragment.startActivityForResult(intent, requectCode);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        mUploadDao = new UploadInfoDao(getApplicationContext());
        mUploadManager = UploadManager.getInstance();
        // Callbacks that arrive before the list is loaded do no harm: getUploadInfo returns null
        // while the list is null, and every refresh checks mUploadAdapter for null first.
        mUploadManager.addUploadListener(mUploadListener);
        // The order matters, because fillData reads the list loaded by initData and the views
        // found by initView.
        initData();
        initView();
        initListener();
        fillData();
    }

    private void initData() {
        mUploadInfoList = mUploadDao.getUnComplete();
        //1 2 等待或上传中、但不在上传管理器中的任务，修改为 暂停
        if (mUploadInfoList != null) {
            for (UploadInfo uploadInfo : mUploadInfoList) {
                if (uploadInfo.getStatus() == 1 ||
                        uploadInfo.getStatus() == 2) {

                    // Without this reset, such a record would stay at 1 or 2, and a tap on it
                    // would take the pause branch of onItemClick instead of restarting it.
                    if (!mUploadManager.contains(uploadInfo)) {
                        uploadInfo.setStatus(3);
                        // The change is saved so that the stored row matches the record held in
                        // memory.
                        mUploadDao.saveOrUpdate(uploadInfo);
                    }
                }
            }
        } else {
            mUploadInfoList = new ArrayList<>();
        }
    }

    private void initView() {
        mEmptyView = findViewById(R.id.view_empty);
        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerView);

        mRecyclerView.setHasFixedSize(true);
        // Loading more is turned off because the list is the whole DAO result; onLoadMore only
        // ends the loading state.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(true);

        mRecyclerView.setSwipeable(true);
        mRecyclerView.setRefreshHeader(new ArrowRefreshHeader(this));
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads from the DAO and builds a new adapter. The status reset done
                // in initData is not run again here.
                mUploadInfoList = mUploadDao.getUnComplete();
                fillData();
            }

            @Override
            public void onLoadMore() {
                mRecyclerView.onLoadComplete();
            }
        });
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * 数据填充
     */
    private void fillData() {
        // The refresh animation is ended first, so it also stops when the reload comes back empty.
        mRecyclerView.onLoadComplete();
        mRecyclerView.setEmptyView(mEmptyView);

        // Null and empty are handled the same way: the empty view is shown and the recycler is
        // hidden.
        if (mUploadInfoList == null || mUploadInfoList.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {

            // Each fill creates a new adapter over the current list; the swipe helper is created
            // and attached only once.
            mUploadAdapter = new UploadListAdapter(getApplicationContext(), mUploadInfoList);
            mRecyclerView.setAdapter(mUploadAdapter);
            if (mSwipeHelper == null) {
                mSwipeHelper = new SwipeOpenItemTouchHelper(
                        new SwipeOpenItemTouchHelper.SimpleCallback(16));
                mSwipeHelper.attachToRecyclerView(mRecyclerView);
            }
            mUploadAdapter.setOnItemClickListener(new UploadListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    //开始或暂停
                    final UploadInfo uploadInfo = mUploadInfoList.get(position);

                    // A waiting or uploading row is paused on tap, unless its percent has already
                    // reached 100, in which case the tap does nothing.
                    if (uploadInfo.getStatus() == 1 || uploadInfo.getStatus() == 2) {//等待 上传 ，点击后暂停
                        if (uploadInfo.getUploadPercent() < 100) {
                            mUploadManager.pause(uploadInfo);
                            mUploadAdapter.notifyDataSetChanged();
                        }
                    } else if (uploadInfo.getStatus() == 3 || uploadInfo.getStatus() == 7 || uploadInfo.getStatus() == 8 || uploadInfo.getStatus() == 1) { //需要开始上传
                        // Both network checks run before the upload. With no connection, or with
                        // the wifi-only preference set while off wifi, a dialog is shown and the
                        // method returns.
                        if (!NetUtil.hasInternet(UploadActivity.this)) {

                            Dialog dialog = DialogManager.createDialog(UploadActivity.this, new DialogManager.OnDialogClickListener() {
                                @Override
                                public boolean onClick(int btnType) {
                                    return true;
                                }
                            }, "无网络", "当前没有网络，请检查网络", "确定");
                            dialog.setCancelable(false);
                            dialog.show();
                            return;
                        } else if (PreferenceManager.isUploadOnOnlyWifi() && !NetUtil.isWifi(UploadActivity.this)) {

                            Dialog dialog = DialogManager.createDialog(UploadActivity.this, new DialogManager.OnDialogClickListener() {
                                @Override
                                public boolean onClick(int btnType) {
                                    // Only btnType 1 opens GeneralSettingActivity. Every click
                                    // returns true, whichever button was pressed.
                                    if (btnType == 1) {
                                        GeneralSettingActivity.launch(UploadActivity.this);
                                    }
                                    return true;
                                }
                            }, "上传权限", "当前使用移动流量无法上传，请到设置-通用中修改", "去设置", "取消");
                            dialog.setCancelable(false);
                            dialog.show();
                            return;
                        }

                        mUploadManager.upload(new IUploadManager.UploadTask(uploadInfo), true);//此时需要强制上传
                    }
                }

                @Override
                public void onItemDelClick(final int position) {
                    final UploadInfo uploadInfo = mUploadInfoList.get(position);

                    // An active record is paused and then deleted from the manager, in that order,
                    // before the database and the list are touched.
                    if (uploadInfo.getStatus() == 2 || uploadInfo.getStatus() == 1) {
                        UploadManager.getInstance().pause(uploadInfo);
                        UploadManager.getInstance().delete(uploadInfo);
                    }

                    // A record with a cloud id is first deleted on the server. Its local row and
                    // list entry are removed only if that request succeeds; on failure everything
                    // stays in place and an error toast is shown. A record without a cloud id is
                    // deleted locally at once.
                    if (!TextUtils.isEmpty(uploadInfo.getCloudId())) {

                        // The progress bar is dismissed in both callbacks, whatever the outcome.
                        ProgressBarManager.getInstance().show(UploadActivity.this);
                        ApiServiceManager.getInstance().getUserApi().delProduct(uploadInfo.getCloudId(),
                                new Callback<ApiResponse>() {
                                    @Override
                                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {


                                        if (response.isSuccessful()) {
                                            try {
                                                // A failed DAO delete is only printed, and the entry
                                                // is still removed from the list.
                                                mUploadDao.delete(uploadInfo);
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }

                                            // The notified position is one past the list index,
                                            // the same offset onStatusChange uses. The list itself
                                            // is indexed by the record's current, unshifted index.
                                            int index = mUploadInfoList.indexOf(uploadInfo);
                                            // The index is looked up again because the list may
                                            // have changed while the request ran, for example
                                            // through a refresh or a status-6 removal. A result of
                                            // -1 skips the removal.
                                            if (index >= 0) {
                                                mUploadAdapter.notifyItemRemoved(index + 1);
                                                mUploadInfoList.remove(index);
                                                mUploadAdapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            ToastUtil.showError("删除失败，请重试");
                                        }
                                        ProgressBarManager.getInstance().dismiss();
                                    }

                                    @Override
                                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                                        ToastUtil.showError("删除失败，请重试");
                                        ProgressBarManager.getInstance().dismiss();
                                    }

                                });
                    } else {

                        try {
                            mUploadDao.delete(uploadInfo);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // Here the click position is used directly, since nothing can change the
                        // list between the click and this line. For example, a tap on list index 0
                        // notifies position 1 and then removes index 0.
                        mUploadAdapter.notifyItemRemoved(position + 1);
                        mUploadInfoList.remove(position);
                        mUploadAdapter.notifyDataSetChanged();
                    }
                }
            });
        } //end else
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Sets RESULT_OK before finishing, so the back key and the iv_back icon both return OK.
     */
    public void back() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed so that the shared manager stops calling into this finished
        // activity.
        mUploadManager.removeUploadLisetener(mUploadListener);
    }

    //----------------------------------------------------------------------------------

    private UploadInfo getUploadInfo(UploadInfo uploadInfo) {
        // Returns the list's own instance that is equal to the argument, so callbacks update the
        // object the adapter draws. Returns null when the list is null or holds no match.
        if (mUploadInfoList != null) {
            int index = mUploadInfoList.indexOf(uploadInfo);
            if (index >= 0 && index < mUploadInfoList.size()) {
                return mUploadInfoList.get(index);
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            back();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        return false;
    }

    @Override
    public void onMenuClick(View v) {
    }

    /**
     * Each callback switches to the UI thread before reading or changing mUploadInfoList and the
     * adapter, so every list change happens on that one thread.
     */
    private IUploadManager.UploadListener mUploadListener = new IUploadManager.UploadListener() {

        @Override
        public void onStatusChange(final UploadInfo uploadInfo) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final UploadInfo info = getUploadInfo(uploadInfo);
                    if (info != null) {
                        info.setStatus(uploadInfo.getStatus());
                    }

                    if (info != null && mUploadAdapter != null) {
                        Logger.e("uploadactivity", "success,status=" + uploadInfo.getStatus());
                        // Status 6 takes the row out of the list, and any other status only
                        // redraws. For example, a record at index 2 notifies position 3 and is
                        // then removed.
                        if (uploadInfo.getStatus() == 6) {
                            int index = mUploadInfoList.indexOf(info);
                            if (index >= 0) {
                                mUploadAdapter.notifyItemRemoved(index + 1);
                                mUploadInfoList.remove(info);
                                mUploadAdapter.notifyDataSetChanged();
                            }

                        } else {
                            mUploadAdapter.notifyDataSetChanged();
                        }
                    }

                }
            });
        }

        @Override
        public void onFailure(final UploadInfo uploadInfo, int errorCode, final String errMsg) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // errorCode is not used, and the message only goes to the log. The record's
                    // status is copied just as in onStatusChange.
                    Logger.e("uploadactivity", "upload onFailure,errMsg=" + errMsg);
                    final UploadInfo info = getUploadInfo(uploadInfo);
                    if (info != null) {
                        info.setStatus(uploadInfo.getStatus());
                    }

                    if (info != null && mUploadAdapter != null) {
                        mUploadAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onProgressUpdate(final UploadInfo uploadInfo, final int process) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final UploadInfo info = getUploadInfo(uploadInfo);
                    if (info != null) {
                        // The percent is read from the record passed in; the process argument is
                        // not used.
                        info.setUploadPercent(uploadInfo.getUploadPercent());
                    }

                    if (info != null && mUploadAdapter != null) {
                        mUploadAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };
//-------------------------------------------------------------------------------------------
}
