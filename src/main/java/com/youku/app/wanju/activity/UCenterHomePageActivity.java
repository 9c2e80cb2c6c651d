/*
 * Shows a user's profile page: a collapsing header with a two-page pager of profile details, and a
 * tab bar with a sliding indicator over a pager of three fragments for works, followings and
 * followers. The static launch methods start it with a UserInfo extra or a tab-index extra, or
 * first fetch a UserInfo by uid from the user API. onCreate and onNewIntent run the same setup
 * chain: read the intent into userInfo and categories, bind the toolbar and its scroll-driven
 * fading, build the header pages, then build the tab bar and the fragment pager. Follow and
 * unfollow go through FollowPresenter and come back in callBack, while blacklist changes call the
 * user API directly; both write a field on userInfo and then repaint the matching button. The app
 * bar's collapse ratio fades the title bar and also sets the current fragment's refresh and
 * load-more flags.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.base.BaseFragment;
import com.android.base.widget.DialogFacotry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.adapter.CategoryPagerAdapter;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.db.model.Category;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.fragment.AttentionFragment;
import com.youku.app.wanju.fragment.MyWorksFragment;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.presenter.FollowPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.utils.WanjuUtils;
import com.youku.app.wanju.widget.CircleImageView;
import com.youku.app.wanju.widget.NavigationItemLayout;
import com.youku.app.wanju.widget.ViewPagerScroller;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ShareDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.Logger;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;
import com.youku.libumeng.THIRD_TYPE;
import com.youku.libumeng.share.ShareCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户个人主页
 */
public class UCenterHomePageActivity extends AppCompatActivity implements
        PagenateContract.RequestCallBack, View.OnClickListener {

    /**
     * Request code for EditUserInfoActivity; onActivityResult reloads the header only for this
     * code together with RESULT_OK.
     */
    private static final int EDIT_USERINFO_REQUEST_CODE = 1020;
    /**
     * Intent extra key for the initial tab index of the bottom pager; getIntentData reads it with
     * a default of 0.
     */
    public static final String PAGE_PARAMS = "page_params";
    /**
     * Intent extra key for the profile to show; when it is absent, getIntentData falls back to the
     * logged-in user.
     */
    public static final String USERINFO_PARAMS = "userinfo_params";
    private TextView ucenter_nick_name;
    private ViewPager ucenter_viewPager;
    /**
     * Assigned only in showMoreDialog, from that dialog's freshly inflated view, so
     * freshBlackListUI relabels the button of the most recently built dialog.
     */
    private Button ucenter_blacklist_btn;
    private RadioGroup radioGroup;
    /**
     * Profile being shown. Blacklist and follow results write is_black and follow_status into this
     * object, and the buttons are redrawn from those fields.
     */
    private UserInfo userInfo;
    private DisplayImageOptions options;
    private MyPagerAdapter myPagerAdapter; // 自定义的适配器
    private CircleImageView circleImageView;
    private TextView user_id;
    private TextView user_sex;
    private TextView user_old_year;
    private TextView user_address;
    private TextView ucenter_attention_btn;
    private TextView ucenter_des_text;
    private Dialog moreDialog;
    private TextView ucenter_edit_user;

    private FollowPresenter followPresenter;

    /**
     * The two header pages, rebuilt on each setHeaderView call; MyPagerAdapter serves these views
     * directly.
     */
    private ArrayList<LinearLayout> showPageList;

    private ImageView mine_item_setting_back;
    private ImageView mine_item_setting_more;
    private Dialog shareDialog;
    private View mine_title_lin;
    private TextView title_text;

    /**
     * Pixel height of the decoded header background bitmap.
     */
    private int head_bg_height;
    /**
     * Scroll distance over which the title bar fades in: background height minus title bar height.
     * An offset of this size or more gives ratio 1.
     */
    private int head_height;

    private int innerPageIndex = 0;
    /**
     * Cleared by the first moveFrontBg call made while initPage is above 0, and never set again,
     * so only that call uses the short duration.
     */
    private boolean isFirst = true;

    private FrameLayout head_layout;
    /**
     * Threshold for enabling load-more in setAlpha. It starts at 0.8 and only ever rises to the
     * largest collapse ratio seen, so after reaching 1.0 once, load-more needs a fully collapsed
     * header.
     */
    private float max_ratio = 0.8f;
    private int indicator_width; // 底部指示图片的宽度
    /**
     * Left offset, in pixels, where the indicator currently rests; every move starts from here and
     * then stores its target here.
     */
    private int startLeft; // 指示图片的开始位置
    /**
     * One entry per bottom tab, in tab order: works, followings, followers. The tab bar, the
     * indicator width and the fragment adapter are all built from this list.
     */
    private List<Category> categories;
    private CategoryPagerAdapter categoryPagerAdapter;
    /**
     * Tab index to select after the bottom pager is built, taken from PAGE_PARAMS.
     */
    public int initPage; // 默认显示第几页
    private LinearLayout main_navigation_layout;
    private View main_indicator_image;
    private View bottom_navigation_layout;
    private ViewPager main_vpager_layout;

    /**
     * Fetches the profile by uid and then opens the page through the UserInfo overload. An empty
     * uid only shows a warning. The progress bar is shown only for an Activity context but
     * dismissed in both callbacks. A missing body or data, or a network failure, shows an error
     * toast and calls WebSpringboardActivity.exit().
     */
    public static void launch(Context activity, String uid) {
        if (StringUtil.isEmpty(uid)) {
            ToastUtil.showWarning(activity
                    .getString(R.string.ucenter_uid_isNull));
        } else {
            if (activity instanceof Activity) {
                ProgressBarManager.getInstance().show(activity);
            }
            ApiServiceManager.getInstance().getUserApi()
                    .getUserInfo(uid, new Callback<ApiResponse<UserInfo>>() {

                        @Override
                        public void onResponse(
                                Call<ApiResponse<UserInfo>> call,
                                Response<ApiResponse<UserInfo>> response) {
                            ProgressBarManager.getInstance().dismiss();
                            if (response.body() != null
                                    && response.body().data != null) {
                                UserInfo userInfo = response.body().data;
                                launch(activity, userInfo);
                            } else {
                                ToastUtil
                                        .showError(activity
                                                .getString(R.string.ucenter_get_userInfo_fail));
                                WebSpringboardActivity.exit();
                            }

                        }

                        @Override
                        public void onFailure(Call<ApiResponse<UserInfo>> call,
                                Throwable t) {
                            ProgressBarManager.getInstance().dismiss();
                            ToastUtil.showError(activity
                                    .getString(R.string.ucenter_get_userInfo_fail));
                            WebSpringboardActivity.exit();
                        }
                    });
        }

    };

    /**
     * Opens the page on the given tab with no UserInfo extra, so the logged-in user is shown.
     */
    public static void launch(Context activity, int page) {
        Intent intent = new Intent(activity, UCenterHomePageActivity.class);
        intent.putExtra(PAGE_PARAMS, page);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces all flags, so from a non-Activity context the intent carries
        // FLAG_ACTIVITY_NEW_TASK alone, without CLEAR_TOP; startActivity from outside an Activity
        // needs NEW_TASK.
        if (!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * Opens the page for the logged-in user on tab 0.
     */
    public static void launch(Context activity) {
        Intent intent = new Intent(activity, UCenterHomePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * getIntentData reads this extra back with getSerializableExtra and casts it to UserInfo.
     */
    public static void launch(Context activity, UserInfo userInfo) {
        Intent intent = new Intent(activity, UCenterHomePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(USERINFO_PARAMS, userInfo);
        if (!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * Dispatches clicks by view id for the back, report, blacklist, edit, share, more and
     * dialog-close controls. Branches that lead to another screen or request close the more dialog
     * first.
     */
    public void onViewClick(View view) {
        if (view.getId() == R.id.mine_item_setting_back) {
            closeMoreDialog();
            closeShareDialog();
            onBackPressed();
        } else if (view.getId() == R.id.ucenter_report_btn) {
            closeMoreDialog();
            if (LoginManager.getInstance().isLogin()) {
                ReportActivity.launch(UCenterHomePageActivity.this,
                        1, new String[]{"report_uid="
                        + userInfo.uid});
                AnalyticsManager.getInstance().sendBtnClick(
                        "personal_page",
                        "other_morereportclick");
            } else {
                LoginRegisterActivity.launch(UCenterHomePageActivity.this);
            }
        } else if (view.getId() == R.id.ucenter_blacklist_btn) {
            // Checks run in order: network first, then login. Only when both pass does the dialog
            // close and the request go out.
            if (!NetUtil.hasInternet(UCenterHomePageActivity.this)) {
                ToastUtil.showWarning(R.string.no_network_tips);
            } else if (!LoginManager.getInstance().isLogin()) {
                ToastUtil.showWarning(R.string.ucenter_plz_login);
                LoginRegisterActivity.launch(UCenterHomePageActivity.this);
            } else {
                closeMoreDialog();
                // is_black 1 means the shown user is already blacklisted, so the same button
                // removes the entry; any other value adds one.
                if (userInfo.is_black == 1) {
                    del_blacklist(userInfo.uid);
                    AnalyticsManager
                            .getInstance()
                            .sendBtnClick(
                                    "personal_page",
                                    "other_cancelblacklistclick");
                } else {
                    add_blacklist(userInfo.uid);
                    AnalyticsManager
                            .getInstance()
                            .sendBtnClick(
                                    "personal_page",
                                    "other_moreblacklistclick");
                }
            }
        } else if (view.getId() == R.id.ucenter_edit_btn) {
            EditUserInfoActivity.launch(this, EDIT_USERINFO_REQUEST_CODE);
            closeMoreDialog();
        } else if (view.getId() == R.id.cancel_more_dialog) {
            closeMoreDialog();
        } else if (view.getId() == R.id.ucenter_share_btn) {
            closeMoreDialog();
            // The share text carries the shown user's nickname, and the avatar and link go along;
            // the outcome comes back to UserShareCallBack.
            shareDialog = ShareDialog.show(UCenterHomePageActivity.this,
                    userInfo.nickName + " 是著名演员这事瞒不住了，不信你看ta的玩剧主页！",
                    "在玩剧，你就是主角", userInfo.avatar, userInfo.link,
                    new UserShareCallBack());
            AnalyticsManager.getInstance().sendBtnClick(
                    "personal_page",
                    "personalpage_shareclick");
        } else if (view.getId() == R.id.mine_item_setting_more) {
            showMoreDialog();
            AnalyticsManager.getInstance().sendBtnClick(
                    "personal_page",
                    "personalpage_more");
        } else if (view.getId() == R.id.close_share_dialog) {
            closeShareDialog();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void closeMoreDialog() {
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void closeShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Adds the uid to the blacklist through the user API. On success it sets is_black to 1 and
     * relabels the blacklist button; on any failure the flag is left as it was.
     */
    public void add_blacklist(String uid) {
        if (StringUtil.isEmpty(uid)) {
            ToastUtil.showWarning(getString(R.string.ucenter_uid_isNull));
        } else {
            ApiServiceManager.getInstance().getUserApi()
                    .add_blacklist(uid, new Callback<ApiResponse>() {

                        @Override
                        public void onResponse(Call<ApiResponse> call,
                                Response<ApiResponse> response) {
                            ProgressBarManager.getInstance().dismiss();
                            // Only an HTTP 2xx whose body reports success counts. Anything else
                            // shows the error toast, as a transport failure does, and is_black is
                            // left unchanged.
                            if (!response.isSuccessful() || response.body() == null
                                    || !response.body().isSuccess()) {
                                // Passes a null Throwable, which onFailure does not read.
                                onFailure(call, null);
                                return;
                            }
                            ToastUtil
                                    .showToast(R.string.ucenter_blacklist_success_tips);
                            userInfo.is_black = 1;
                            freshBlackListUI();
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call,
                                Throwable t) {
                            ProgressBarManager.getInstance().dismiss();
                            ToastUtil
                                    .showError(getString(R.string.ucenter_blacklist_fail_tips));
                        }
                    });
        }
    }

    /**
     * Counterpart of add_blacklist that sets is_black to 0 on success and uses the
     * cancel-blacklist toasts.
     */
    public void del_blacklist(String uid) {
        if (StringUtil.isEmpty(uid)) {
            ToastUtil.showWarning(getString(R.string.ucenter_uid_isNull));
        } else {
            ApiServiceManager.getInstance().getUserApi()
                    .del_blacklist(uid, new Callback<ApiResponse>() {

                        @Override
                        public void onResponse(Call<ApiResponse> call,
                                Response<ApiResponse> response) {
                            ProgressBarManager.getInstance().dismiss();
                            // Same rule as add_blacklist: only a reported success clears is_black
                            // locally.
                            if (!response.isSuccessful() || response.body() == null
                                    || !response.body().isSuccess()) {
                                onFailure(call, null);
                                return;
                            }
                            ToastUtil
                                    .showToast(R.string.ucenter_blacklist_cal_success_tips);
                            userInfo.is_black = 0;
                            freshBlackListUI();
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call,
                                Throwable t) {
                            ProgressBarManager.getInstance().dismiss();
                            ToastUtil
                                    .showError(getString(R.string.ucenter_blacklist_cal_fail_tips));
                        }
                    });
        }
    }

    /**
     * Builds a fresh bottom dialog on each call and replaces moreDialog. On one's own profile
     * (same uid as the logged-in user) only the edit button shows; on another user's profile
     * report and blacklist show, with the blacklist label set from is_black.
     */
    private void showMoreDialog() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.usercenter_more_dialog, null);
        Button ucenter_report_btn = (Button) view
                .findViewById(R.id.ucenter_report_btn);
        ucenter_blacklist_btn = (Button) view
                .findViewById(R.id.ucenter_blacklist_btn);
        Button ucenter_edit_btn = (Button) view
                .findViewById(R.id.ucenter_edit_btn);
        UserInfo info = LoginManager.getInstance().getUserInfo();
        if (info != null && info.uid.equals(userInfo.uid)) {
            ucenter_report_btn.setVisibility(View.GONE);
            ucenter_blacklist_btn.setVisibility(View.GONE);
            ucenter_edit_btn.setVisibility(View.VISIBLE);
        } else {
            ucenter_report_btn.setVisibility(View.VISIBLE);
            ucenter_blacklist_btn.setVisibility(View.VISIBLE);
            ucenter_edit_btn.setVisibility(View.GONE);
            freshBlackListUI();
        }
        moreDialog = DialogFacotry.createBottomDialog(this, view);
        moreDialog.show();
    }

    /**
     * Labels the button from is_black: 1 gives the cancel-blacklist text, anything else the
     * blacklist text. It needs ucenter_blacklist_btn, which only showMoreDialog assigns.
     */
    private void freshBlackListUI() {
        if (userInfo.is_black == 1) {
            ucenter_blacklist_btn.setText(R.string.ucenter_cancel_blacklist);
        } else {
            ucenter_blacklist_btn.setText(R.string.ucenter_blacklist);
        }
    }

    private void showShareDialog() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.usercenter_share_dialog, null);
        shareDialog = DialogFacotry.createBottomDialog(this, view);
        shareDialog.show();
    }

    /**
     * The init order matters: getIntentData must set userInfo and categories first;
     * initCollToolBar must bind title_text before initHeaderView, whose initUserInfo sets the
     * title; initViewPager reads categories and creates the adapter that setAlpha queries.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ucenter_home_page);
        getIntentData(getIntent());
        followPresenter = new FollowPresenter(this);
        initCollToolBar();
        initHeaderView();
        initViewPager();
    }

    private void getIntentData(Intent intent) {
        // The extra takes priority; without it the logged-in user's data is shown.
        userInfo = (UserInfo) intent.getSerializableExtra(USERINFO_PARAMS);
        initPage = intent.getIntExtra(PAGE_PARAMS, 0);
        if (userInfo == null) {
            userInfo = LoginManager.getInstance().getUserInfo();
        }
        categories = new ArrayList<>();
        // Tab titles carry counts, e.g. a product_count of 5 gives "作品 5 ". The 12 and 13 on the
        // follow and fan tabs are the same type codes setNavigationTitle uses to choose tabs 1 and
        // 2.
        categories.add(new Category(0, MyWorksFragment.class, "作品 " + userInfo.product_count + " ", 0, 0, 0, userInfo.uid));
        categories.add(new Category(1, AttentionFragment.class, "关注 " + userInfo.follow_count + " ", 0, 0, 12, userInfo.uid));
        categories.add(new Category(2, AttentionFragment.class, "粉丝 " + userInfo.followed_count + " ", 0, 0, 13, userInfo.uid));
    }

    /**
     * Repeats onCreate's setup for the new intent without calling setContentView again, so the
     * same views are looked up and bound again; initViewPager clears the old tab bar and pager
     * children first.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntentData(intent);
        followPresenter = new FollowPresenter(this);
        initCollToolBar();
        initHeaderView();
        initViewPager();
    }

    private void initCollToolBar() {
        // Decodes the whole drawable only to read its height, which BitmapFactory reports after
        // density scaling.
        head_bg_height = BitmapFactory.decodeResource(getResources(),
                R.drawable.ucenter_mypage_headerbg).getHeight();
        // E.g. a 600 px background and a 150 px title bar give head_height 450, the offset at
        // which the title becomes fully opaque.
        head_height = head_bg_height
                - getResources().getDimensionPixelOffset(
                R.dimen.home_title_height);
        head_layout = (FrameLayout) findViewById(R.id.ucenter_header_height);
        mine_item_setting_back = (ImageView) findViewById(R.id.mine_item_setting_back);
        mine_item_setting_more = (ImageView) findViewById(R.id.mine_item_setting_more);
        // mutate() gives each view its own drawable state, so the alpha change does not reach
        // other views sharing the drawable. Both buttons start at alpha 180 and the title bar
        // starts fully transparent.
        mine_item_setting_back.getBackground().mutate().setAlpha(180);
        mine_item_setting_more.getBackground().mutate().setAlpha(180);
        AppBarLayout app_bar_layout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mine_title_lin = (View) findViewById(R.id.title_lin);
        title_text = (TextView) findViewById(R.id.title_text);
        mine_title_lin.getBackground().mutate().setAlpha(0);
        title_text.setTextColor(Color.argb(0, 255, 255, 255));
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The header is at least width / 1.65 tall: on a 1080 px wide screen that is 654 px, used
        // whenever the dimen is smaller.
        int header_min_height = getResources().getDimensionPixelOffset(
                R.dimen.mine_header_min_height);
        if (header_min_height < metrics.widthPixels / 1.65f) {
            header_min_height = (int) (metrics.widthPixels / 1.65f);
        }
        head_layout.setLayoutParams(new CollapsingToolbarLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, header_min_height));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CollapsingToolbarLayout layout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        // 根据头部折叠的程度调整标题栏的透明度
        app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Logger.w("verticalOffset: " + verticalOffset + "--head_height--"
                        + head_height);
                // verticalOffset is 0 when expanded and negative while collapsing; with
                // head_height 450, an offset of -225 gives ratio 0.5, and -500 clamps to 1.
                float ratio = clamp(Math.abs(verticalOffset)
                        / (head_height * 1.0f), 0.0f, 1.0f);
                setAlpha(ratio);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open dialog before the activity is torn down.
        closeMoreDialog();
        closeShareDialog();
        super.onDestroy();
    }

    /**
     * Maps the collapse ratio to alpha, e.g. ratio 0.5 gives 127 for the title bar and the title
     * text. The back and more button backgrounds never go below 180, so they track alpha only once
     * it reaches 180.
     */
    private void setAlpha(float ratio) {
        max_ratio = Math.max(max_ratio, ratio);
        int alpha = (int) (ratio * 255);
        Logger.w("setAlpha: " + ratio + "--alpha--" + alpha);
        mine_title_lin.getBackground().mutate().setAlpha(alpha);
        title_text.setTextColor(Color.argb(alpha, 255, 255, 255));
        if (alpha < 180) {
            mine_item_setting_back.getBackground().mutate().setAlpha(180);
            mine_item_setting_more.getBackground().mutate().setAlpha(180);
        } else {
            mine_item_setting_back.getBackground().mutate().setAlpha(alpha);
            mine_item_setting_more.getBackground().mutate().setAlpha(alpha);
        }
        // The current fragment's flags follow the header: fully expanded (ratio 0) allows refresh
        // only, a ratio at or above max_ratio allows load-more only, and anything in between turns
        // both off. Because max_ratio is raised before the test, a new highest ratio such as 0.9
        // enables load-more, while a later 0.85 turns it off. Fragments of other types are left
        // alone.
        BaseFragment currentFragment = categoryPagerAdapter.getCurrentFragment();
        if (ratio == 0) {
            if (currentFragment instanceof MyWorksFragment) {
                ((MyWorksFragment) currentFragment).setCanRefresh(true);
                ((MyWorksFragment) currentFragment).setCanLoadMore(false);
            } else if (currentFragment instanceof AttentionFragment) {
                ((AttentionFragment) currentFragment).setCanRefresh(true);
                ((AttentionFragment) currentFragment).setCanLoadMore(false);
            }
        } else if (ratio >= max_ratio) {
            if (currentFragment instanceof MyWorksFragment) {
                ((MyWorksFragment) currentFragment).setCanRefresh(false);
                ((MyWorksFragment) currentFragment).setCanLoadMore(true);
            } else if (currentFragment instanceof AttentionFragment) {
                ((AttentionFragment) currentFragment).setCanRefresh(false);
                ((AttentionFragment) currentFragment).setCanLoadMore(true);
            }
        } else {
            if (currentFragment instanceof MyWorksFragment) {
                ((MyWorksFragment) currentFragment).setCanRefresh(false);
                ((MyWorksFragment) currentFragment).setCanLoadMore(false);
            } else if (currentFragment instanceof AttentionFragment) {
                ((AttentionFragment) currentFragment).setCanRefresh(false);
                ((AttentionFragment) currentFragment).setCanLoadMore(false);
            }
        }
    }

    /**
     * Limits value to the range from min to max; e.g. clamp(1.3, 0, 1) is 1 and clamp(-0.2, 0, 1)
     * is 0.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Avatars are cached in memory and on disk, decoded as RGB_565, scaled exactly to the view,
     * and replaced by the default avatar while loading or on failure. setHeaderView must run
     * before initData, because the adapter's count comes from showPageList.
     */
    private void initHeaderView() {
        ucenter_viewPager = (ViewPager) findViewById(R.id.ucenter_viewPager);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        ucenter_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ucenter_avatar_default)
                .showImageOnFail(R.drawable.ucenter_avatar_default).build();
        setHeaderView();
        initData();

    }

    /**
     * Expects radioGroup to have a RadioButton child at the same index as each header page.
     */
    private void checkRadio(int index) {
        RadioButton rb = (RadioButton) (radioGroup.getChildAt(index));
        rb.setChecked(true);
    }

    public void initData() {
        myPagerAdapter = new MyPagerAdapter(this);
        ucenter_viewPager.setAdapter(myPagerAdapter);
        // Always opens the header pager on its first page.
        freshUI();
    }

    private void freshUI() {
        ucenter_viewPager.setCurrentItem(0);
    }

    /**
     * Page 0 holds the avatar, nickname, description and the follow or edit control; page 1 holds
     * id, sex, age and location. Both are filled by initUserInfo once their views are bound.
     */
    private void setHeaderView() {
        showPageList = new ArrayList<LinearLayout>();
        final LinearLayout childView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.ucenter_header_layout, null);
        circleImageView = (CircleImageView) childView
                .findViewById(R.id.mine_user_thumbs);
        ucenter_nick_name = (TextView) childView
                .findViewById(R.id.ucenter_nick_name);
        ucenter_attention_btn = (TextView) childView
                .findViewById(R.id.ucenter_attention_btn);
        ucenter_attention_btn.setOnClickListener(this);
        ucenter_edit_user = (TextView) childView
                .findViewById(R.id.ucenter_edit_user);
        ucenter_des_text = (TextView) childView.findViewById(R.id.ucenter_des_text);
        ucenter_edit_user.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditUserInfoActivity.launch(UCenterHomePageActivity.this,
                        EDIT_USERINFO_REQUEST_CODE);
            }
        });
        showPageList.add(childView);
        final LinearLayout childView_des = (LinearLayout) LayoutInflater.from(
                this).inflate(R.layout.ucenter_header_des_layout, null);
        user_id = (TextView) childView_des.findViewById(R.id.user_id);
        user_sex = (TextView) childView_des.findViewById(R.id.user_sex);
        user_old_year = (TextView) childView_des
                .findViewById(R.id.user_old_year);
        user_address = (TextView) childView_des.findViewById(R.id.user_address);
        showPageList.add(childView_des);
        initUserInfo(userInfo);
    }

    /**
     * Does nothing for a null user. Comparing uid with the logged-in user's uid chooses between
     * the edit control (own page) and the follow button, whose look comes from follow_status.
     */
    public void initUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            UserInfo info = LoginManager.getInstance().getUserInfo();
            if (info != null && info.uid.equals(userInfo.uid)) {
                ucenter_edit_user.setVisibility(View.VISIBLE);
                ucenter_attention_btn.setVisibility(View.GONE);
            } else {
                ucenter_edit_user.setVisibility(View.GONE);
                ucenter_attention_btn.setVisibility(View.VISIBLE);
                freshAttentionBtn();
            }
            title_text.setText(userInfo.nickName);
            if (!StringUtil.isEmpty(userInfo.avatar)) {
                ImageLoader.getInstance().displayImage(userInfo.avatar,
                        circleImageView, options);
            } else {
                circleImageView
                        .setImageResource(R.drawable.ucenter_avatar_default);
            }
            if (!StringUtil.isEmpty(userInfo.nickName)) {
                ucenter_nick_name.setText(userInfo.nickName);
            } else {
                ucenter_nick_name.setText("");
            }
            // 2 shows female and 1 shows male. Any other gender clears the text.
            if (userInfo.gender == 2) {
                user_sex.setText(R.string.ucenter_sex_girl);
            } else if (userInfo.gender == 1) {
                user_sex.setText(R.string.ucenter_sex_boy);
            } else {
                user_sex.setText("");
            }
            if (!StringUtil.isEmpty(userInfo.uid)) {
                user_id.setText(userInfo.uid);
            } else {
                // An empty uid shows "未知".
                user_id.setText("未知");
            }
            // The age is shown as stored with a 岁 suffix, e.g. 25 becomes "25岁".
            user_old_year.setText(userInfo.age + "岁");
            // Location is shown only when present. When it is empty, user_address keeps its
            // visibility and its text is cleared.
            if (!StringUtil.isEmpty(userInfo.location)) {
                user_address.setVisibility(View.VISIBLE);
                user_address.setText(userInfo.location);
            } else {
                user_address.setText("");
            }
            // An empty description falls back to a tip string.
            if (!StringUtil.isEmpty(userInfo.info)) {
                ucenter_des_text.setText(userInfo.info);
            } else {
                ucenter_des_text.setText(R.string.ucenter_attention_des_tips);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Maps follow_status to the button: 0 gives the follow text with btn_follow, 1 btn_followed, 2
     * btn_bothfollowed. Any other value leaves the button as it was.
     */
    private void freshAttentionBtn() {
        if (userInfo.follow_status == 0) {
            ucenter_attention_btn.setText(R.string.ucenter_attention);
            ucenter_attention_btn
                    .setBackgroundResource(R.drawable.btn_follow);
        } else if (userInfo.follow_status == 1) {
            ucenter_attention_btn.setText(R.string.ucenter_attentioned);
            ucenter_attention_btn
                    .setBackgroundResource(R.drawable.btn_followed);
        } else if (userInfo.follow_status == 2) {
            ucenter_attention_btn.setText(R.string.ucenter_attention_each_other);
            ucenter_attention_btn
                    .setBackgroundResource(R.drawable.btn_bothfollowed);
        }
    }

    /**
     * Same mapping for an explicit status, without reading or changing userInfo.
     */
    public void freshAttentionBtn(int status) {
        if (status == 0) {
            ucenter_attention_btn.setText(R.string.ucenter_attention);
            ucenter_attention_btn
                    .setBackgroundResource(R.drawable.btn_follow);
        } else if (status == 1) {
            ucenter_attention_btn.setText(R.string.ucenter_attentioned);
            ucenter_attention_btn
                    .setBackgroundResource(R.drawable.btn_followed);
        } else if (status == 2) {
            ucenter_attention_btn.setText(R.string.ucenter_attention_each_other);
            ucenter_attention_btn
                    .setBackgroundResource(R.drawable.btn_bothfollowed);
        }
    }

    /**
     * Receives FollowPresenter results. Type 10 is the follow request and 11 the unfollow request,
     * the codes onClick passes to load. On success for 10, data is the new follow_status as an
     * Integer; for 11 the status resets to 0. On error, non-empty data is shown as the message,
     * otherwise a default failure string.
     */
    @Override
    public void callBack(int type, int errorCode, Object data) {
        if (ProgressBarManager.getInstance().isShowing()) {
            ProgressBarManager.getInstance().dismiss();
        }
        if (type == 10) {
            if (errorCode == 0) {
                userInfo.follow_status = (Integer) data;
                freshAttentionBtn();
                ToastUtil
                        .showToast(getString(R.string.add_attention_success));
            } else {
                if (StringUtil.isEmpty(data)) {
                    ToastUtil.showError(getString(R.string.add_attention_fail));
                } else {
                    ToastUtil.showError(data.toString());
                }
            }
        } else if (type == 11) {
            if (errorCode == 0) {
                userInfo.follow_status = 0;
                freshAttentionBtn();
                ToastUtil
                        .showToast(getString(R.string.cancel_attention_success));
            } else {
                if (StringUtil.isEmpty(data)) {
                    ToastUtil.showError(getString(R.string.cancel_attention_fail));
                } else {
                    ToastUtil.showError(data.toString());
                }
            }
        }
    }

    /**
     * After a successful edit the header is refilled from the logged-in user's data. Every result
     * is also handed to ShareDialog before the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EDIT_USERINFO_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            userInfo = LoginManager.getInstance().getUserInfo();
            initUserInfo(userInfo);
        }
        ShareDialog.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles only the follow button. Checks run in order: network, login, then not following
     * oneself. follow_status 0 sends a follow (10), 1 or 2 an unfollow (11), any other value sends
     * nothing. The progress bar shown here is dismissed in callBack.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ucenter_attention_btn) {
            if (!NetUtil.hasInternet(UCenterHomePageActivity.this)) {
                ToastUtil.showWarning(R.string.no_network_tips);
            } else {
                if (LoginManager.getInstance().isLogin()) {
                    UserInfo me = LoginManager.getInstance().getUserInfo();
                    if (me != null && me.uid.equals(userInfo.uid)) {
                        ToastUtil.showWarning(R.string.attention_myself_tips);
                    } else {
                        if (userInfo.follow_status == 0) {
                            ProgressBarManager.getInstance().show(this);
                            followPresenter.load(userInfo.uid + "", 10);
                            AnalyticsManager.getInstance().sendBtnClick(
                                    "personal_page",
                                    "other_followbuttonclick");
                        } else if (userInfo.follow_status == 1
                                || userInfo.follow_status == 2) {
                            ProgressBarManager.getInstance().show(this);
                            followPresenter.load(userInfo.uid + "", 11);
                            AnalyticsManager.getInstance().sendBtnClick(
                                    "personal_page",
                                    "other_unfollowbuttonclick");
                        }
                    }
                } else {
                    LoginRegisterActivity.launch(UCenterHomePageActivity.this);
                }
            }
        }
    }

    /**
     * Builds the bottom tab bar and fragment pager from categories. Old children are removed
     * first, which matters when onNewIntent runs this again.
     */
    private void initViewPager() {
        if (main_vpager_layout != null) {
            main_vpager_layout.removeAllViews();
        }
        if (main_navigation_layout != null) {
            main_navigation_layout.removeAllViews();
        }
        DisplayMetrics display = getResources().getDisplayMetrics();
        int containerWidth = display.widthPixels;
        bottom_navigation_layout = findViewById(R.id.bottom_navigation_layout);
        main_navigation_layout = (LinearLayout) findViewById(R.id.index_navigation_layout);
        main_indicator_image = findViewById(R.id.index_indicator_image);
        main_vpager_layout = (ViewPager) findViewById(R.id.index_vpager_layout);
        // Must come after main_vpager_layout is looked up, since the new scroller takes its
        // context.
        initViewPagerScroll();
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            NavigationItemLayout navigationItemLayout = new NavigationItemLayout(this, R.layout.index_navigation_item);
            navigationItemLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            navigationItemLayout.setCoverResource(category.iconRes);
            navigationItemLayout.setTitle(category.getTitle());
            // The id is position + 1, which onPageSelected uses to find the item; the tag holds
            // the position that onNavItemClickListener reads.
            navigationItemLayout.setId(i + 1);
            navigationItemLayout.setTag(i);
            navigationItemLayout.setOnClickListener(onNavItemClickListener);
            main_navigation_layout.addView(navigationItemLayout,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT, 1));
            // Clicking the first item during the build marks it selected and makes it previousView
            // before the adapter is attached.
            if (i == 0) {
                navigationItemLayout.performClick();
            }
        }
        // Tabs share the width equally: a 1080 px screen and three tabs give a 360 px indicator.
        indicator_width = containerWidth / categories.size();
        main_indicator_image.getLayoutParams().width = indicator_width;
        categoryPagerAdapter = new CategoryPagerAdapter(
                getSupportFragmentManager(), categories);
        main_vpager_layout.setAdapter(categoryPagerAdapter);
        main_vpager_layout.setOnPageChangeListener(onPageChangeListener);
        // A limit equal to the tab count keeps every fragment alive while switching tabs.
        main_vpager_layout.setOffscreenPageLimit(categories.size());
        // Jumps straight to the requested tab; the indicator move for it is posted through
        // animHandler, so it runs after this setup returns.
        main_vpager_layout.setCurrentItem(initPage, false);
        animHandler.sendEmptyMessage(0);
    }

    /***
     * 通过反射替换ViewPager的Scroller，以控制切换动画
     */
    private void initViewPagerScroll() {
        // Replaces ViewPager's private mScroller field with a ViewPagerScroller. If the field is
        // missing or cannot be set, the exception is swallowed and the default scroller stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(main_vpager_layout.getContext());
            mScroller.set(main_vpager_layout, scroller);
        } catch (final NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {

        }
    }

    /***
     * 移动底部指示图片
     */
    protected void moveFrontBg(View v, int startX, int toX, int startY, int toY) {
        // TranslateAnimation offsets are relative to the view's laid-out position, so these are
        // pixel offsets from the first tab; moving from tab 0 to tab 2 with a 360 px indicator
        // goes from 0 to 720.
        TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
        // The first call made while opening on a later tab lasts 10 ms, so the indicator appears
        // in place at once; other calls animate over 200 ms.
        if (initPage > 0 && isFirst) {
            isFirst = false;
            anim.setDuration(10);
        } else {
            anim.setDuration(200);
        }
        anim.setFillAfter(true);// True:图片停在动画结束位置
        v.startAnimation(anim);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(final int position) {
            // Keeps the tab bar in step with swipes by running the tab click logic on the matching
            // item; that logic skips setCurrentItem when the pager already shows the page, so the
            // two listeners do not call each other in a loop.
            Logger.d("onPageChangeListener.onPageSelected: " + position);
            innerPageIndex = position;
            onNavItemClickListener.onClick(main_navigation_layout.findViewById(position + 1));
            // Sends one analytics event per tab: 0 works, 1 followings, 2 fans.
            if (position == 0) {
                AnalyticsManager.getInstance().sendBtnClick("personal_page",
                        "personalpage_worktabclick");
            } else if (position == 1) {
                AnalyticsManager.getInstance().sendBtnClick("personal_page",
                        "personalpage_followtabclick");
            } else if (position == 2) {
                AnalyticsManager.getInstance().sendBtnClick("personal_page",
                        "personalpage_fantabclick");
            }
        }
    };

    /**
     * Tab click handler shared by taps and pager swipes. previousView remembers the selected item,
     * so a repeat click on it does nothing.
     */
    private View.OnClickListener onNavItemClickListener = new View.OnClickListener() {

        private View previousView;

        @Override
        public void onClick(View v) {
            int currentItem = (Integer)v.getTag();
            if (previousView == null || previousView != v)  //动画优化：使动画不再重复执行
            {
                System.err.println("previousView: " + previousView + " v: " + v);
                v.setSelected(true);
                // Moves the indicator from startLeft to this tab's left offset and records that
                // offset for the next move; selection then passes from the old item to this one.
                moveFrontBg(main_indicator_image, startLeft, (indicator_width * currentItem), 0, 0);
                startLeft = indicator_width * currentItem;
                if (previousView != null)
                    previousView.setSelected(false);
                previousView = v;
                if (currentItem < Integer.MAX_VALUE && main_vpager_layout.getCurrentItem() != currentItem) {
                    main_vpager_layout.setCurrentItem(currentItem, false);
                }
            }
        }

    }; // 底部按钮的监听器

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the activity. The message from initViewPager moves the indicator to initPage,
     * e.g. initPage 1 with a 360 px indicator leaves startLeft at 360.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            moveFrontBg(main_indicator_image, startLeft, indicator_width * initPage, 0, 0);
            startLeft = indicator_width * initPage;
            super.handleMessage(msg);
        }
    };

    /**
     * 设置底部标题
     */
    public void setNavigationTitle(int type, int count) {
        // Updates one tab title with a new count: type 12 goes to tab 1, type 13 to tab 2, any
        // other type to tab 0. When the shown user is the logged-in one, the count is also written
        // to the logged-in UserInfo.
        if (type == 12) {
            NavigationItemLayout navigationItemLayout = (NavigationItemLayout) main_navigation_layout.getChildAt(1);
            navigationItemLayout.setTitle("关注 " + count + " ");
            navigationItemLayout.requestLayout();
            UserInfo info = LoginManager.getInstance().getUserInfo();
            if (info != null && info.uid.equals(userInfo.uid)) {
                info.follow_count = count;
            }
        } else if (type == 13) {
            NavigationItemLayout navigationItemLayout = (NavigationItemLayout) main_navigation_layout.getChildAt(2);
            navigationItemLayout.setTitle("粉丝 " + count + " ");
            navigationItemLayout.requestLayout();
            UserInfo info = LoginManager.getInstance().getUserInfo();
            if (info != null && info.uid.equals(userInfo.uid)) {
                info.followed_count = count;
            }
        } else {
            NavigationItemLayout navigationItemLayout = (NavigationItemLayout) main_navigation_layout.getChildAt(0);
            navigationItemLayout.setTitle("作品 " + count + " ");
            navigationItemLayout.requestLayout();
            UserInfo info = LoginManager.getInstance().getUserInfo();
            if (info != null && info.uid.equals(userInfo.uid)) {
                info.product_count = count;
            }
        }
    }

    /**
     * Keeps the radio group in step with the header pager's current page.
     */
    protected class MyOnPageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int num) {
            checkRadio(num);
        }

    }

    /**
     * Serves the prebuilt header pages from showPageList. Each page object is its own view, which
     * isViewFromObject tests by identity.
     */
    protected class MyPagerAdapter extends PagerAdapter {

        public MyPagerAdapter(Context context) {
            super();
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return showPageList == null ? 0 : showPageList.size();
        }

        @Override
        public Object instantiateItem(View arg0, int position) {
            int n = showPageList.size();
            LinearLayout linearLayout = showPageList.get(position);
            if (n <= 0) {
                linearLayout = null;
            } else {
                // The page is added at child index 0. Any exception from addView, such as the one
                // thrown for a view that already has a parent, is swallowed and the view is still
                // returned.
                try {
                    ((ViewPager) arg0).addView(linearLayout, 0);
                } catch (Exception e) {
                }
            }
            return linearLayout;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Nothing is saved, so restoreState has nothing to restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * Back presses, including the toolbar arrow and the back control in onViewClick, go through
     * WanjuUtils.goBackActivity in place of the default handling.
     */
    @Override
    public void onBackPressed() {
        WanjuUtils.goBackActivity(this);
    }

    /**
     * Shows a toast for share success, failure and cancel; the start of a share shows nothing.
     */
    protected class UserShareCallBack extends ShareCallback {

        @Override
        public void onShare(THIRD_TYPE third_type) {
        }

        @Override
        public void onSuccess(THIRD_TYPE third_type) {
            ToastUtil.showToast("分享成功");
        }

        @Override
        public void onError(THIRD_TYPE third_type) {
            ToastUtil.showError("分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtil.showError("取消分享");
        }

    }

}
