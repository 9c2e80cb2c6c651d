/*
 * Shows the user's profile header, entry rows to other screens, a draft-count badge, an upload
 * indicator and two red-point tips. MineInfoPresenter loads user info and calls onLoadComplete,
 * which fills the header or resets it to defaults. refreshView starts that load together with a
 * draft count from RecordOutputDao. A reload happens on each resume, on becoming visible when more
 * than ten seconds have passed since the last such refresh, and after a login or a settings result
 * of RESULT_OK. An UploadManager listener toggles the progress bar on the UI thread, and red-point
 * tips are re-read on resume, on becoming visible and on each observed event.
 */
package com.youku.app.wanju.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.base.BaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.activity.ActivitiesActivity;
import com.youku.app.wanju.activity.AddFollowActivity;
import com.youku.app.wanju.activity.DraftActivity;
import com.youku.app.wanju.activity.LoginRegisterActivity;
import com.youku.app.wanju.activity.MaterialManagerActivity;
import com.youku.app.wanju.activity.MessageCenterActivity;
import com.youku.app.wanju.activity.MyFavoriteActivity;
import com.youku.app.wanju.activity.SettingActivity;
import com.youku.app.wanju.activity.TaskCenterActivity;
import com.youku.app.wanju.activity.UCenterHomePageActivity;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.manager.UploadManager;
import com.youku.app.wanju.manager.upload.IUploadManager;
import com.youku.app.wanju.presenter.MineInfoPresenter;
import com.youku.app.wanju.presenter.RedPointPresenter;
import com.youku.app.wanju.presenter.inteface.MineInfoContract;
import com.youku.app.wanju.vo.RedPoint;
import com.youku.app.wanju.widget.CircleImageView;
import com.youku.base.observer.IObserver;
import com.youku.base.observer.ObserverManager;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.annotation.view.ViewInjector;

public class MineFragment extends BaseFragment implements View.OnClickListener, MineInfoContract.MineView<com.youku.app.wanju.db.model.UserInfo>, IObserver {

    public static final String LOGIN_INFO_PARAMS = "UserAuthInfo";

    /**
     * Fields marked with ViewInject are bound by ViewInjector.initInjectedView in
     * onActivityCreated and stay null before then; those with click = "onClick" send their taps to
     * onClick.
     */
    @ViewInject(id = R.id.mine_user_thumbs)
    private CircleImageView mine_user_thumbs;
    @ViewInject(id = R.id.mine_user_name_container, click = "onClick")
    private View mine_user_name_container;
    @ViewInject(id = R.id.mine_user_name)
    private TextView mine_user_name;
    @ViewInject(id = R.id.mine_text_products_container, click = "onClick")
    private View mine_text_products_container;
    @ViewInject(id = R.id.mine_text_products)
    private TextView mine_text_products;
    @ViewInject(id = R.id.mine_text_follows_container, click = "onClick")
    private View mine_text_follows_container;
    @ViewInject(id = R.id.mine_text_follows)
    private TextView mine_text_follows;
    @ViewInject(id = R.id.mine_text_followers_container, click = "onClick")
    private View mine_text_followers_container;
    @ViewInject(id = R.id.mine_text_followers)
    private TextView mine_text_followers;
    @ViewInject(id = R.id.mine_item_comments_count, click = "onClick")
    private View mine_item_comments_count;
    @ViewInject(id = R.id.mine_item_favorite_count, click = "onClick")
    private View mine_item_favorite_count;
    @ViewInject(id = R.id.mine_item_addfavorite_count, click = "onClick")
    private View mine_item_addfavorite_count;
    @ViewInject(id = R.id.mine_item_draft_count, click = "onClick")
    private View mine_item_draft_count;
    @ViewInject(id = R.id.mine_item_setting_count, click = "onClick")
    private View mine_item_setting_count;
    @ViewInject(id = R.id.mine_item_material_count, click = "onClick")
    private View mine_item_material_count;
    @ViewInject(id = R.id.mine_item_activity_count, click = "onClick")
    private View mine_item_activity_count;
    @ViewInject(id = R.id.mine_item_task_count, click = "onClick")
    private View mine_item_task_count;
    @ViewInject(id = R.id.header_img, click = "onClick")
    private ImageView header_img;

    /**
     * Tip beside the follower count, driven by red-point type 2000 in updateRedPointView.
     */
    @ViewInject(id = R.id.mine_text_followers_tips)
    private TextView mine_text_followers_tips;//新增提示
    /**
     * Dot on the messages row, driven by red-point type 2001.
     */
    @ViewInject(id = R.id.mine_item_red_point_comments)
    private View mine_item_red_point_comments;//comments
    /**
     * Shows the draft count from refreshDraftCount; hidden when the count is zero.
     */
    @ViewInject(id = R.id.mine_item_count_tips_draft)
    private TextView mine_item_count_tips_draft;//草稿箱

    /**
     * Created in onActivityCreated; loadData checks it for null first.
     */
    private MineInfoContract.IMineInfoPresenter mineInfoPresenter;
    //登录回调对应的code
    public static final int LOGIN_REQUEST_CODE = 0x04e2;
    //设置界面回调对应的code
    public static final int SETTING_REQUEST_CODE = 0x04e3;

    /**
     * Upload manager singleton; the listener added in onActivityCreated is removed in onDestroy.
     */
    private IUploadManager mUploadManager;
    /**
     * Shown while an upload is running, as decided by checkUploading.
     */
    @ViewInject(id = R.id.mine_item_uploading_status)
    private ProgressBar mine_item_uploading_status;

    /**
     * Avatar options built once in onActivityCreated: the view is reset before loading, images are
     * cached in memory and on disk, decoded as RGB_565 and scaled exactly, and the default avatar
     * shows while loading and on failure.
     */
    private DisplayImageOptions options;
    /**
     * Time in milliseconds of the last refresh triggered by visibility; it starts at 0, so the
     * first time the tab becomes visible always passes the ten-second check.
     */
    private long tabSwitchTimes;
    /**
     * Avatar URL last passed to ImageLoader, so the same URL is not displayed twice;
     * setDefaultView clears it so that the next avatar is shown again.
     */
    private String currentAvatar;

    private RedPointPresenter redPointPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because ViewInjector binds the fields against it in onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_mine_layout, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).showImageOnLoading(R.drawable.ucenter_avatar_default)
                .showImageOnFail(R.drawable.ucenter_avatar_default).build();

        ViewInjector.initInjectedView(this, rootView);
        // Assigned after injection, so a non-null presenter also means the views are bound.
        // updateRedPointView relies on this when setUserVisibleHint fires before the view exists.
        redPointPresenter = RedPointPresenter.getInstance(YoukuApplication.getInstance().getDiskLruCacheManager());

        // The presenter reports back to this fragment through onLoadComplete.
        mineInfoPresenter = new MineInfoPresenter(this);
        mUploadManager = UploadManager.getInstance();
        // Paired with removeUploadLisetener in onDestroy.
        mUploadManager.addUploadListener(mUploadListener);

    }

    @Override
    public void refreshView() {
        // Both steps guard their own null field, so this can run from setUserVisibleHint before
        // onActivityCreated without touching unbound views.
        loadData();
        refreshDraftCount();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Override
    public void onClick(View v) {
        Logger.w("onClick: " + v);
        // Each branch matches one view id. The profile, follows, followers, products, favorites,
        // header and task entries first send a logged-out user to login with LOGIN_REQUEST_CODE.
        // Messages, drafts, add-follow, settings, material and activities open directly.
        if (R.id.mine_user_thumbs == v.getId() || R.id.mine_user_name_container == v.getId()) {

            if (!LoginManager.getInstance().isLogin()) {
                LoginRegisterActivity.launch(getActivity(), LOGIN_REQUEST_CODE);
            } else {
                UCenterHomePageActivity.launch(getActivity());
                AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_headclick");
            }
        } else if (R.id.mine_text_follows_container == v.getId()) {//关注

            if (!LoginManager.getInstance().isLogin()) {
                LoginRegisterActivity.launch(getActivity(), LOGIN_REQUEST_CODE);
            } else {

                // Passes 1 here and 2 for followers to UCenterHomePageActivity.launch; the
                // products and header branches pass no index.
                UCenterHomePageActivity.launch(getActivity(), 1);
            }
        } else if (R.id.mine_text_followers_container == v.getId()) {//粉丝

            if (!LoginManager.getInstance().isLogin()) {
                LoginRegisterActivity.launch(getActivity(), LOGIN_REQUEST_CODE);
            } else {
                UCenterHomePageActivity.launch(getActivity(), 2);
                // Clears follower red point 2000 after opening followers; the tip updates on the
                // next resume, visibility change or event.
                redPointPresenter.cleanRedPoint(2000);
            }
        } else if (R.id.mine_text_products_container == v.getId()) {//作品

            if (!LoginManager.getInstance().isLogin()) {
                LoginRegisterActivity.launch(getActivity(), LOGIN_REQUEST_CODE);
            } else {
                UCenterHomePageActivity.launch(getActivity());
            }
        } else if (R.id.mine_item_comments_count == v.getId()) {
            MessageCenterActivity.launch(getActivity());
            AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_msgclick");
        } else if (R.id.mine_item_draft_count == v.getId()) {//草稿箱
            DraftActivity.launch(getActivity());
            AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_inboxclick");
        } else if (R.id.mine_item_favorite_count == v.getId()) {//我的收藏

            if (!LoginManager.getInstance().isLogin()) {
                LoginRegisterActivity.launch(getActivity(), LOGIN_REQUEST_CODE);
            } else {
                MyFavoriteActivity.launch(getActivity());
                AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_favoriteclick");
            }
        } else if (R.id.mine_item_addfavorite_count == v.getId()) {//添加关注
            AddFollowActivity.launch(getActivity());
            AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_add_follow");
        } else if (R.id.mine_item_setting_count == v.getId()) {//设置
            // Started for a result, so onActivityResult reloads user info when settings returns
            // RESULT_OK.
            SettingActivity.launch(getActivity(), SETTING_REQUEST_CODE);
            AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_setclick");
        } else if (R.id.header_img == v.getId()) {

            if (!LoginManager.getInstance().isLogin()) {
                LoginRegisterActivity.launch(getActivity(), LOGIN_REQUEST_CODE);
            } else {
                UCenterHomePageActivity.launch(getActivity());
            }

        } else if (R.id.mine_item_material_count == v.getId()) {//素材管理
            MaterialManagerActivity.launch(getActivity());
            AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_materialDownloadedclick");
        } else if (R.id.mine_item_activity_count == v.getId()) {//活动竞赛
            ActivitiesActivity.launch(getActivity());
            AnalyticsManager.getInstance().sendBtnClick("mine_tab", "mine_activitiesclick");
        } else if (R.id.mine_item_task_count == v.getId()) {//任务中心
            if (!LoginManager.getInstance().isLogin()) {
                LoginRegisterActivity.launch(getActivity(), LOGIN_REQUEST_CODE);
            } else {
                TaskCenterActivity.launch(getActivity());
            }

        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void onLoadComplete(com.youku.app.wanju.db.model.UserInfo data, Throwable throwable) {

        // The callback can arrive after the fragment has detached or while the activity is
        // finishing; the update is dropped then.
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {

                if (data != null) {
                    if (!StringUtil.isEmpty(data.avatar)) {
                        // Reloads the avatar only when the URL changed. A repeat load with the
                        // same URL keeps the shown image instead of resetting it to the loading
                        // placeholder, which resetViewBeforeLoading would do.
                        if (!data.avatar.equals(currentAvatar)) {
                            currentAvatar = data.avatar;
                            ImageLoader.getInstance().displayImage(data.avatar, mine_user_thumbs, options);
                        }
                    } else {
                        // An empty avatar shows the default image and leaves currentAvatar
                        // unchanged.
                        mine_user_thumbs.setImageResource(R.drawable.ucenter_avatar_default);
                    }
                    // Upload status is checked again with each non-null load.
                    checkUploading();
                    mine_user_name.setText(data.nickName);

                    // Appending an empty string makes setText receive a String.
                    mine_text_products.setText(data.product_count + "");

                    mine_text_follows.setText(data.follow_count + "");
                    mine_text_followers.setText(data.followed_count + "");
                } else if (throwable != null) {//提示失败
                    // A failure and an empty result both reset the header to the defaults.
                    setDefaultView();
                } else {//空提示
                    setDefaultView();
                }
            }
        }
    }

    private void loadAnimUploading() {
        mine_item_uploading_status.setVisibility(View.VISIBLE);
    }

    private void checkUploading() {
        // isRunning alone decides visibility; this is called after loads and from the upload
        // listener on the UI thread.
        if (mUploadManager.isRunning()) {
            loadAnimUploading();
        } else {
            mine_item_uploading_status.clearAnimation();
            mine_item_uploading_status.setVisibility(View.GONE);
        }
    }

    private void refreshDraftCount() {
        // Stays 0 if the count query throws, which hides the badge.
        long count = 0;
        try {
            // Every row counted by RecordOutputDao is shown as a draft.
            count = new RecordOutputDao(YoukuApplication.getInstance()).countOf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null until the views are bound, as when setUserVisibleHint refreshes before
        // onActivityCreated.
        if (mine_item_count_tips_draft != null) {
            if (count > 0) {
                mine_item_count_tips_draft.setVisibility(View.VISIBLE);
                mine_item_count_tips_draft.setText(String.valueOf(count));
            } else {
                mine_item_count_tips_draft.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Also hides the upload bar, whether or not an upload is running.
     */
    private void setDefaultView() {
        mine_user_thumbs.setImageResource(R.drawable.ucenter_avatar_default);
        mine_user_name.setText(R.string.mine_text_nick_default);

        mine_text_products.setText("0");

        mine_text_follows.setText("0");
        mine_text_followers.setText("0");

        mine_item_uploading_status.setVisibility(View.GONE);
        currentAvatar = "";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume always reloads, without the ten-second limit of setUserVisibleHint, and leaves
        // tabSwitchTimes unchanged.
        this.refreshView();
        updateRedPointView();
        // Paired with unregisterEvent in onStop; red points changed while stopped are picked up by
        // the updateRedPointView call above.
        ObserverManager.getInstance().registerEvent("RED_POINT_WATCHER_ACTION", this);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            // Limits reloads on visibility. Becoming visible at 25,000 ms after a refresh at
            // 20,000 ms gives a gap of 5,000, not above 10,000, so only the red points update. At
            // 31,000 ms the gap is 11,000, so it reloads and stores the new time.
            if (System.currentTimeMillis() - tabSwitchTimes > 10 * 1000) {
                refreshView();
                tabSwitchTimes = System.currentTimeMillis();
            }

            updateRedPointView();
        }
    }

    /**
     * 更新小红点
     */
    private void updateRedPointView() {

        // Null until onActivityCreated; because it is set after view injection, a non-null value
        // also means the views below are bound.
        if (redPointPresenter != null) {
            //消息
            RedPoint redPoint = redPointPresenter.getRedPoint(2001);
            // A missing or inactive red point hides the view: type 2001 drives the messages dot
            // and 2000 drives the follower tip.
            mine_item_red_point_comments.setVisibility((redPoint != null && redPoint.isActive()) ? View.VISIBLE : View.GONE);
            //新增提示
            redPoint = redPointPresenter.getRedPoint(2000);
            mine_text_followers_tips.setVisibility((redPoint != null && redPoint.isActive()) ? View.VISIBLE : View.GONE);
            // The style follows isNumber even when the point is inactive and hidden. A number
            // shows as "+value" on a background drawable with no icon, so a value of 5 gives "+5".
            // Otherwise the text and background are cleared and a start icon is shown.
            if(redPoint != null){
                if(redPoint.isNumber()){
                    // Each branch clears what the other sets, because the same view switches
                    // between the number form and the icon form.
                    mine_text_followers_tips.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
                    mine_text_followers_tips.setBackgroundResource(R.drawable.mine_corner_background_design);
                    mine_text_followers_tips.setText("+"+redPoint.value);
                }else{
                    mine_text_followers_tips.setBackgroundResource(0);
                    mine_text_followers_tips.setText("");
                    mine_text_followers_tips.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ucenter_ic_new, 0, 0, 0);
                }
            }
        }
    }

    public void loadData() {
        // Skipped until onActivityCreated has created the presenter.
        if (mineInfoPresenter != null) {
            mineInfoPresenter.loadUserInfo();
        }
    }


    @Override
    public void setPresenter(Object o) {

    }

    /**
     * 是否登录回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login reloads only if the user is now logged in, and settings reloads only on RESULT_OK.
        // Only user info reloads here, not the draft count.
        if (requestCode == LOGIN_REQUEST_CODE && LoginManager.getInstance().isLogin()) {
            mineInfoPresenter.loadUserInfo();
        } else if (requestCode == SETTING_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mineInfoPresenter.loadUserInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each callback posts checkUploading through runOnUiThread, so the progress bar is changed on
     * the UI thread whichever thread calls back.
     */
    private IUploadManager.UploadListener mUploadListener = new IUploadManager.UploadListener() {

        @Override
        public void onFailure(UploadInfo info, int statusCode, String errMsg) {
            Activity activity = MineFragment.this.getActivity();
            // With the fragment detached there is no activity to post to, so the update is
            // skipped.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkUploading();
                }
            });
        }

        @Override
        public void onDone() {
            super.onDone();
            Activity activity = MineFragment.this.getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkUploading();
                }
            });
        }
    };


    @Override
    public void onStop() {
        super.onStop();
        ObserverManager.getInstance().unregisterEvent("RED_POINT_WATCHER_ACTION", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener so the upload manager singleton stops calling into this fragment
        // after it is destroyed.
        mUploadManager.removeUploadLisetener(mUploadListener);
    }


    /**
     * Event callback
     *
     * @param s
     * @param o
     */
    @Override
    public void onEvent(String s, Object o) {
        // Every observed event, whatever its name or payload, re-reads both red points.
        updateRedPointView();
    }
}
