/*
 * Shows a list of recommended materials in a fragment and previews the chosen one's video in a
 * player sized to 16:9. The launch type read from the intent sets the title, the action text and
 * the analytics events. Item clicks make a material current and post delayed messages to an inner
 * handler, which stops the video and then plays it or only loads it. The action button passes the
 * material to a download helper that shows a loading overlay. The helper observes DownloadManager
 * only between onResume and onPause, and the back key, the bottom bar or an error status hide the
 * overlay again.
 */
package com.youku.app.wanju.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.MaterialResponse;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.download.DownloadStatusInterface;
import com.youku.app.wanju.download.RecoMixVoiceMateriaLoadHelper;
import com.youku.app.wanju.fragment.RecommendMixVoiceFragment;
import com.youku.app.wanju.permission.PermissionRequester;
import com.youku.app.wanju.player.config.PlayerManager;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.app.wanju.utils.WanjuUtils;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.download.DownloadManager;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.util.DeviceInfo;
import com.youku.base.util.NetUtil;
import com.youku.base.util.StringUtil;
import com.youku.cloud.player.PlayerBaseActivity;
import com.youku.player.controller.IControllerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements PermissionRequester so the download helper can ask for storage access through this
 * activity, and DownloadStatusInterface so the helper's download status reaches onStatus.
 */
public class RecommendMixVoiceActivity extends PlayerBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PermissionRequester, DownloadStatusInterface {


    private RecommendMixVoiceFragment recommendMixVoiceFragment;

    private RelativeLayout playerContainer;

    /**
     * The material picked in the list; it stays null until onItemClick sets it, and every play,
     * download or detail request reads it from here.
     */
    private Material material;

    private LinearLayout recommend_action_right_layout;
    private ImageView mine_item_setting_back;
    private TextView play_btn_text;
    private TextView recommend_title;

    private View recommend_action_layout;

    /**
     * Only the listener from the latest requestPermissions call is kept, and
     * onRequestPermissionsResult forwards the result to it.
     */
    private PermissionRequester.PermissionListener permissionListener;

    /**
     * Taken from the "key_type" extra, default 1; values 1 and 2 select texts and analytics
     * events, and the value is also handed to the helper, the fragment and
     * MaterialLibraryActivity.
     */
    private int launchType = 1;

    private MessageHandler messageHandler;

    private RecoMixVoiceMateriaLoadHelper mRecoMixVoiceMateriaLoadHelper;

    private LinearLayout progressContainer;
    private LinearLayout loadingBottomLayout;
    private ImageView close_load_image;
    private RelativeLayout loadingLayout;

    /**
     * Becomes true the first time progress polling sees the position past 1000 ms, and is never
     * reset.
     */
    private boolean hasPlayStatic;
    /**
     * True only between onResume and onPause; onStatus acts on download errors only while this is
     * false.
     */
    private boolean isResumed;

    /**
     * Starts the screen with key_type 1; a context that is not an Activity has no task to join, so
     * NEW_TASK is added in that case.
     */
    public static void launchMixVoice(Context ctx) {
        Intent mIntent = new Intent(ctx, RecommendMixVoiceActivity.class);
        mIntent.putExtra("key_type", 1);
        if (!(ctx instanceof Activity)) {
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(mIntent);
    }

    /**
     * Same as launchMixVoice but with key_type 2.
     */
    public static void launchDatou(Context ctx) {
        Intent mIntent = new Intent(ctx, RecommendMixVoiceActivity.class);
        mIntent.putExtra("key_type", 2);
        if (!(ctx instanceof Activity)) {
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_mixvoice);
        // Created before initView and initPlayer because the display listener given to the player
        // posts messages to it.
        messageHandler = new MessageHandler();
        initView();
        initPlayer();
    }


    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        try {
            if (playerDelegate != null) {
                playerDelegate.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the overlay is open for a material whose download has finished, it is closed; if the
        // download is still running, the helper's auto-loaded-to-record flag is set, and onPause
        // clears it again. When no overlay is showing, or no material is set, hide is called
        // anyway.
        if (material != null && mRecoMixVoiceMateriaLoadHelper.isShowing()) {
            if (material.downloadEntry != null && material.downloadEntry.status == DownloadEntry.DownloadStatus.done) {
                mRecoMixVoiceMateriaLoadHelper.hide();
            } else {
                mRecoMixVoiceMateriaLoadHelper.setAutoLoadedToRecord(true);
            }
        } else {
            mRecoMixVoiceMateriaLoadHelper.hide();
        }
        // Registered here and removed in onPause, so the helper gets download updates only while
        // the screen is in the foreground.
        DownloadManager.getInstance(this).addObserver(mRecoMixVoiceMateriaLoadHelper);
    }


    private void initView() {
        launchType = getIntent().getIntExtra("key_type", 1);
        mRecoMixVoiceMateriaLoadHelper = new RecoMixVoiceMateriaLoadHelper(this, this, this, launchType);
        recommend_action_layout = findViewById(R.id.recommend_action_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        progressContainer = (LinearLayout) findViewById(R.id.progress_container);
        // The helper's operation view goes into the progress container, and the helper is given
        // loadingLayout so it can show and hide the whole overlay itself.
        progressContainer.addView(mRecoMixVoiceMateriaLoadHelper.getOperationLayout());
        loadingBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        close_load_image = (ImageView) findViewById(R.id.close_load_image);
        loadingBottomLayout.setOnClickListener(this);
        // Swallow clicks so they don't reach the views beneath the loading overlay
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mRecoMixVoiceMateriaLoadHelper.setContainerView(loadingLayout);

        mine_item_setting_back = (ImageView) findViewById(R.id.mine_item_setting_back);
        mine_item_setting_back.setOnClickListener(this);
        play_btn_text = (TextView) findViewById(R.id.play_btn_text);
        recommend_title = (TextView) findViewById(R.id.recommend_title);
        // A launch type other than 1 or 2 keeps whatever text the layout defines.
        if (launchType == 1) {
            play_btn_text.setText(getString(R.string.play_mix_voice));
            recommend_title.setText(R.string.recommend_voice_title);
        } else if (launchType == 2) {
            play_btn_text.setText(getString(R.string.play_datou));
            recommend_title.setText(R.string.recommend_bigHead_title);
        }
        recommend_action_right_layout = (LinearLayout) findViewById(R.id.recommend_action_right_layout);
        recommend_action_right_layout.setOnClickListener(this);
        playerContainer = (RelativeLayout) findViewById(R.id.player_container);
        int nScreenWidth = (int) DeviceInfo.getScreenWidth(this);
        // Height is 9/16 of the width in integer math, e.g. width 1080 gives 9720 / 16 = 607 px,
        // with the fraction dropped.
        int nVideoHeight = nScreenWidth * 9 / 16;
        ViewGroup.LayoutParams params = playerContainer.getLayoutParams();
        params.width = nScreenWidth;
        params.height = nVideoHeight;
        playerContainer.setLayoutParams(params);
        FragmentManager fragmentManager = getSupportFragmentManager();
        recommendMixVoiceFragment = new RecommendMixVoiceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_type", launchType);
        recommendMixVoiceFragment.setArguments(bundle);
        recommendMixVoiceFragment.setOnItemClickListener(this);
        // The fragment gets the same key_type and reports item clicks to this activity's
        // onItemClick.
        fragmentManager.beginTransaction().replace(R.id.recommended_material_container, recommendMixVoiceFragment).commit();
    }

    /**
     * Pauses progress polling while the player controls are visible and restarts it 50 ms after
     * they hide, so only one polling chain runs.
     */
    private IControllerView.DisplayListener displayListener = new IControllerView.DisplayListener() {
        @Override
        public void onShow() {
            messageHandler.removeMessages(MessageHandler.SHOW_PROGRESS);
        }

        @Override
        public void onHide() {
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MessageHandler.SHOW_PROGRESS), 50);
        }
    };

    private void initPlayer() {
        
        // fullScreenListener and replayListener are not declared here; they come from
        // PlayerBaseActivity.
        playerDelegate = PlayerManager.getPlayerDelegate(this, playerContainer);
        playerDelegate.setDisplayListener(displayListener);
        playerDelegate.setFullScreenListener(fullScreenListener);
        playerDelegate.setReplayListener(replayListener);


        // 获取显示器对象
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Picks the starting layout from the real display size, e.g. 1920x1080 pixels is wider
        // than tall and gives updateViewSize(2), while a portrait 1080x1920 gives 1.
        if (metrics.widthPixels > metrics.heightPixels) {
            updateViewSize(2);
        } else {
            updateViewSize(1);
        }
    }

    /**
     * Preference value 1 always autoplays, 0 autoplays only on Wi-Fi, and any other value never
     * does.
     */
    private boolean isAutoPlay() {
        boolean isAutoPlay = false;
        if (1 == PreferenceManager.autoPlayVideoState()) {
            isAutoPlay = true;
        } else if (PreferenceManager.autoPlayVideoState() == 0) {
            if (NetUtil.isWifi(RecommendMixVoiceActivity.this)) {
                isAutoPlay = true;
            }
        }
        return isAutoPlay;
    }

    /**
     * Keeps the onStart block to a single run for each instance, so returning from another screen
     * does not reload the video.
     */
    private boolean isFirstStart = true;

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirstStart) {
            if (material != null && !StringUtil.isNull(material.video_url)) {
                boolean canStart = isAutoPlay();
                // A video the user paused or that already finished is not restarted; it is only
                // loaded as the data source.
                if (playerDelegate != null && (playerDelegate.isUserPause() || playerDelegate.isComplete())) {
                    canStart = false;
                }
                if (playerDelegate != null) {
                    if (canStart) {
                        playerDelegate.play(material.video_url, material.getTitle(), material.cover);
                    } else {
                        playerDelegate.setDataSource(material.video_url, material.getTitle(), material.cover);
                    }
                }
            }
            isFirstStart = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (playerDelegate != null) {
                playerDelegate.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mine_item_setting_back) {
            onBackPressed();
        } else if (v.getId() == R.id.recommend_action_right_layout) {
            // Only a material with a video URL can go on; otherwise an error toast is shown.
            if (material != null && !StringUtil.isNull(material.video_url)) {
                // A material without a known download entry first needs its details from the
                // server, shown behind a progress dialog. The response only decides whether to go
                // on; operationMaterial still receives the field material.
                if (material.downloadEntry == null) {
                    ProgressBarManager.getInstance().show(RecommendMixVoiceActivity.this);
                    ApiServiceManager.getInstance().getCommonDataSource().getMaterialDetails(material.getId(), new Callback<ApiResponse<MaterialResponse>>() {
                        @Override
                        public void onResponse(Call<ApiResponse<MaterialResponse>> call, Response<ApiResponse<MaterialResponse>> response) {
                            ProgressBarManager.getInstance().dismiss();
                            ApiResponse<MaterialResponse> apiResponse = response.body();
                            if (apiResponse == null || apiResponse.data == null || StringUtil.isNull(apiResponse.data.materialList)) {
                                String errorMsg = getString(R.string.material_get_details_failed);
                                // A server errmsg, when present, replaces the generic failure
                                // text.
                                if (apiResponse != null && !StringUtil.isNull(apiResponse.errmsg)) {
                                    errorMsg = apiResponse.errmsg;
                                }
                                ToastUtil.showError(errorMsg);
                            } else {
                                operationMaterial(material);
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiResponse<MaterialResponse>> call, Throwable t) {
                            ProgressBarManager.getInstance().dismiss();
                            ToastUtil.showError(getString(R.string.material_get_details_failed));
                        }
                    });
                } else {
                    operationMaterial(material);
                }
            } else {
                ToastUtil.showError("抱歉，视频不存在!");
            }
        } else if (v.getId() == R.id.bottom_layout) {
            // The bottom bar of the overlay closes it and resumes playback, so the download keeps
            // going without the overlay on screen.
            Toast.makeText(this, "素材已加入下载列表", Toast.LENGTH_SHORT).show();
            mRecoMixVoiceMateriaLoadHelper.hide();
            if (playerDelegate != null) {
                playerDelegate.start();
            }
        }
    }

    /**
     * Sends the click event for the launch type, then refreshes downloadEntry from DownloadManager
     * by download URL; a cancelled entry counts as none.
     */
    private void operationMaterial(Material material) {
        if (1 == launchType) {
            AnalyticsManager.getInstance().sendBtnClick("recommend_dub_page", "playdub_begindubclick", "metarialId", String.valueOf(material.getId()));
        } else if (2 == launchType) {
            AnalyticsManager.getInstance().sendBtnClick("recommend_head_page", "playhead_enterplayclick", "metarialId", String.valueOf(material.getId()));
        }
        DownloadEntry downloadEntry = DownloadManager.getInstance(RecommendMixVoiceActivity.this).getDownloadEntryByUrl(material.getDownloadUrl());
        if (downloadEntry != null && downloadEntry.status != DownloadEntry.DownloadStatus.cancel) {
            material.downloadEntry = downloadEntry;
        } else {
            material.downloadEntry = null;
        }
        // Goes on if the file is already downloaded or there is a network connection. When
        // checkCompleteAndJump returns false, the overlay is shown for this material and the video
        // is paused.
        if ((material.downloadEntry != null && material.downloadEntry.status == DownloadEntry.DownloadStatus.done) || (NetUtil.hasInternet(getApplicationContext()))) {
            if (mRecoMixVoiceMateriaLoadHelper != null && !mRecoMixVoiceMateriaLoadHelper.checkCompleteAndJump(material)) {
                mRecoMixVoiceMateriaLoadHelper.show(material);
                if (playerDelegate != null) {
                    playerDelegate.pause();
                }
            }
        }else{
            ToastUtil.showWarning(R.string.no_network_tips);
        }
    }

    @Override
    public void onBackPressed() {
        // handlerFullScreen is a PlayerBaseActivity field. Back first closes the overlay, then
        // leaves full screen, and only then leaves the screen.
        handlerFullScreen = false;
        if (mRecoMixVoiceMateriaLoadHelper.isShowing()) {
            Toast.makeText(RecommendMixVoiceActivity.this, "素材已加入下载列表", Toast.LENGTH_SHORT).show();
            mRecoMixVoiceMateriaLoadHelper.hide();
            if (playerDelegate != null) {
                playerDelegate.onResume();
            }
        } else if (isFullScreen) {
            goSmall();
        } else {
            try {
                if (playerDelegate != null) {
                    // The player is destroyed before leaving, and onDestroy may call this again,
                    // so both calls sit in try blocks.
                    playerDelegate.onDestroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            WanjuUtils.goBackActivity(RecommendMixVoiceActivity.this);
        }
    }

    @Override
    protected ViewGroup getPlayerContainerView() {
        return playerContainer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks count only while the fragment has items. An item with no Material tag under
        // category_key_data opens the material library instead of playing.
        if (view != null && getItemCount() > 0) {
            Material selectedMaterial = (Material) view.getTag(R.integer.category_key_data);
            if (selectedMaterial == null) {
                if (1 == launchType) {
                    AnalyticsManager.getInstance().sendBtnClick("recommend_dub_page", "playdub_libraryclick");
                } else if (2 == launchType) {
                    AnalyticsManager.getInstance().sendBtnClick("recommend_head_page", "playhead_libraryclick");
                }
                MaterialLibraryActivity.launch(RecommendMixVoiceActivity.this, launchType);
            } else if (!selectedMaterial.equals(material)) {
                // Without a network this only warns; the selection still changes and the video is
                // still queued.
                if (!NetUtil.hasInternet(RecommendMixVoiceActivity.this)) {
                    ToastUtil.showWarning(R.string.no_network_tips);
                }
                if (1 == launchType) {
                    AnalyticsManager.getInstance().sendBtnClick("recommend_dub_page", "playdub_chooselibclick", "metarialId", String.valueOf(selectedMaterial.getId()));
                } else if (2 == launchType) {
                    AnalyticsManager.getInstance().sendBtnClick("recommend_head_page", "playhead_chooselibclick", "metarialId", String.valueOf(selectedMaterial.getId()));
                }
                material = selectedMaterial;
                if (playerDelegate != null && material != null && !StringUtil.isNull(material.video_url)) {
                    // Any queued play or load is dropped and a stop runs at once with the new
                    // cover shown. The new play or load follows after 1000 ms, so quick taps leave
                    // only the last choice queued.
                    messageHandler.removeMessages(MessageHandler.MSG_PLAY_VIDEO);
                    messageHandler.removeMessages(MessageHandler.MSG_PLAY_SET_VIDEO);
                    messageHandler.sendEmptyMessage(MessageHandler.MSG_STOP_VIDEO);
                    playerDelegate.loadingCoverImage(material.cover, false);
                    Message msg = new Message();
                    if (isAutoPlay()) {
                        msg.what = MessageHandler.MSG_PLAY_VIDEO;
                        msg.obj = material;
                    } else {
                        msg.what = MessageHandler.MSG_PLAY_SET_VIDEO;
                        msg.obj = material;
                    }
                    messageHandler.sendMessageDelayed(msg, 1000);
                }
            }
        }

    }

    @Override
    public void requestPermissions(@NonNull String[] permissions, final int requestCode, PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        // Always asks for WRITE_EXTERNAL_STORAGE, whatever the permissions argument holds. Below
        // Android M permissions are granted at install, so a granted result is reported at once.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else {
            onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionListener != null) {
            permissionListener.onPermissionsRequestResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // Undoes onResume: clears the helper's flag and stops its download updates.
        mRecoMixVoiceMateriaLoadHelper.setAutoLoadedToRecord(false);
        DownloadManager.getInstance(this).removeObserver(mRecoMixVoiceMateriaLoadHelper);
    }

    @Override
    protected void updateViewSize(int orientation) {
        super.updateViewSize(orientation);
        // The action bar under the player is hidden in full screen and shown again in the small
        // view.
        recommend_action_layout.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
    }

    public int getItemCount() {
        // Relies on the fragment created in initView, so it must not be called before onCreate has
        // run.
        return recommendMixVoiceFragment.getItemCount();
    }

    @Override
    public void onStatus(DownloadEntry.DownloadStatus status) {
        // Only errors that arrive while the screen is not resumed are handled here. The overlay
        // closes, playback resumes and a failure toast is shown.
        if (status == DownloadEntry.DownloadStatus.error && !isResumed) {
            mRecoMixVoiceMateriaLoadHelper.hide();
            if (playerDelegate != null) {
                playerDelegate.start();
            }
            Toast.makeText(this, getString(R.string.load_material_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Made with the no-argument Handler constructor in onCreate, so messages run on the main
     * thread's Looper and may touch views and the player.
     */
    private class MessageHandler extends Handler {
        public static final int SHOW_PROGRESS = 1;
        public static final int MSG_PLAY_VIDEO = 2;
        public static final int MSG_PLAY_SET_VIDEO = 3;
        public static final int MSG_STOP_VIDEO = 4;
        public static final int UPDATE_QUICK_LOAD_PROGRESS = 5;
        public static final int UPDATE_NORMAL_LOAD_PROGRESS = 6;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    if (!isFinishing() && playerDelegate != null) {
                        long progress = playerDelegate.getCurrentPosition();
                        // Once hasPlayStatic is set, later passes leave it as it is.
                        if (progress > 1000 && !hasPlayStatic) {
                            hasPlayStatic = true;
                        }
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Reschedules to the next whole second of playback, e.g. position 2350 ms
                        // gives a delay of 1000 - 350 = 650 ms.
                        sendMessageDelayed(msg, 1000 - (progress % 1000));
                    }
                    break;
                case MSG_PLAY_VIDEO:
                    if (!isFinishing()) {
                        // The material comes from the message, so a play queued earlier uses the
                        // material that was current when it was posted.
                        Material material = (Material) msg.obj;
                        if (material != null && playerDelegate != null) {
                            playerDelegate.play(material.video_url, material.getTitle(), material.cover);
                        }
                    }
                    break;
                case MSG_PLAY_SET_VIDEO: {
                    Material material = (Material) msg.obj;
                    if (material != null && playerDelegate != null) {
                        // togglePlayPause(true) is called before setDataSource; the material is
                        // loaded but not started.
                        playerDelegate.togglePlayPause(true);
                        playerDelegate.setDataSource(material.video_url, material.getTitle(), material.cover);
                    }
                    break;
                }
                case MSG_STOP_VIDEO:
                    // Error thrown by stop is caught and dropped, so the handler still returns and
                    // later queued messages still run.
                    try {
                        if (playerDelegate != null) {
                            playerDelegate.stop();
                        }
                    }catch (Error e){
                        
                    }
                    break;
            }
        }
    }

}
