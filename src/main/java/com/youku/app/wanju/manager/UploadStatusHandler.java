/*
 * Turns upload events into on-screen notices for whichever Activity is currently registered. The
 * constructor subscribes to the upload manager. onFailure and onStatusChange pass events to
 * showStatusDialog while an Activity reference is set; otherwise they keep the latest event in
 * mUploadCache, which registerUploadListener replays once. showStatusDialog moves to the UI thread
 * and shows either a top share popup or a bottom tips dialog, and mHandler closes either one after
 * ten seconds. unRegisterUploadListener closes both and drops the Activity reference.
 */
package com.youku.app.wanju.manager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.base.image.ImageLoaderManager;
import com.android.base.widget.DialogFacotry;
import com.android.base.widget.recycleview.WrapContentLinearLayoutManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.UCenterHomePageActivity;
import com.youku.app.wanju.activity.UploadActivity;
import com.youku.app.wanju.adapter.ShareItemAdapter;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.manager.upload.IUploadManager;
import com.youku.app.wanju.utils.TimeUtils;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.thread.ThreadManager;
import com.youku.base.util.Logger;
import com.youku.libumeng.ShareManager;
import com.youku.libumeng.THIRD_TYPE;
import com.youku.libumeng.share.ShareCallback;
import com.youku.libumeng.share.UmengShareImpl;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance holds at most one registered Activity, one tips dialog and one share popup, so each
 * new notice replaces the previous one of the same kind.
 */
public class UploadStatusHandler extends IUploadManager.UploadListener implements View.OnClickListener{

    /**
     * Delay in milliseconds (1000 * 10 = 10000). Both the tips dialog and the share popup use it
     * to close themselves.
     */
    private static final int DISMISS_TIME = 1000 * 10; //10s

    /**
     * A null field means no Activity is registered. A cleared referent or a finishing Activity is
     * caught separately by isEmptyActivity.
     */
    private SoftReference<Activity> activityRef;

    private Dialog hintDialog;
    private PopupWindow mUploadedPopupWindow;

    /**
     * Keeps only the newest event received while no Activity was registered, so a later event
     * overwrites an earlier one.
     */
    private UploadInfo mUploadCache;
    /**
     * This text also serves as a marker: onClick compares the clicked label against it to choose
     * which screen to open.
     */
    private String messageSuccess = "上传成功，立即查看>";
    private String messageFailed = "发布失败，去看看>";
    private static final int MSG_TYPE_DISMISS_DIALOG = 1;
    private static final int MSG_TYPE_DIMISS_POPUP = 2;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object. That
     * thread must have a Looper, or construction throws.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissing a window whose Activity is already gone can throw, so failures are only
            // printed.
            try {
                if (msg.what == MSG_TYPE_DISMISS_DIALOG) {
                    if (hintDialog != null && hintDialog.isShowing()) {
                        hintDialog.dismiss();
                    }
                } else if (msg.what == MSG_TYPE_DIMISS_POPUP) {
                    dismissPopup();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    public UploadStatusHandler(){
        // Registers itself with the UploadManager singleton as soon as it is created.
        UploadManager.getInstance().addUploadListener(this);
    }

    @Override
    public void onFailure(UploadInfo info, int code, String errMsg) {
        Logger.e("上传失败: " + info);
        // Tests only that a reference was set. showStatusDialog re-checks whether the Activity is
        // still alive, so an event that arrives after the Activity was collected is dropped, not
        // cached.
        if (activityRef != null) {
            showStatusDialog(info);
        } else {
            mUploadCache = info;
        }
    }

    @Override
    public void onStatusChange(UploadInfo info) {
        Logger.e("上传状态变更: " + info);
        if (activityRef != null) {
            showStatusDialog(info);
        } else if (info.getStatus() == 8
                || info.getStatus() == 6
                || info.getStatus() == 9
                || info.getStatus() == 7) {
            // 没有注册的Activity时缓存该状态，注册后再显示
            mUploadCache = info;
        }
    }

    /**
     * True when nothing is registered, the referent has been collected, or the Activity is
     * finishing.
     */
    private boolean isEmptyActivity() {
        return activityRef == null || activityRef.get() == null
                || activityRef.get().isFinishing();
    }

    /**
     * Applies the same three tests and returns the live Activity, or null.
     */
    private Activity getActivity(){
        return activityRef == null || activityRef.get() == null
                || activityRef.get().isFinishing() ? null : activityRef.get();
    }

    private void showStatusDialog(final UploadInfo info){
        Logger.d("showStatusDialog: " + info +  " activityRef: " + activityRef);
        // Checking early avoids posting UI work when no Activity can show it.
        if (isEmptyActivity()) {
            return;
        }

        // 上传进行中的状态不提示
        if(info == null || info.getStatus() == 1 || info.getStatus() == 2
                || info.getStatus() == 3 || info.getStatus() == 4){
            return;
        }

        // Window operations must run on the UI thread, so the rest is posted through ThreadManager
        // instead of running on the caller's thread.
        ThreadManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The old tips dialog is closed first so that a new event never stacks a
                    // second dialog.
                    if (hintDialog != null && hintDialog.isShowing()) {
                        hintDialog.dismiss();
                    }

                    // Checked again because the Activity may have finished between posting the
                    // work and running it.
                    if (isEmptyActivity()) {
                        return;
                    }
                    Activity activity = getActivity();

                    // Status 6 shows the share popup instead of the tips dialog. The success
                    // branch below therefore only ever sees status 5.
                    if (info.getStatus() == 6) {
                        showUploadShareDialog(activity, info);
                        return;
                    }

                    View tipsLayout = LayoutInflater.from(activity).inflate(
                            R.layout.upload_bottom_tips_layout, null);
                    ImageView imageCover = (ImageView) tipsLayout.findViewById(R.id.iv_cover);
                    TextView txt_duration = (TextView) tipsLayout.findViewById(R.id.txt_duration);
                    TextView txt_title = (TextView) tipsLayout.findViewById(R.id.txt_title);
                    TextView txt_status = (TextView) tipsLayout.findViewById(R.id.txt_status);
                    ImageView upload_tips_btn_close = (ImageView) tipsLayout.findViewById(R.id.upload_tips_btn_close);

                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .resetViewBeforeLoading(true)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.ARGB_8888)
                            .showImageOnLoading(R.drawable.img_coverloading)
                            .showImageOnFail(R.drawable.img_coverloading)
                            .imageScaleType(ImageScaleType.EXACTLY).build();

                    if (info.getCover().startsWith("http")) {
                        ImageLoaderManager.getInstance().displayImage(info.getCover(), imageCover, options);
                    } else {
                        ImageLoaderManager.getInstance().displayImage("file://" + info.getCover(), imageCover, options);
                    }

                    txt_title.setText(info.getDesc());

                    txt_duration.setText(TimeUtils.parseToVideoTime(info.getDuration()));

                    // Only statuses 5, 7 and 8 set a label. Any other status that reaches here,
                    // such as 9, builds the layout but shows no dialog.
                    boolean isSet = false;
                    if (info.getStatus() == 6
                            || info.getStatus() == 5) {
                        txt_status.setText(messageSuccess);
                        txt_status.setTextColor(getActivity().getResources().getColor(R.color.upload_tips_success));
                        isSet = true;
                    } else if (info.getStatus() == 7
                            || info.getStatus() == 8) {
                        txt_status.setText(messageFailed);
                        txt_status.setTextColor(getActivity().getResources().getColor(R.color.upload_tips_failed));
                        isSet = true;
                    }

                    if (isSet) {
                        // The tag carries the UploadInfo to onClick, which reads the user id from
                        // it.
                        txt_status.setTag(info);
                        txt_status.setOnClickListener(UploadStatusHandler.this);
                        upload_tips_btn_close.setOnClickListener(UploadStatusHandler.this);

                        if (!activity.isFinishing()) {
                            try {
                                hintDialog = DialogFacotry.createBottomDialog(activity, tipsLayout);
                                hintDialog.setCanceledOnTouchOutside(true);
                                hintDialog.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Removing the pending message first means a new notice restarts the
                    // ten-second timer rather than being closed by an older one.
                    mHandler.removeMessages(MSG_TYPE_DISMISS_DIALOG);
                    mHandler.sendEmptyMessageDelayed(MSG_TYPE_DISMISS_DIALOG, DISMISS_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows a top popup with the upload cover and a row of share targets. It closes any earlier
     * popup first, and the handler closes it after DISMISS_TIME.
     */
    public void showUploadShareDialog(final Activity activity, final UploadInfo info){
        if (activity == null || activity.isFinishing()) return;
        // 先关闭原有弹出来
        dismissPopup();

        View view = View.inflate(activity, R.layout.dialog_upload_share, null);
        // The popup is not focusable. Outside touches dismiss it, and a background drawable is set
        // because older platform versions only handle outside touches when one is present.
        mUploadedPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        mUploadedPopupWindow.setTouchable(true);
        mUploadedPopupWindow.setOutsideTouchable(true);
        mUploadedPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        ImageView ivCover = (ImageView) view.findViewById(R.id.iv_cover);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL));
        // Share targets, listed in the order the adapter shows them.
        List<THIRD_TYPE> types = new ArrayList<THIRD_TYPE>();
        types.add(THIRD_TYPE.QQ);
        types.add(THIRD_TYPE.QZONE);
        types.add(THIRD_TYPE.WEIXIN);
        types.add(THIRD_TYPE.WEIXIN_CIRCLE);
        types.add(THIRD_TYPE.WEIBO);
        ShareItemAdapter mAdapter = new ShareItemAdapter(activity, types, new ShareItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(THIRD_TYPE type) {
                // If the target's client app is missing, a toast appears instead of sharing. WEIBO
                // skips this check and always goes on to share. The popup closes in every case.
                if (!ShareManager.getInstance().checkTypeExist(activity, type) && type != THIRD_TYPE.WEIBO) {
                    if(type == THIRD_TYPE.QQ || type == THIRD_TYPE.QZONE){
                        ToastUtil.showError("您没有安装QQ");
                    } else if(type == THIRD_TYPE.WEIXIN || type == THIRD_TYPE.WEIXIN_CIRCLE){
                        ToastUtil.showError("您没有安装微信");
                    }
                } else{
                    ((UmengShareImpl)ShareManager.getInstance()).shareType(activity, info.getDesc(), "分享自 " +  LoginManager.getInstance().getUserInfo().nickName + " 的玩剧作品", info.getCover(), info.getDetailUrl(), type, shareCallback);
                    }
                dismissPopup();
            }
        });
        recyclerView.setAdapter(mAdapter);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnLoading(R.drawable.img_coverloading)
                .showImageOnFail(R.drawable.img_coverloading)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        if (info.getCover().startsWith("http")) {
            ImageLoaderManager.getInstance().displayImage(info.getCover(), ivCover, options);
        } else {
            ImageLoaderManager.getInstance().displayImage("file://" + info.getCover(), ivCover, options);
        }

        // A tap on the popup's root view closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // A tap on the cover opens the uploader's home page, then closes the popup.
        ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UCenterHomePageActivity.launch(activity, info.getUserId());
                dismissPopup();
            }
        });

        if (!activity.isFinishing()) {
            try {
                mUploadedPopupWindow.showAtLocation(activity.getWindow().getDecorView().getRootView(), Gravity.TOP, 0, 0);
            } catch (Exception e) {
            }
            // The popup uses its own message type, so its timer is independent of the tips
            // dialog's timer.
            mHandler.removeMessages(MSG_TYPE_DIMISS_POPUP);
            mHandler.sendEmptyMessageDelayed(MSG_TYPE_DIMISS_POPUP, DISMISS_TIME);
        }
    }

        /**
         * 注册用于显示上传状态的Activity，并显示已缓存的状态
         *
         * @param activity
         */
    public synchronized void registerUploadListener(Activity activity) {
        activityRef = new SoftReference<Activity>(activity);
        if (mUploadCache != null) {
            showStatusDialog(mUploadCache);
            mUploadCache = null;
        }
    }

    /**
     * 关闭已显示的弹窗并解除对Activity的引用
     */
    public synchronized void unRegisterUploadListener() {
        // The finally block clears every reference even if a dismiss throws, so no window or
        // Activity is kept after this call.
        try {
            if (hintDialog != null) {
                hintDialog.dismiss();
            }
            if(mUploadedPopupWindow != null){
                mUploadedPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            hintDialog = null;
            mUploadedPopupWindow = null;

            activityRef = null;
        }

    }

    /**
     * Only hides the popup and keeps the field. unRegisterUploadListener is the method that clears
     * it.
     */
    private void dismissPopup(){
        if(mUploadedPopupWindow != null && mUploadedPopupWindow.isShowing()) {
            mUploadedPopupWindow.dismiss();
        }
    }

    /**
     * On success, a toast is shown and the share is reported to the task API, whose response is
     * only logged. Errors and cancellation only show a toast.
     */
    protected ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onShare(THIRD_TYPE type) {

        }

        @Override
        public void onSuccess(THIRD_TYPE type) {
            ToastUtil.showToast("分享成功");

            ApiServiceManager.getInstance().getTaskDataSource().taskShare(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    Logger.w("taskShare.onResponse: " + response);
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    Logger.w("taskShare.onFailure: " + t);
                }
            });
        }

        @Override
        public void onError(THIRD_TYPE type) {
            ToastUtil.showError("分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtil.showError("取消分享");
        }
    };

    @Override
    public void onClick(View v) {
        // Clicks are ignored once the Activity is gone. Every other click runs inside the try
        // block, so a missing dialog cannot crash the app.
        if (isEmptyActivity()) {
            return;
        }

        try{
            if(R.id.upload_tips_btn_close == v.getId()){
                // The close button only dismisses the tips dialog.
                hintDialog.dismiss();
            } else if(R.id.txt_status == v.getId()){
                hintDialog.dismiss();
                UploadInfo uploadInfo = (UploadInfo) v.getTag();
                // The label text, not the status, picks the target. A success label opens the
                // user's home page; the failed label opens UploadActivity. Neither opens if the
                // current Activity is already of that class.
                if(messageSuccess.equals(((TextView)v).getText().toString())){
                    if(!getActivity().getClass().equals(UCenterHomePageActivity.class)){
                        UCenterHomePageActivity.launch(getActivity(), uploadInfo.getUserId());
                    }
                } else{
                    if(!getActivity().getClass().equals(UploadActivity.class)){
                        UploadActivity.launch(getActivity());
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
