/*
 * Shows a full-screen guide prompting the user to sign in for a task, and on tap runs the sign-in
 * request. The closing and cancel paths report onDismiss to the listener; the sign-in tap reports
 * onCheckIn, then checks login and connectivity, and only if both pass sends the request. The
 * request's outcome comes back later through onCheckInResult, after the dialog has already closed,
 * and a success records the sign-in time for the current user.
 */
package com.youku.app.wanju.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.LoginRegisterActivity;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.base.util.NetUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskSignInDialog extends Dialog implements View.OnClickListener{

    private OnOperationListener onOperationListener;

    /**
     * Returns null if building or showing the dialog throws, so callers must null-check the
     * result.
     */
    public static TaskSignInDialog show(final Activity activity, OnOperationListener operationListener){
        TaskSignInDialog dialog = null;
        try{
            dialog = new TaskSignInDialog(activity, operationListener);
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    public TaskSignInDialog(final Activity activity, OnOperationListener operationListener){
        super(activity, R.style.dialog_sign_guide);
        onOperationListener = operationListener;
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        // Back or outside-touch cancellation reports through onDismiss, just as the close button
        // does.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(onOperationListener!=null){
                    onOperationListener.onDismiss(TaskSignInDialog.this);
                }
            }
        });
        setContentView(R.layout.task_signin_guide_dialog);
        findViewById(R.id.task_sign_btn_close).setOnClickListener(this);
        findViewById(R.id.task_sign_cover2).setOnClickListener(this);
        // Both -1 values mean MATCH_PARENT, so the guide covers the whole screen.
        window.setLayout(-1, -1);
    }

    @Override
    public void onClick(View view) {
        if(R.id.task_sign_btn_close == view.getId()){
            if(onOperationListener!=null){
                onOperationListener.onDismiss(TaskSignInDialog.this);
            }
        }else if(R.id.task_sign_cover2 == view.getId()){
            // onCheckIn fires before the login and network checks, so the listener hears of the
            // tap even when no request follows.
            if(onOperationListener!=null){
                onOperationListener.onCheckIn(TaskSignInDialog.this);
            }
            // Not logged in: shows a toast and opens login, and returning here skips the dismiss
            // below, so the guide stays open.
            if(!LoginManager.getInstance().isLogin()){
                ToastUtil.showToast("登录后才能签到哦!");
                LoginRegisterActivity.launch(getContext());
                return;
            }
            // With no connection the method also returns early, leaving the dialog open so the
            // user can retry.
            if (!NetUtil.hasInternet(getContext())) {
                ToastUtil.showWarning(R.string.net_error_retry_tips);
                return ;
            }
            // The request is asynchronous; execution goes straight on to dismiss(), so both
            // callbacks run after the dialog is gone and reach the caller only through the
            // listener.
            ApiServiceManager.getInstance().getTaskDataSource()
                    .taskSignIn(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            // An HTTP error or a body that reports no success is a failed
                            // sign-in, told as a transport failure is.
                            if (!response.isSuccessful() || response.body() == null
                                    || !response.body().isSuccess()) {
                                onFailure(call, null);
                                return;
                            }
                            ToastUtil.showToast("签到成功");

                            // The stored time is keyed by the current user's id.
                            PreferenceManager.setCheckInTime(LoginManager.getInstance().getUserId(),
                                    System.currentTimeMillis());
                            if(onOperationListener!=null){
                                onOperationListener.onCheckInResult(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            // A failure shows the network warning only when the device is offline;
                            // a server-reported failure is silent here and is signalled only by
                            // onCheckInResult(false).
                            if (!NetUtil.hasInternet(getContext())) {
                                ToastUtil.showWarning(R.string.net_error_retry_tips);
                            }
                            if(onOperationListener!=null){
                                onOperationListener.onCheckInResult(false);
                            }
                        }
                    });
        }
        // Reached by the close button and after the request is sent; any other view id also
        // dismisses.
        dismiss();
    }

    public OnOperationListener getOnOperationListener() {
        return onOperationListener;
    }

    public void setOnOperationListener(OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    public interface OnOperationListener{
        void onCheckIn(DialogInterface dialog);
        void onCheckInResult(boolean success);
        void onDismiss(DialogInterface dialog);
    }
}
