/*
 * Runs the app login by handing off at once to the passport login screen, then turning a passport
 * result into an app session. The `launch` overloads open this screen with a slide transition,
 * optionally carrying a target action that is opened after a successful login. `onActivityResult`
 * chains two API calls: `login` registers the passport user and reports whether they are new, then
 * `getUserInfo` fetches the app profile. That profile is stored in `LoginManager` along with the
 * passport token, and templates, push alias and analytics are initialised. Every failure branch
 * dismisses the progress dialog, shows an error toast, logs out and finishes.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.umeng.socialize.UMShareAPI;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.LoginResponse;
import com.youku.app.wanju.manager.DataInitManager;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.push.PushManager;
import com.youku.app.wanju.utils.WanjuUtils;
import com.youku.app.wanju.webview.WebViewUtils;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;
import com.youku.libumeng.WeiXinLoginManager;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.result.UserInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录注册
 */
public class LoginRegisterActivity extends Activity implements View.OnTouchListener {
    /**
     * Request code for the passport login screen; `onActivityResult` matches on it to know the
     * result came from that screen.
     */
    private static final int EXTRA_TARGET_PASSPORT = 0x00de;
    private static final int YOUKU_LOGIN_REQUEST_CODE = 100;
    /**
     * 微信、QQ、微博、优酷版本的配置表示
     */
    private ImageView login_btn_sns_wechat,login_btn_sns_qq,login_btn_sns_weibo,login_btn_sns_youku;

    /**
     * Not assigned in this class; the loading dialog shown during login comes from
     * `ProgressBarManager` instead.
     */
    private Dialog progressBar;

    /**
     * 启动Activity
     */
    public static void launch(Context context){
        // Android requires `FLAG_ACTIVITY_NEW_TASK` when an activity is started from a
        // non-Activity context such as an Application or Service. The enter/exit animation can
        // only be overridden on an Activity, so it is skipped in that case.
        Intent intent = new Intent(context, LoginRegisterActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.anim_login_in, R.anim.anim_login_out);
        }
    }

    private static final String EXTRA_TARGET_ACTION = "EXTRA_TARGET_ACTION";

    /**
     * Optional action handed to `WebViewUtils.parserUrl` once login succeeds; it stays null when
     * the launcher passed none.
     */
    private String targetAction;

    /**
     * Same as `launch(Context)` but also stores `targetAction` in the intent, which `onCreate`
     * reads back.
     */
    public static void launch(Context context, String targetAction){
        Intent intent = new Intent(context, LoginRegisterActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_TARGET_ACTION, targetAction);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.anim_login_in, R.anim.anim_login_out);
        }
    }

    /**
     * 启动Activity
     */
    public static void launch(Fragment fragment){
        // `getActivity()` is dereferenced, so the fragment must be attached when this is called.
        Intent intent = new Intent(fragment.getActivity(), LoginRegisterActivity.class);
        fragment.startActivity(intent);
        fragment.getActivity().overridePendingTransition(R.anim.anim_login_in, R.anim.anim_login_out);
    }

    /**
     * 启动Activity
     */
    public static void launch(Fragment fragment, int requestCode){
        // The result goes to the fragment under `requestCode`: `RESULT_OK` after a successful
        // login, `RESULT_CANCELED` on back or touch.
        Intent intent = new Intent(fragment.getActivity(), LoginRegisterActivity.class);
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.anim_login_in, R.anim.anim_login_out);
    }

    /**
     * 启动Activity
     */
    public static void launch(Activity context, int requestCode){
        Intent intent = new Intent(context, LoginRegisterActivity.class);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.anim_login_in, R.anim.anim_login_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is attached; this screen sets no layout of its own.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//先去掉标题栏

        // A malformed extra must not stop the login, so any exception while reading it is ignored
        // and `targetAction` stays null.
        try {
            if (getIntent().hasExtra(EXTRA_TARGET_ACTION)) {
                targetAction = getIntent().getStringExtra(EXTRA_TARGET_ACTION);
            }
        } catch (Exception e) {

        }
        // Hands control straight to the passport login screen; everything after that happens in
        // `onActivityResult`.
        PassportManager.getInstance().startLoginActivityForResult(this, EXTRA_TARGET_PASSPORT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key: it reports cancellation, then leaves through `onBackPressed` with
        // the exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            onBackPressed();
            overridePendingTransition(R.anim.anim_login_out, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself cancels and closes the screen with the exit
        // animation.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.anim_login_out, 0);
        return super.onTouchEvent(event);
    }

    /**
     * A `ColorMatrix` that keeps the RGB channels and scales alpha by 0.5, so a pressed button is
     * drawn at half opacity.
     */
    private static final float[] BUTTTON_PRESSED = new float[] {
        1, 0, 0, 0, 0,
        0, 1, 0, 0, 0,
        0, 0, 1, 0, 0,
        0, 0, 0, 0.5f, 0
    };

    /**
     * The identity matrix, which restores full opacity on release.
     */
    private static final float[] BUTTTON_RELEASED = new float[] {
        1, 0, 0, 0, 0,
        0, 1, 0, 0, 0,
        0, 0, 1, 0, 0,
        0, 0, 0, 1, 0
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only `ACTION_DOWN` and `ACTION_UP` change the filter; other actions leave it as it is.
        // Returning false lets the view go on to its normal click handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTTON_PRESSED));
            v.setBackgroundDrawable(v.getBackground());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.getBackground().setColorFilter(new ColorMatrixColorFilter(BUTTTON_RELEASED));
            v.setBackgroundDrawable(v.getBackground());
        }
        return false;
    }

    /**
     * Sets `RESULT_OK` before leaving so a caller using `startActivityForResult` sees the success.
     * The target action, if any, is opened first, and then the screen closes through
     * `onBackPressed`.
     */
    private void onSuccess() {
        setResult(RESULT_OK);

        if (!StringUtil.isNull(targetAction)) {
            WebViewUtils.parserUrl(LoginRegisterActivity.this, targetAction);
        }

        onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored. A non-OK passport result simply finishes
        // the screen.
        if (requestCode == EXTRA_TARGET_PASSPORT) {
            if (resultCode == RESULT_OK) {
                final UserInfo userInfo = PassportManager.getInstance().getUserInfo();
                if (userInfo != null) {
                    ProgressBarManager.getInstance().show(LoginRegisterActivity.this, getString(R.string.login_loading));
                    // First call: sends the passport uid, nickname and avatar to the app server.
                    // The progress dialog shown just before stays visible until one of the
                    // branches below dismisses it.
                    ApiServiceManager.getInstance().getUserApi().login(userInfo.mUid, userInfo.mNickName, userInfo.mAvatarUrl, new Callback<ApiResponse<LoginResponse>>() {
                        @Override
                        public void onResponse(Call<ApiResponse<LoginResponse>> call, Response<ApiResponse<LoginResponse>> response) {
                            if (response != null && response.isSuccessful()) {
                                // For example, `is_new` 1 gives `newUser` true and 0 gives false.
                                // A missing body or data also counts as an existing user rather
                                // than an error. The final copy exists because the nested callback
                                // can only capture effectively final locals.
                                boolean isNew = true;
                                if (response.body() != null && response.body().data != null) {
                                    isNew = response.body().data.is_new == 1 ? true : false;
                                } else {
                                    isNew = false;
                                }
                                final boolean newUser = isNew;

                                // Second call, made only after login succeeds: fetches the app
                                // profile using the passport token and uid.
                                ApiServiceManager.getInstance().getUserApi().getUserInfo(PassportManager.getInstance().getSToken(), userInfo.mUid, new Callback<ApiResponse<com.youku.app.wanju.db.model.UserInfo>>() {

                                    @Override
                                    public void onResponse(Call<ApiResponse<com.youku.app.wanju.db.model.UserInfo>> call, Response<ApiResponse<com.youku.app.wanju.db.model.UserInfo>> response) {
                                        try {
                                            if (response.body() != null && response.body().data != null) {
                                                com.youku.app.wanju.db.model.UserInfo loginUser = response.body().data;
                                                ProgressBarManager.getInstance().dismiss();
                                                // The passport token is stored on the profile before
                                                // it is saved, so later requests can read it from
                                                // `LoginManager`.
                                                loginUser.auth_token = PassportManager.getInstance().getSToken();
                                                Logger.e("getUserInfo: " + loginUser);
                                                LoginManager.getInstance().setUserInfo(loginUser);
                                                LoginManager.getInstance().setFirstLaunch(false);

                                                // 初始化模板数据
                                                DataInitManager.getInstance().loadCMSModules();

                                                // 注册推送
                                                PushManager.getInstance().registerPushAlias(LoginManager.getInstance().getUserId());

                                                //登录
                                                AnalyticsManager.getInstance().login(loginUser.nickName, loginUser.uid);
                                                // New users are sent to profile editing and then the
                                                // login screen closes. Returning users close with
                                                // the exit animation instead.
                                                if (newUser) {  //注册
                                                    AnalyticsManager.getInstance().register(loginUser.nickName);
                                                    EditUserInfoActivity.launch(LoginRegisterActivity.this);
                                                    onSuccess();
                                                } else {
                                                    onSuccess();
                                                    overridePendingTransition(R.anim.anim_login_out, 0);
                                                }
                                            } else {
                                                ProgressBarManager.getInstance().dismiss();
                                                ToastUtil.showError("服务器开小差了，请重登");
                                                LoginManager.getInstance().loginOut();
                                                finish();
                                            }
                                        }catch (Exception e ) {
                                            e.printStackTrace();
                                            ProgressBarManager.getInstance().dismiss();
                                            ToastUtil.showError("服务器开小差了，请重登");
                                            LoginManager.getInstance().loginOut();
                                            finish();
                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<ApiResponse<com.youku.app.wanju.db.model.UserInfo>> call, Throwable t) {
                                        try {
                                            ProgressBarManager.getInstance().dismiss();
                                            setResult(RESULT_CANCELED);
                                            ToastUtil.showError("服务器开小差了，请重登");
                                            LoginManager.getInstance().loginOut();
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            } else {
                                ProgressBarManager.getInstance().dismiss();
                                ToastUtil.showError("服务器开小差了，请重登");
                                LoginManager.getInstance().loginOut();
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse<LoginResponse>> call, Throwable t) {
                            ProgressBarManager.getInstance().dismiss();
                            ToastUtil.showError("服务器开小差了，请重登");
                            LoginManager.getInstance().loginOut();
                            finish();
                        }
                    });
                } else {
                    ToastUtil.showError("服务器开小差了，请重登");
                    LoginManager.getInstance().loginOut();
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Teardown steps are wrapped so that an exception from a third-party SDK is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            WeiXinLoginManager.getInstance().reset();
            UMShareAPI.get(getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is delegated entirely to `WanjuUtils.goBackActivity`; `onSuccess` and
        // `onKeyDown` both leave the screen through here.
        WanjuUtils.goBackActivity(LoginRegisterActivity.this);
    }

 }
