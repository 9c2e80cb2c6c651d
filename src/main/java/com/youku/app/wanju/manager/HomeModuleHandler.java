/*
 * Holds the home page's first CMS module as shared state and drives the sign-in dialog and the
 * bottom sign-in icon from it. setCMSModule stores a module, clears the once-per-module dialog
 * flag and broadcasts EVENT_HOME_MODULE_CHANGE through ObserverManager. showCheckInDialog opens
 * TaskSignInDialog through an inner listener that marks check-in done, rebroadcasts and forwards
 * to the caller's listener. getCMSModuleView builds the icon and keeps a soft reference to it, so
 * that updateCheckInStatus and updateModuleView can later switch its drawable between the finished
 * and unfinished images.
 */
package com.youku.app.wanju.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.LoginRegisterActivity;
import com.youku.app.wanju.vo.CMSModule;
import com.youku.app.wanju.vo.CMSModulePage;
import com.youku.app.wanju.webview.WebViewUtils;
import com.youku.app.wanju.widget.dialog.TaskSignInDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;

public class HomeModuleHandler {

    public static final String EVENT_HOME_MODULE_CHANGE = "EVENT_HOME_MODULE_CHANGE";

    private CMSModule cmsModule;

    private static HomeModuleHandler INSTANCE = null;

    /**
     * Created lazily on the first call, and later calls return the same object, so cmsModule, the
     * dialog flag and the held references are shared by every caller.
     */
    public static HomeModuleHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HomeModuleHandler();
        }
        return INSTANCE;
    }

    /**
     * Cleared by every setCMSModule and set by a showCheckInDialog call that opens the dialog, so
     * the dialog opens at most once for each stored module.
     */
    private boolean isTaskDialogShow = false;//签到框只显示一次

    public void setCMSModule(List<CMSModulePage> cmsModulePageList) {
        // getIndexModule may return null, and that null still replaces the stored module and is
        // broadcast.
        setCMSModule(getIndexModule(cmsModulePageList));
    }

    public void setCMSModule(CMSModule cmsModule) {
        // Clearing the flag here lets a newly stored module, or the same one stored again by
        // resetCMSModule, show the dialog again.
        isTaskDialogShow=false;
        this.cmsModule = cmsModule;
        //当收到广播，改变签到状态图标
        ObserverManager.getInstance().dispatchEvent(EVENT_HOME_MODULE_CHANGE, cmsModule);
    }

    /**
     * 签到结束回掉
     */
    TaskSignInDialog.OnOperationListener outOperationListener;

    /**
     * One fixed listener is handed to every dialog. It reads outOperationListener when each
     * callback runs, so the listener from the most recent showCheckInDialog call gets the events.
     */
    private TaskSignInDialog.OnOperationListener oprationListener = new TaskSignInDialog.OnOperationListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (outOperationListener != null) {
                outOperationListener.onDismiss(dialog);
            }
        }

        @Override
        public void onCheckIn(DialogInterface dialog) {
            if (outOperationListener != null) {
                outOperationListener.onCheckIn(dialog);
            }
        }

        @Override
        public void onCheckInResult(boolean success) {
            //只要到有签到状态，就会改变UI
            HomeModuleHandler.getInstance().updateCheckInStatus(true);
            // The icon is marked finished whatever success is, and the broadcast then carries the
            // module with its progress raised to its total.
            ObserverManager.getInstance().dispatchEvent(EVENT_HOME_MODULE_CHANGE, cmsModule);//签到完成，改变底部图标
            if (outOperationListener != null) {
                outOperationListener.onCheckInResult(success);
            }
        }
    };

    /**
     * 重置签到状态
     */
    public void resetCMSModule() {

        // Module, property and progress must all exist; otherwise nothing is reset and no event is
        // sent.
        if (cmsModule != null && cmsModule.property != null && cmsModule.property.progress != null) {
            cmsModule.property.progress.progress = 0;
            // Storing the same module again clears isTaskDialogShow and broadcasts its progress of
            // 0.
            setCMSModule(cmsModule);
        }

    }

    /**
     * 获取首页模板
     */
    public CMSModule getIndexModule(List<CMSModulePage> cmsModulePageList) {
        // Pages are scanned in order. The result is the first module of the first "indexpage" page
        // that has modules; a null or empty list, or no such page, gives null.
        if (!StringUtil.isNull(cmsModulePageList)) {
            for (CMSModulePage cmsModulePage : cmsModulePageList) {
                if ("indexpage".equals(cmsModulePage.page_name) && !StringUtil.isNull(cmsModulePage.modules)) {
                    return cmsModulePage.modules.get(0);//取首页的第一个模块
                }
            }
        }
        return null;
    }

    /**
     * 是否已经签到
     */
    public boolean isCheckInComplete() {
        boolean isCheckInComplete = false;
        // A missing module or property counts as not signed in.
        if (cmsModule != null && cmsModule.property != null) {
            isCheckInComplete = cmsModule.property.isFinish();
        }
        return isCheckInComplete;
    }

    /**
     * 判断是否继续显示签到的弹框(如果未登录，登录之后要关闭该弹框)
     */
    public void validateCheckInDialog() {
        // When the user is logged out nothing happens; when logged in, any dialog still reachable
        // is closed and the check-in is marked complete.
        if (LoginManager.getInstance().isLogin()) {
            if (dialogSoftReference != null && dialogSoftReference.get() != null) {
                dialogSoftReference.get().dismiss();
                // Dropping the reference keeps a later call from dismissing the same dialog again.
                dialogSoftReference = null;
            }
            updateCheckInStatus(true);
        }
    }

    private SoftReference<TaskSignInDialog> dialogSoftReference;

    /**
     * 显示签到对话框
     */
    public boolean showCheckInDialog(Activity activity) {
        return showCheckInDialog(activity, null);
    }

    public boolean showCheckInDialog(Activity activity, TaskSignInDialog.OnOperationListener operationListener) {
        // Every condition must hold; otherwise the method returns false and the caller's listener
        // is not stored.
        if (cmsModule != null && !isTaskDialogShow && cmsModule.property != null && !cmsModule.property.isFinish() && activity != null && !activity.isFinishing()) {
            outOperationListener = operationListener;

            Logger.w("showCheckInDialog: ");
            TaskSignInDialog taskSignInPopWindow = TaskSignInDialog.show(activity, oprationListener);
            // A soft reference lets the dialog be collected, so validateCheckInDialog can only
            // close it while it is still reachable.
            dialogSoftReference = new SoftReference<TaskSignInDialog>(taskSignInPopWindow);
            isTaskDialogShow = true;
            return true;
        }
        return false;
    }

    /**
     * 获取底部签到模块的图标，模块不存在、隐藏或没有属性时返回null
     */
    public View getCMSModuleView(final Context context) {
        View cmsCheckInView = null;

        // A hidden module, or one without a property, gives null and leaves the previous icon
        // reference in place.
        if (cmsModule != null && !cmsModule.hide && cmsModule.property != null) {
            ImageView currentImageView = new ImageView(context);
            cmsCheckInView = currentImageView;
            // A finished property shows btn_task; an unfinished one shows btn_checkin.
            currentImageView.setImageResource(cmsModule.property.isFinish() ? R.drawable.btn_task : R.drawable.btn_checkin);

            final String jump = cmsModule.property.jump;
            // With an empty jump target the icon gets no click handler.
            if (!StringUtil.isNull(jump)) {
                currentImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A logged-out tap opens the login screen and shows a warning instead of
                        // following the jump.
                        if (!LoginManager.getInstance().isLogin()) {
                            LoginRegisterActivity.launch(context);
                            ToastUtil.showWarning(R.string.ucenter_plz_login);
                            return;
                        }
                        WebViewUtils.invokeSchemeJump(context, jump);
                    }
                });
            }
            // Replacing the reference means only the most recently built icon follows later status
            // changes.
            cmsViewReference = new SoftReference<ImageView>(currentImageView);//只保留当前的底部模块
        }

        return cmsCheckInView;
    }

    //缓存最近生成的底部图标（签到，或者已完成）的引用
    private SoftReference<ImageView> cmsViewReference;

    /**
     * 刷新签到状态，客户端直接改变签到状态
     */
    public void updateCheckInStatus(boolean isCheckInSuccess) {
        if (cmsModule != null && cmsModule.property != null && cmsModule.property.progress != null) {

            // For example, with a total of 7, true sets progress to 7 and false sets it to 0; the
            // held icon is then redrawn.
            cmsModule.property.progress.progress = isCheckInSuccess ? cmsModule.property.progress.total : 0;
            updateModuleView();
        }
    }

    public void updateModuleView() {
        if (cmsViewReference != null && cmsViewReference.get() != null) {
            // Does nothing when no icon is held or the icon has been collected.
            cmsViewReference.get().setImageResource(cmsModule.property.isFinish() ? R.drawable.btn_task : R.drawable.btn_checkin);//正常图标
        }
    }

    public void updateModuleView(ImageView currentImageView) {
        // Adopts an icon built elsewhere as the one that later status changes redraw.
        cmsViewReference = new SoftReference<ImageView>(currentImageView);//只保留当前的底部模块

        updateModuleView();
    }

}
