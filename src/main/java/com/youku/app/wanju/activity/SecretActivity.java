/*
 * Lets a logged-in user choose who may see their content: everyone, people they follow, or people
 * they follow plus fans (status 0, 1, 2). onCreate first shows the status cached in preferences
 * for the current uid, then asks the presenter to fetch the server value (action 2). Each tap
 * sends the new status (action 1) and highlights it immediately, before the server answers.
 * callBack updates initStatus, the last status the server accepted, and the cache on success; when
 * a set fails, it restores initStatus on screen.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.presenter.SecretStatusPresenter;
import com.youku.app.wanju.presenter.inteface.PagenateContract;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;

public class SecretActivity extends BaseToolsActivity implements
        PagenateContract.RequestCallBack, View.OnClickListener {

    private RelativeLayout toBlacklist;
    private ImageView mPreSelectImage1;
    private ImageView mPreSelectImage2;
    private ImageView mPreSelectImage3;

    private ImageView mine_item_setting_back;
    private LinearLayout mAllPeopleLayout, mMeFollowedLayout,
            mMeFollowedAndFansLayout;
    private SecretStatusPresenter mSecretStatusPresenter;
    private TextView label_all, label_me_followed, label_me_followed_fans;

    /**
     * Last status confirmed by the server or cache, used to undo the highlight when a change
     * fails.
     */
    private int initStatus = 0;
    private LinearLayout pre_select_image1_layout,
            pre_select_image2_layout, pre_select_image3_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_secret_layout);
        initView();
        initStatus = getSecretStatus();
        showSecretStatus(initStatus);
        mSecretStatusPresenter = new SecretStatusPresenter(this);
        // The fetch result arrives in callBack with action 2 and replaces the cached status shown
        // above.
        mSecretStatusPresenter.load(2);
    }

    public static void launch(Context activity) {
        Intent intent = new Intent(activity, SecretActivity.class);
        if (!(activity instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public void initView() {
        mAllPeopleLayout = (LinearLayout) findViewById(R.id.all_people_layout);
        mMeFollowedAndFansLayout = (LinearLayout) findViewById(R.id.me_followed_and_fans_layout);
        mMeFollowedLayout = (LinearLayout) findViewById(R.id.me_followed_layout);
        toBlacklist = (RelativeLayout) findViewById(R.id.to_blacklist);

        pre_select_image1_layout = (LinearLayout) findViewById(R.id.pre_select_image1_layout);
        pre_select_image2_layout = (LinearLayout) findViewById(R.id.pre_select_image2_layout);
        pre_select_image3_layout = (LinearLayout) findViewById(R.id.pre_select_image3_layout);
        mPreSelectImage1 = (ImageView) findViewById(R.id.pre_select_image1);
        mPreSelectImage2 = (ImageView) findViewById(R.id.pre_select_image2);
        mPreSelectImage3 = (ImageView) findViewById(R.id.pre_select_image3);

        label_all = (TextView) findViewById(R.id.label_all);
        label_me_followed = (TextView) findViewById(R.id.label_me_followed);
        label_me_followed_fans = (TextView) findViewById(R.id.label_me_followed_fans);

        mine_item_setting_back = (ImageView) findViewById(R.id.mine_item_setting_back);
        mine_item_setting_back.setOnClickListener(this);
        mAllPeopleLayout.setOnClickListener(this);
        mMeFollowedLayout.setOnClickListener(this);
        mMeFollowedAndFansLayout.setOnClickListener(this);
        toBlacklist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mine_item_setting_back) {
            onBackPressed();
        } else if (id == R.id.all_people_layout) {
            // The first argument 1 marks a set request; the UI is updated before the result so the
            // tap feels immediate.
            mSecretStatusPresenter.load(1, 0);
            showSecretStatus(0);
        } else if (id == R.id.me_followed_layout) {
            mSecretStatusPresenter.load(1, 1);
            showSecretStatus(1);
        } else if (id == R.id.me_followed_and_fans_layout) {
            mSecretStatusPresenter.load(1, 2);
            showSecretStatus(2);
        } else if (id == R.id.to_blacklist) {
            // The blacklist is a separate screen and does not touch the privacy status.
            FriendBlackListActivity.launch(this);
        }
    }

    @Override
    public void onMenuClick(View v) {
    }

    private int getSecretStatus() {
        UserInfo user = LoginManager.getInstance().getUserInfo();
        // The cache is keyed by the user's uid as a string; with no logged-in user the default 0
        // (everyone) is shown.
        return user != null ? PreferenceManager.getSecretStatus("" + user.uid) : 0;
    }

    private void saveSecretStatus(int status) {
        UserInfo user = LoginManager.getInstance().getUserInfo();
        if (user != null) {
            // Without a logged-in user nothing is saved, so the value lives only in initStatus.
            PreferenceManager.saveSecretStatus("" + user.uid, status);
        }
    }

    private void showSecretStatus(int status) {
        // Exactly one label turns yellow and one check mark shows; any status outside 0 to 2
        // leaves the screen as it was.
        if (status == 0) {
            label_all.setTextColor(Color.parseColor("#ffd500"));
            label_me_followed.setTextColor(Color.WHITE);
            label_me_followed_fans.setTextColor(Color.WHITE);

            pre_select_image1_layout.setVisibility(View.VISIBLE);
            pre_select_image2_layout.setVisibility(View.INVISIBLE);
            pre_select_image3_layout.setVisibility(View.INVISIBLE);
        } else if (status == 1) {
            label_all.setTextColor(Color.WHITE);
            label_me_followed.setTextColor(Color.parseColor("#ffd500"));
            label_me_followed_fans.setTextColor(Color.WHITE);

            pre_select_image1_layout.setVisibility(View.INVISIBLE);
            pre_select_image2_layout.setVisibility(View.VISIBLE);
            pre_select_image3_layout.setVisibility(View.INVISIBLE);
        } else if (status == 2) {
            label_all.setTextColor(Color.WHITE);
            label_me_followed.setTextColor(Color.WHITE);
            label_me_followed_fans.setTextColor(Color.parseColor("#ffd500"));

            pre_select_image1_layout.setVisibility(View.INVISIBLE);
            pre_select_image2_layout.setVisibility(View.INVISIBLE);
            pre_select_image3_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void callBack(int action, int code, Object result) {
        // 从服务器读取之后处理
        if (action == 2) {
            // For a fetch, -100 is ignored and the cached status stays on screen; an in-range code
            // is saved, and any other code is passed to showSecretStatus, which ignores it.
            if (code != -100) {
                if (code < 3 && code >= 0) {
                    initStatus = code;
                    saveSecretStatus(initStatus);
                }
                showSecretStatus(code);
            }
        } else if (action == 1) {
            // A failed set puts back the last confirmed status and warns the user; a successful
            // in-range result becomes the new confirmed status without redrawing, since onClick
            // already drew it.
            if (code == -100) {
                showSecretStatus(initStatus);
                ToastUtil.showToast(getString(R.string.setting_fail));
            } else if (code < 3 && code >= 0) {
                initStatus = code;
                saveSecretStatus(initStatus);
            }
        }
    }
}
