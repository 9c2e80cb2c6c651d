/*
 * Lets the user choose when videos auto-play (Wi-Fi only, any network, or never), when uploads and
 * downloads may run (Wi-Fi only or any network), and whether push is on. Each choice is saved to
 * PreferenceManager at once. A process method then highlights the chosen row's text and shows only
 * that row's tick. The push service itself is not switched when the user taps: onStop compares the
 * saved push preference with the state last applied and starts or disables PushManager only when
 * they differ.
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
import android.widget.TextView;

import com.youku.app.wanju.R;
import com.youku.app.wanju.push.PushManager;
import com.youku.app.wanju.utils.PreferenceManager;

/**
 * 通用设置页面
 */

public class GeneralSettingActivity extends BaseToolsActivity implements View.OnClickListener {
    private TextView close_text;
    private TextView use_wifi_yidong;
    private TextView only_wifi;
    private TextView upload_download_use_wifi_yidong_text;
    private TextView upload_download_onlywifi_text;
    private ImageView mPreSelectImage1;
    private ImageView mPreSelectImage2;
    private ImageView mPreSelectImage3;
    private LinearLayout play_onlywifi_layout;
    private LinearLayout play_wifiandyidong_layout;
    private LinearLayout play_close_layout;
    private LinearLayout play_close_select_layout;
    private LinearLayout play_wifiandyidong_select_layout;
    private LinearLayout play_onlywifi_select_layout;
    private LinearLayout upload_download_onlywifi_layout;
    private LinearLayout upload_download_onlywifi_select_layout;
    private LinearLayout upload_download_wifiandyidong_layout;
    private LinearLayout upload_download_wifiandyidong_select_layout;
    private View push_on_select_item;
    private View play_push_off_icon;
    private TextView play_push_on_text;
    private TextView play_push_off_text;

    private ImageView mine_item_setting_back;
    /**
     * Holds the push state as it stood when the page opened or when onStop last applied a change.
     * onStop compares against it to decide whether PushManager must be called.
     */
    private boolean inisPushState=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_setting_layout);
        initView();
        PreferenceManager.viewAppGuide();
        //设置UI数据
        processPlayState(PreferenceManager.autoPlayVideoState());
        processUploadDownloadState(PreferenceManager.uploadDownLoadState());
        // Captured before any click, so toggling push on and back off within one visit leaves
        // inisPushState equal to the preference, and onStop then does nothing.
        inisPushState=PreferenceManager.isPushEnable();
        processPushState(inisPushState);
    }

    /**
     * As with the blacklist page, FLAG_ACTIVITY_NEW_TASK is added only when the given context is
     * not an Activity.
     */
    public static void launch(Context activity) {
        Intent intent = new Intent(activity, GeneralSettingActivity.class);
        if (!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * 初始化控件
     */
    public void initView() {
        // Every widget the process methods and onClick use is looked up here. An id missing from
        // general_setting_layout would leave a field null and make the later setters throw
        // NullPointerException.
        mine_item_setting_back = (ImageView) findViewById(R.id.mine_item_setting_back);
        mine_item_setting_back.setOnClickListener(this);
        play_close_layout = (LinearLayout) findViewById(R.id.play_close_layout);
        play_wifiandyidong_layout = (LinearLayout) findViewById(R.id.play_wifiandyidong_layout);
        play_onlywifi_layout = (LinearLayout) findViewById(R.id.play_onlywifi_layout);

        play_close_layout.setOnClickListener(this);
        play_wifiandyidong_layout.setOnClickListener(this);
        play_onlywifi_layout.setOnClickListener(this);

        play_close_select_layout = (LinearLayout) findViewById(R.id.play_close_select_layout);
        play_wifiandyidong_select_layout = (LinearLayout) findViewById(R.id.play_wifiandyidong_select_layout);
        play_onlywifi_select_layout = (LinearLayout) findViewById(R.id.play_onlywifi_select_layout);

        upload_download_onlywifi_layout = (LinearLayout) findViewById(R.id.upload_download_onlywifi_layout);
        upload_download_wifiandyidong_layout = (LinearLayout) findViewById(R.id.upload_download_wifiandyidong_layout);
        upload_download_onlywifi_layout.setOnClickListener(this);
        upload_download_wifiandyidong_layout.setOnClickListener(this);

        upload_download_onlywifi_select_layout = (LinearLayout) findViewById(R.id.upload_download_onlywifi_select_layout);
        upload_download_wifiandyidong_select_layout = (LinearLayout) findViewById(R.id.upload_download_wifiandyidong_select_layout);

        push_on_select_item= findViewById(R.id.push_on_select_item);
        play_push_off_icon = findViewById(R.id.play_push_off_icon);
        play_push_on_text = (TextView) findViewById(R.id.play_push_on_text);
        play_push_off_text = (TextView) findViewById(R.id.play_push_off_text);
        //初始化对勾图片
        mPreSelectImage1 = (ImageView) findViewById(R.id.pre_select_image1);
        mPreSelectImage2 = (ImageView) findViewById(R.id.pre_select_image2);
        mPreSelectImage3 = (ImageView) findViewById(R.id.pre_select_image3);
        only_wifi = (TextView) findViewById(R.id.only_wifi);
        use_wifi_yidong = (TextView) findViewById(R.id.use_wifi_yidong);
        close_text = (TextView) findViewById(R.id.close_text);
        upload_download_onlywifi_text = (TextView) findViewById(R.id.upload_download_onlywifi_text);
        upload_download_use_wifi_yidong_text = (TextView) findViewById(R.id.upload_download_use_wifi_yidong_text);
    }

    /**
     * 设置自动播放UI
     */
    private void processPlayState(int type) {
        // The codes are 0 for Wi-Fi only, 1 for all networks and 2 for never, matching the values
        // onClick passes after saving. The chosen row's text gets the colour parsed from the hex
        // string and the other two rows turn white. Its tick layout becomes VISIBLE and the others
        // INVISIBLE, which keeps their space so the rows do not shift. Any other code leaves every
        // widget as the layout drew it.
        if (type == 0) {// Wi-Fi下自动播放
            //只在Wi-Fi下
            //修改文字颜色
            only_wifi.setTextColor(Color.parseColor("#ffd500"));
            use_wifi_yidong.setTextColor(Color.WHITE);
            close_text.setTextColor(Color.WHITE);

            play_onlywifi_select_layout.setVisibility(View.VISIBLE);
            play_wifiandyidong_select_layout.setVisibility(View.INVISIBLE);
            play_close_select_layout.setVisibility(View.INVISIBLE);
        } else if (type == 1) {// 所有网络自动播放
            //Wi-Fi和移动网络
            only_wifi.setTextColor(Color.WHITE);
            use_wifi_yidong.setTextColor(Color.parseColor("#ffd500"));
            close_text.setTextColor(Color.WHITE);

            play_onlywifi_select_layout.setVisibility(View.INVISIBLE);
            play_wifiandyidong_select_layout.setVisibility(View.VISIBLE);
            play_close_select_layout.setVisibility(View.INVISIBLE);
        } else if (type == 2) {// 不自动播放
            //关闭
            only_wifi.setTextColor(Color.WHITE);
            use_wifi_yidong.setTextColor(Color.WHITE);
            close_text.setTextColor(Color.parseColor("#ffd500"));

            play_onlywifi_select_layout.setVisibility(View.INVISIBLE);
            play_wifiandyidong_select_layout.setVisibility(View.INVISIBLE);
            play_close_select_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置上传下载UI
     */
    private void processUploadDownloadState(int type) {
        // Follows the same pattern with two options, 0 for Wi-Fi only and 1 for all networks; any
        // other value leaves the widgets untouched.
        if (type == 0) {
            //只在Wi-Fi下
            //修改文字颜色
            upload_download_onlywifi_text.setTextColor(Color.parseColor("#ffd500"));
            upload_download_use_wifi_yidong_text.setTextColor(Color.WHITE);

            upload_download_onlywifi_select_layout.setVisibility(View.VISIBLE);
            upload_download_wifiandyidong_select_layout.setVisibility(View.INVISIBLE);
        } else if (type == 1) {
            //Wi-Fi和移动网络
            upload_download_onlywifi_text.setTextColor(Color.WHITE);
            upload_download_use_wifi_yidong_text.setTextColor(Color.parseColor("#ffd500"));
            upload_download_onlywifi_select_layout.setVisibility(View.INVISIBLE);
            upload_download_wifiandyidong_select_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置推送UI
     */
    private void processPushState(boolean type) {
        // On and off each have their own text and indicator, so exactly one of each pair is marked
        // whichever value is passed.
        if (type) {
            //开启推送
            play_push_on_text.setTextColor(Color.parseColor("#ffd500"));
            play_push_off_text.setTextColor(Color.WHITE);

            push_on_select_item.setVisibility(View.VISIBLE);
            play_push_off_icon.setVisibility(View.INVISIBLE);
        } else {
            play_push_on_text.setTextColor(Color.WHITE);
            play_push_off_text.setTextColor(Color.parseColor("#ffd500"));

            push_on_select_item.setVisibility(View.INVISIBLE);
            play_push_off_icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each branch saves the preference before redrawing, so the screen shows only what was stored.
     * The push branches only save the flag; the push service is updated later in onStop.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.play_onlywifi_layout) {
            PreferenceManager.autoPlayVideoOnlyOnWifi();
            processPlayState(0);
        } else if (i == R.id.play_wifiandyidong_layout) {
            PreferenceManager.autoPlayVideoOnAll();
            processPlayState(1);
        } else if (i == R.id.play_close_layout) {
            PreferenceManager.autoPlayVideoOnNone();
            processPlayState(2);
        } else if (i == R.id.upload_download_onlywifi_layout) {
            PreferenceManager.uploadDownLoadOnWifi();
            processUploadDownloadState(0);
        } else if (i == R.id.upload_download_wifiandyidong_layout) {
            PreferenceManager.uploadDownLoadOnAll();
            processUploadDownloadState(1);
        } else if (i == R.id.play_push_on_layout) {
            PreferenceManager.setPushEnable(true);
            processPushState(true);
        } else if (i == R.id.play_push_off_layout) {
            PreferenceManager.setPushEnable(false);
            processPushState(false);
        } else if (i == R.id.mine_item_setting_back) {
            this.onBackPressed();
        }
    }

    @Override
    public void onMenuClick(View v) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only on leaving, so a push change is applied even when the page
        // goes to the background. Comparing against inisPushState means nothing is called when the
        // preference ended where it started. Enabling passes the Application context, which
        // outlives this activity.
        if(inisPushState!= PreferenceManager.isPushEnable()){
            if(PreferenceManager.isPushEnable()){
                PushManager.getInstance().initPush(GeneralSettingActivity.this.getApplication());
            }else{
                PushManager.getInstance().disable();
            }
            // remember the applied state so a later stop compares against it
            inisPushState = PreferenceManager.isPushEnable();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
