/*
 * Lets the user choose a frame of a local video to use as its cover, then hands the chosen time
 * back to the calling screen. launchForResult passes the video path and duration in the intent.
 * onCreate reads them back, previews the frame at time 0 and builds a ThumbnailsView strip over
 * the video. Each seek reported by the strip updates both mSelectTime and the preview. The commit
 * button returns mSelectTime under EXTRA_PARAMS_VIDEO_TIME with RESULT_OK.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.base.util.DisplayUtils;
import com.youku.app.wanju.R;
import com.youku.app.wanju.utils.PermissionCheckUtils;
import com.youku.app.wanju.utils.video.VideoUtils;
import com.youku.app.wanju.widget.ThumbnailsView;
import com.youku.app.wanju.widget.dialog.ToastUtil;

import java.io.File;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.annotation.view.ViewInjector;

public class ChooseVideoCoverActivity extends BaseToolsActivity implements View.OnClickListener {
    private static final int THUMBNAILS_COUNT = 9;
    private static final String EXTRA_PARAMS_VIDEO_PATH = "EXTRA_PARAMS_VIDEO_PATH";
    private static final String EXTRA_PARAMS_VIDEO_DURATION = "EXTRA_PARAMS_VIDEO_DURATION";
    public static final String EXTRA_PARAMS_VIDEO_TIME = "EXTRA_PARAMS_VIDEO_TIME";
    @ViewInject(id = R.id.thumbnailsView)
    private ThumbnailsView mThumbnailsView;
    @ViewInject(id = R.id.iv_cover)
    private ImageView mIvCover;
    @ViewInject(click = "onClick", id = R.id.btn_commit)
    private Button mBtnCommit;
    @ViewInject(click = "onClick", id = R.id.iv_back)
    private ImageView mIvBack;

    private int mIvWidth;
    private String mShowVideoPath;
    private String mVideoPath;
    private long mSelectTime;
    private int mDuration;

    /**
     * Starts the picker only when a file exists at videoPath. Otherwise it shows an error toast
     * and returns, so no result ever reaches the caller's onActivityResult. The duration is
     * forwarded unchanged to the thumbnail strip.
     */
    public static void launchForResult(Activity activity, String videoPath, int duration, int requestCode) {
        Intent intent = new Intent(activity, ChooseVideoCoverActivity.class);
        if (!new File(videoPath).exists()) {
            ToastUtil.showToast("系统出错,请重试");
            return;
        }
        if (videoPath != null) {
            intent.putExtra(EXTRA_PARAMS_VIDEO_PATH, videoPath);
            intent.putExtra(EXTRA_PARAMS_VIDEO_DURATION, duration);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_video_cover);
        // Injection must follow setContentView so the annotated fields are bound before initView
        // uses them. initData must also run before initView, because initView reads mVideoPath and
        // mDuration.
        ViewInjector.initInjectedView(this);
        initData();
        initView();
        initListener();
        // The screen is still built when the storage permission is missing; the dialog is shown on
        // top of it.
        if (!PermissionCheckUtils.checkSdcardPermission()) {
            PermissionCheckUtils.showNoSdcardPermissionDialog(this, false);
        }
    }

    private boolean initData() {
        mVideoPath = getIntent().getStringExtra(EXTRA_PARAMS_VIDEO_PATH);
        mDuration = getIntent().getIntExtra(EXTRA_PARAMS_VIDEO_DURATION, 0);
        if (mVideoPath.startsWith("/")) {
            mShowVideoPath = "video://" + mVideoPath;
        }
        return true;
    }

    private void initView() {
        // The selection starts at time 0, so committing without any seek returns 0.
        mSelectTime = 0;
        Bitmap videoBitmap = VideoUtils.getCurrentVideoBitmap(mVideoPath, mSelectTime);
        if (null != videoBitmap) {
            mIvCover.setImageBitmap(videoBitmap);
        } else {
            // Falls back to the default cover drawable when no frame could be taken at time 0.
            mIvCover.setImageResource(R.drawable.player_defaultcover);
        }
        // The width after one margin is split into 9 slots with integer division. For example, a
        // 1080 px screen with a 20 px margin gives (1080 - 20) / 9 = 117 px.
        mIvWidth = (DisplayUtils.getScreenWidth(this) -
                getResources().getDimensionPixelSize(R.dimen.margin_padding_top_10)) / THUMBNAILS_COUNT;
        int mIvHeight = (int) getResources().getDimension(R.dimen.record_videocut_cover_height) -
                getResources().getDimensionPixelSize(R.dimen.margin_padding_top_10);
        // The strip needs the screen width and the path/duration set before build() lays out its
        // thumbnails.
        mThumbnailsView.setScreenWidth(DisplayUtils.getScreenWidth(this));
        mThumbnailsView.setVideoPath(mVideoPath, mDuration);
        mThumbnailsView.build();
    }

    private void initListener() {
        mThumbnailsView.setOnSeekListener(new ThumbnailsView.OnSeekListener() {
            @Override
            public void onSeek(long seekTime) {
                // The seek time is stored even when no frame can be taken for it. In that case
                // commit returns the new time while the preview keeps showing the previous frame.
                mSelectTime = seekTime;
                Log.e("DD", "seekTime=" + mSelectTime);
                Bitmap videoBitmap = VideoUtils.getCurrentVideoBitmap(mVideoPath, seekTime);
                if (null != videoBitmap) {
                    mIvCover.setImageBitmap(videoBitmap);
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Both buttons are gated by the storage permission. Without it, back does not close the
        // screen; it only shows the dialog again.
        if (!PermissionCheckUtils.checkSdcardPermission()) {
            PermissionCheckUtils.showNoSdcardPermissionDialog(this, false);
            return;
        }
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.btn_commit) {
            Intent intent = new Intent();
            // The time is stored as a long, so the receiver must read it with getLongExtra.
            intent.putExtra(EXTRA_PARAMS_VIDEO_TIME, mSelectTime);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onMenuClick(View v) {

    }
}
