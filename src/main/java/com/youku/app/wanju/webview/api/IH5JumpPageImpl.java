/*
 * Implements the page-jump interface by forwarding each request from web content to a launch call
 * for the matching screen. Every launch uses the one Activity given at construction as its
 * starting context. Sharing opens a share dialog and reports each callback outcome with a short
 * toast.
 */
package com.youku.app.wanju.webview.api;

import android.app.Activity;

import com.youku.app.wanju.activity.LoginRegisterActivity;
import com.youku.app.wanju.activity.MaterialLibraryActivity;
import com.youku.app.wanju.activity.SeriesDetailsActivity;
import com.youku.app.wanju.activity.UCenterHomePageActivity;
import com.youku.app.wanju.activity.VideoDetailsActivity;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.libumeng.share.ShareCallback;

/**
 * h5 跳转页实现类
 */
public class IH5JumpPageImpl implements IH5JumpPage {

    /**
     * Context for every launch and for the share dialog; it is fixed when the object is
     * constructed.
     */
    private Activity activity;

    public IH5JumpPageImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * 跳转到用户主页
     *
     * @param id
     */
    @Override
    public void toUcenterPage(String id) {
        UCenterHomePageActivity.launch(activity, id);
    }

    /**
     * 跳转到系列剧详情页
     *
     * @param id
     * @param type
     */
    @Override
    public void toRepositoryPage(String id, int type) {
        // The id arrives as text and is parsed to a long, so a non-numeric or null id throws
        // NumberFormatException before anything is launched.
        SeriesDetailsActivity.launch(activity, Long.parseLong(id), type);
    }

    /**
     * 视频详情页
     *
     * @param id
     */
    @Override
    public void toVideoDetailPage(String id) {
        VideoDetailsActivity.launch(activity, id);
    }

    /**
     * 素材库
     *
     * @param type
     */
    @Override
    public void toMaterialPage(int type) {
        MaterialLibraryActivity.launch(activity, type);
    }

    /**
     * 登录
     */
    @Override
    public void login() {
        LoginRegisterActivity.launch(activity);
    }

    /**
     * 登录
     */
    @Override
    public void loginForResult(int requestCode) {
        LoginRegisterActivity.launch(activity, requestCode);
    }

    /**
     * share
     */
    @Override
    public void share(String title, String info, String img, String url) {
        ShareDialog.show(activity, title, info, img, url, new ShareCallback() {
            @Override
            public void onSuccess() {
                ToastUtil.showToast("分享成功");
            }

            @Override
            public void onError() {
                ToastUtil.showError("分享失败");
            }

            @Override
            public void onCancel() {
                // A cancelled share is shown with the error-style toast, the same as a failure.
                ToastUtil.showError("取消分享");
            }
        });
    }
}
