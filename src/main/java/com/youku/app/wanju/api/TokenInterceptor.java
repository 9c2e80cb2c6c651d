/*
 * Watches each HTTP response passing through the OkHttp chain and, on status 401, posts work to
 * the UI thread that shows a login prompt over the currently resumed activity. intercept,
 * dismissLoginTips and isLoginTipsShow share the prompt through a soft reference. A repeat 401
 * while the prompt is shown on the same activity does nothing, and a prompt owned by another
 * activity is cancelled and replaced. The response is returned unchanged in every case.
 */
package com.youku.app.wanju.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.activity.LoginRegisterActivity;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.base.thread.ThreadManager;
import com.youku.base.util.Logger;

import java.io.IOException;
import java.lang.ref.SoftReference;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A interceptor class to check access-token
 */
public class TokenInterceptor implements Interceptor{

    /**
     * Holds the last shown prompt; it is set after show and cleared by dismissLoginTips.
     */
    private SoftReference<Dialog> dialogSoftReference;

    private Context mContext;

    public TokenInterceptor(Context context){
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // The request runs first; the check only inspects the result and never retries or alters
        // it.
        Response response = chain.proceed(request);
        if (response != null && response.code() == 401) {
            ThreadManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Activity activity = YoukuApplication.getInstance().getCurrentResumedActivity();
                        // Returns early when the stored dialog is owned by this same activity; a
                        // null activity never matches.
                        if( isLoginTipsShow(activity)) {
                            return;
                        }
                        // Cancels any prompt owned by another activity before deciding whether a
                        // new one can be shown.
                        dismissLoginTips();
                        if( activity == null || activity.isFinishing()){
                            return;
                        }
                        Logger.e("Token has expert, show login tips Dialog: " + activity);
                        Dialog loginDialog = DialogManager.createDialog(activity, new DialogManager.OnDialogClickListener() {
                            @Override
                            public boolean onClick(int position) {
                                try {
                                    dismissLoginTips();
                                    LoginRegisterActivity.launch(activity);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }
                        }, "用户已过期，请重新登录!", null, "登录");

                        // Setting the owner lets isLoginTipsShow recognise this dialog on the next
                        // 401.
                        loginDialog.setOwnerActivity(activity);
                        loginDialog.show();
                        dialogSoftReference = new SoftReference<>(loginDialog);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        }

        return response;
    }

    private void dismissLoginTips(){
        try {
            if( dialogSoftReference != null && dialogSoftReference.get() != null){
                dialogSoftReference.get().cancel();
            }
            // Cleared even when the dialog was already collected, so the next 401 can show a fresh
            // prompt.
            dialogSoftReference = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLoginTipsShow(Context context){
        try {
            // If getOwnerActivity returns null, the resulting exception is caught and the prompt
            // counts as not shown.
            if(dialogSoftReference != null && dialogSoftReference.get() != null
                    && dialogSoftReference.get().getOwnerActivity().equals(context)){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
