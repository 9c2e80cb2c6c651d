/*
 * Bottom sheet that shares a title, text, image and link to a chosen platform. The constructor
 * stores the content, inflates the layout and wires every target button to onClick. onClick
 * reports the chosen type to the caller's ShareCallback, checks that QQ or WeChat is installed
 * where needed, starts the share through ShareManager with an InnerCallback, or copies the link to
 * the clipboard, and then dismisses the sheet. InnerCallback shows the shared loading dialog while
 * sharing, hides it on every outcome, reports success to the server, and forwards the first
 * outcome to the caller's callback. The host activity must pass its results to onActivityResult.
 */
package com.youku.app.wanju.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.socialize.UMShareAPI;
import com.youku.app.wanju.R;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.base.util.Logger;
import com.youku.libumeng.ShareManager;
import com.youku.libumeng.THIRD_TYPE;
import com.youku.libumeng.share.ShareCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareDialog extends Dialog implements View.OnClickListener {

	private String sTitle;
	private String sInfo;
	private String sImgUrl;
	private String sH5Url;
	private ShareCallback sCallback;
	private Activity mActivity;
	private ProgressDialog mProgressdiDialog;
    public static final int MSG_FINISH = 1;

	public static ShareDialog show(Activity activity, String title, String info, String imgUrl, String h5Url, ShareCallback callback) {
		ShareDialog shareDialog = new ShareDialog(activity, title, info, imgUrl, h5Url, callback);
		shareDialog.show();
		return shareDialog;
	}

	public ShareDialog(Activity activity, String title, String info, String imgUrl, String h5Url, ShareCallback callback) {
		super(activity, R.style.dialog_activity);
		this.sTitle = title;
		this.sInfo = info;
		this.sImgUrl = imgUrl;
		this.sH5Url = h5Url;
		this.sCallback = callback;
		this.mActivity = activity;
		getWindow().setGravity(Gravity.BOTTOM);
		setContentView(R.layout.usercenter_share_dialog);
		findViewById(R.id.close_share_dialog).setOnClickListener(this);
		findViewById(R.id.ucenter_share_qq).setOnClickListener(this);
		findViewById(R.id.ucenter_share_qqzone).setOnClickListener(this);
		findViewById(R.id.ucenter_share_wx).setOnClickListener(this);
		findViewById(R.id.ucenter_share_wxq).setOnClickListener(this);
		findViewById(R.id.ucenter_share_sina).setOnClickListener(this);
		findViewById(R.id.ucenter_share_copy).setOnClickListener(this);
		// Fires only when the sheet is cancelled, by back or a touch outside. Closing it through a
		// button calls dismiss, which does not run this listener.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (sCallback != null) {
					sCallback.onCancel();
				}
			}
		});
		// The layout is set after setContentView so the sheet spans the full width and wraps its
		// height.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.close_share_dialog) {
			dismiss();//退出当前页面分享界面消失
		} else if (view.getId() == R.id.ucenter_share_qq) {
			if (sCallback != null) {
				sCallback.onShare(THIRD_TYPE.QQ);
			}
			if(ShareManager.getInstance().checkTypeExist(mActivity, THIRD_TYPE.QQ)){
				ShareManager.getInstance().shareType(mActivity, sTitle, sInfo, sImgUrl, sH5Url, THIRD_TYPE.QQ, new InnerCallback(this));
			}else{
				ToastUtil.showError("您没有安装QQ");
			}
		} else if (view.getId() == R.id.ucenter_share_qqzone) {
			if (sCallback != null) {
				sCallback.onShare(THIRD_TYPE.QZONE);
			}
			// QZone sharing is gated on the QQ install check, not on a QZONE check.
			if(ShareManager.getInstance().checkTypeExist(mActivity, THIRD_TYPE.QQ)){
				ShareManager.getInstance().shareType(mActivity, sTitle, sInfo, sImgUrl, sH5Url, THIRD_TYPE.QZONE, new InnerCallback(this));
			}else{
				ToastUtil.showError("您没有安装QQ");
			}
		} else if (view.getId() == R.id.ucenter_share_wx) {
			if (sCallback != null) {
				sCallback.onShare(THIRD_TYPE.WEIXIN);
			}
			if (ShareManager.getInstance().checkTypeExist(mActivity, THIRD_TYPE.WEIXIN)) {
				ShareManager.getInstance().shareType(mActivity, sTitle, sInfo, sImgUrl, sH5Url, THIRD_TYPE.WEIXIN, new InnerCallback(this));
			} else {
				ToastUtil.showError("您没有安装微信");
			}
		} else if (view.getId() == R.id.ucenter_share_wxq) {
			if (sCallback != null) {
				sCallback.onShare(THIRD_TYPE.WEIXIN_CIRCLE);
			}
			if (ShareManager.getInstance().checkTypeExist(mActivity, THIRD_TYPE.WEIXIN_CIRCLE)) {
				ShareManager.getInstance().shareType(mActivity, sTitle, sInfo, sImgUrl, sH5Url, THIRD_TYPE.WEIXIN_CIRCLE, new InnerCallback(this));
			} else {
				ToastUtil.showError("您没有安装微信");
			}
		} else if (view.getId() == R.id.ucenter_share_sina) {
			if (sCallback != null) {
				sCallback.onShare(THIRD_TYPE.WEIBO);
			}
			// Weibo has no install check and goes straight to ShareManager.
			ShareManager.getInstance().shareType(mActivity, sTitle, sInfo, sImgUrl, sH5Url, THIRD_TYPE.WEIBO, new InnerCallback(this));
			
			
		} else if(R.id.ucenter_share_copy == view.getId())
		{
			// Only the link is copied. The title and text are not included.
			ClipboardManager myClipboard  = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData myClip = ClipData.newPlainText("text", sH5Url);
			myClipboard.setPrimaryClip(myClip);
			ToastUtil.showToast("已复制");
		}

		// Every branch ends here, so the sheet closes as soon as a share starts. InnerCallback
		// keeps running afterwards because it uses this instance's fields, not the window.
		dismiss();//退出当前页面分享界面消失
	}

	/**
	 * The server report is fire-and-forget. Its response or failure is only logged.
	 */
	private void reportShare() {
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

	/**
	 * Relays ShareManager's progress to the loading dialog and the caller. The dialog field is
	 * nulled on each outcome.
	 */
	class InnerCallback extends ShareCallback {

		private ShareDialog dialog;

		InnerCallback(ShareDialog activity) {
			dialog = activity;
		}

		@Override
		public void onStart() {
			// Skips showing the loading dialog when the activity is finishing, because its window
			// can no longer host a dialog.
			if(mActivity != null && !mActivity.isFinishing()){
				ProgressBarManager.getInstance().show(mActivity);
			}
		}

		@Override
		public void onShare(THIRD_TYPE type) {

		}

		@Override
		public void onSuccess(THIRD_TYPE type) {
			if(mActivity != null && !mActivity.isFinishing()){
				ProgressBarManager.getInstance().dismiss();
			}
			// The server is told about the share before the caller is notified, and only on
			// success.
			ShareDialog.this.reportShare();//调用上报方法

			if (sCallback != null) {
				sCallback.onSuccess(type);
				// Clearing sCallback makes the caller hear only one outcome. It also means a later
				// cancel of the sheet no longer reaches the caller.
				sCallback = null;
			}
			dialog = null;
		}

		@Override
		public void onError(THIRD_TYPE type) {
		    if(mActivity != null && !mActivity.isFinishing()){
		            ProgressBarManager.getInstance().dismiss();
		    }
			if (sCallback != null) {
				sCallback.onError(type);
				sCallback = null;
			}
			dialog = null;
		}

		@Override
		public void onCancel() {
		    if(mActivity != null && !mActivity.isFinishing()){
	            ProgressBarManager.getInstance().dismiss();
		    }

			if (sCallback != null) {
				sCallback.onCancel();
				sCallback = null;
			}
			dialog = null;
		}
	}

    public static void onResume() {
    }

    /***
     * 在activity.onActivityResult()中手动调用，将结果交给UMShareAPI处理
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The result goes to UMShareAPI through the application context, not the activity.
        UMShareAPI.get(activity.getApplicationContext()).onActivityResult(requestCode, resultCode, data);

    }
}
