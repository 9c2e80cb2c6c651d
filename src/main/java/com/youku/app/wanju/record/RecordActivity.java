/*
 * Runs the dubbing screen: it loads a material folder, either from a saved draft passed as the
 * "record" extra or from a Material passed as "bean", checks that its video and audio files exist,
 * parses the lyrics and plays the video on an editor surface while the user records voice, and
 * optionally camera, clips over it. One state field, mCurType, decides what every button does, and
 * refreshView turns it into visibility and enabled flags, so each state change is followed by
 * refreshView. Data is loaded in onCreate, while the permission checks and player creation wait
 * for the first window focus. Recording starts only after a countdown driven by mPlayHandler,
 * which also repaints progress every 33 ms. Moving on hands a RecordOutput to
 * RecordRenderActivity, leaving can save it as a draft, and onDestroy discards recordings
 * depending on whether a draft was saved.
 */
package com.youku.app.wanju.record;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.activity.BaseToolsActivity;
import com.youku.app.wanju.activity.RecordRenderActivity;
import com.youku.app.wanju.activity.SubtitleSelectActivity;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.guide.RecordGuideDialog;
import com.youku.app.wanju.manager.DoubleClickManager;
import com.youku.app.wanju.record.bean.RecordBean;
import com.youku.app.wanju.record.bean.RecordData;
import com.youku.app.wanju.record.bean.RecordFilePropery;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.record.bean.RecordRole;
import com.youku.app.wanju.record.bean.SubtitleData;
import com.youku.app.wanju.record.camera.CameraView2;
import com.youku.app.wanju.record.camera.OnCameraStatusListener;
import com.youku.app.wanju.record.lyric.LyricBean;
import com.youku.app.wanju.record.lyric.LyricParse;
import com.youku.app.wanju.record.lyric.LyricView;
import com.youku.app.wanju.record.player.ClipBean;
import com.youku.app.wanju.record.player.CorePlayer;
import com.youku.app.wanju.record.player.IPlayer;
import com.youku.app.wanju.record.player.ISubTitlePlayer;
import com.youku.app.wanju.record.utils.BitmapUtils;
import com.youku.app.wanju.record.utils.FileUtils;
import com.youku.app.wanju.record.utils.MaterialParseUtils;
import com.youku.app.wanju.utils.DeviceUtils;
import com.youku.app.wanju.utils.PermissionCheckUtils;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.app.wanju.utils.TimeUtils;
import com.youku.app.wanju.widget.NumberReadyView;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.app.wanju.widget.dialog.ProgressBarManager;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.download.entity.DownloadEntry;
import com.youku.base.download.notify.DataChanger;
import com.youku.base.thread.ThreadManager;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;
import com.youku.camera.camera.CameraController;
import com.youku.ykvideoeditor.YKVideoEditorNativeLib;
import com.youku.ykvideoeditor.YKVideoEditorSurfaceView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All clicks on the screen's buttons arrive in onClick through this listener; refreshView attaches
 * it to the video surface only while the role selection panel is shown, so tapping the video
 * toggles preview only in that state.
 */
public class RecordActivity extends BaseToolsActivity implements View.OnClickListener {
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult;
     * the microphone request goes out on first focus and the camera request when the camera toggle
     * is tapped on Android 6.0 or later.
     */
    private static final int PERMISSION_REQUEST_RECORD = 10;
    private static final int PERMISSION_REQUEST_CAMERA = 11;
    private TextView mTxtTitle;
    private TextView mTxtNext;
    private LinearLayout mLlContentView;
    private YKVideoEditorSurfaceView mEditorSurface;
    private View mViewSurfaceCover;
    private ImageView mVideoBg;
    private ImageView mIvPlay;
    private NumberReadyView mIvReadyNumber;
    private ProgressBar mSeekBar;
    private TextView mTxtDuration;
    private LyricView mLyricView;
    private ImageView mIvEditLyric;

    private RelativeLayout mRlSpeaker;
    private ImageView mIvDoubleOne;
    private ImageView mIvDoubleTwo;
    private TextView mTxtDoubleRole;
    private ImageView mIvRoleOne;
    private TextView mTxtRoleOne;
    private ImageView mIvRoleTwo;
    private TextView mTxtRoleTwo;

    private RelativeLayout mRlRecord;
    private TextView mTxtReSelectSpeaker;
    private TextView mTxtBgMusicSwitch;

    private TextView mTxtCheckCamera;
    private LinearLayout mLlPlayOri;
    private ImageView mIvPlayOri;
    private TextView mTxtPlayOri;

    private LinearLayout mLlrecord;
    private ImageView mIvRecord;
    private TextView mTxtRecord;
    private TextView mTxtStatus;

    private LinearLayout mLlPlayRecord;
    private ImageView mIvPlayRecord;
    private TextView mTxtPlayRecord;

    private LinearLayout mLlRecordFirst;

    /**
     * Set once the player reports it is prepared; onDestroy destroys the player only when this is
     * true, and onVideoPrepared destroys it itself if the screen is already finishing.
     */
    private boolean mIsPrepared = false;
    private CameraView2 mCameraView;
    /**
     * Request code for RecordRenderActivity. onActivityResult keeps this screen open only when
     * that result is OK and carries change=true; any other OK result, or the result code 1,
     * finishes it.
     */
    public static final int REQUEST_COMPLETE = 222;

    /**
     * Recorded length in milliseconds that must be exceeded before the next button is enabled in
     * the normal state. For example 12000 ms recorded enables it; for a short 8000 ms video,
     * recording all 8000 ms also enables it even though that is below this value.
     */
    private static final int RECORD_MIN_TIME = 10000;

    private static final int TYPE_SELECT_SPEAK = 0;// 选择配音角色
    private static final int TYPE_NORMAL = 1; // 正常状态(暂停播放)
    private static final int TYPE_PLAY_ORI = 2; // 播放原视频
    private static final int TYPE_RECORD = 3; // 录制
    private static final int TYPE_PLAY_RECORD = 4; // 播放录制的视频
    private static final int TYPE_RECORD_LINE = 5;// 逐句录制

    /**
     * Current screen state; every click handler branches on it and refreshView turns it into
     * button states. It starts at role selection and becomes TYPE_NORMAL directly when a draft is
     * restored in initOldData.
     */
    private int mCurType = TYPE_SELECT_SPEAK;

    /**
     * 33 ms between progress ticks gives roughly 30 updates a second to the seek bar, the time
     * label and the lyric view.
     */
    private static final int REFRESH_TIME = 33;// 进度条刷新频率，单位是ms

    /**
     * What values for mPlayHandler: MSG_PROGRESS is the repeating progress tick, MSG_WAIT one step
     * of the pre-record countdown, and MSG_WAIT_LYRIC a delayed update of the countdown point
     * drawn on the lyric view.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_WAIT = 2;
    private static final int MSG_WAIT_LYRIC = 3;
    private static final String TAG = "record";
    /**
     * Selected role: 2 records the first role and 3 the second, while 1, set by the two-speaker
     * button and by reset(true), and any other value use the full audio track and both role names.
     * record and createRecordOutput pick the background audio from it.
     */
    private int mRecordRole;

    private Material mMaterial;
    private IPlayer mPlayer;

    /**
     * Copy of the draft's clip list taken in onCreate before any new recording; onDestroy removes
     * these entries from the current list to find the clips recorded in this session and deletes
     * their files when the draft was not saved again.
     */
    private List<RecordData> mDraftDatas;
    /**
     * Non-null only when the screen was opened from a draft; it then becomes mRecordOutput,
     * supplies lyrics, background audio and clips, and changes how reset and onDestroy treat
     * files.
     */
    private RecordOutput mOldRecordOutput;

    /**
     * Either the draft object or a fresh output made in initData; createRecordOutput fills it, the
     * render screen may replace it through onActivityResult, and the subtitle picker updates its
     * subtitle and lyrics.
     */
    private RecordOutput mRecordOutput; //视频合成数据解析对象

    /**
     * Starts the screen only when storage permission is held. Without it the permission dialog is
     * shown on whichever activity is currently resumed, and when none is resumed the call does
     * nothing.
     */
    public static void launch(Context context, Material bean) {
        if(PermissionCheckUtils.checkSdcardPermission()) {
            // 用Intent传递配音界面数据
            Intent intent = new Intent(context, RecordActivity.class);
            intent.putExtra("bean", bean);
            context.startActivity(intent);
        } else if(YoukuApplication.getInstance().getCurrentResumedActivity() != null) {
            PermissionCheckUtils.showNoSdcardPermissionDialog(YoukuApplication.getInstance().getCurrentResumedActivity(), false);
        }
    }

    /**
     * Same check as launch, but starts the screen from a fragment so the fragment receives the
     * result under requestCode, including the 257 result set when the material is incomplete.
     */
    public static void launchForResult(Fragment fragment, Material bean, int requestCode) {
        if(PermissionCheckUtils.checkSdcardPermission()) {
            // 用Intent传递配音界面数据
            Intent intent = new Intent(fragment.getContext(), RecordActivity.class);
            intent.putExtra("bean", bean);
            fragment.startActivityForResult(intent, requestCode);
        } else if(YoukuApplication.getInstance().getCurrentResumedActivity() != null) {
            PermissionCheckUtils.showNoSdcardPermissionDialog(YoukuApplication.getInstance().getCurrentResumedActivity(), false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and listeners are set up before any data is read because fillView and refreshView
        // write into them. The headset receiver is registered here, ahead of the permission check,
        // and onDestroy unregisters it whenever the field is set.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_record);
        initView();
        initListener();
        registerHeadsetPlugReceiver();
        Logger.d("record", "videocore version=" + YKVideoEditorNativeLib.NativeVersion());
        pauseOtherMusic();

        // Without storage permission only the dialog is shown: no data is loaded and mRecordLogic
        // stays null, which back and onDestroy check for.
        if(!PermissionCheckUtils.checkSdcardPermission()) {
            PermissionCheckUtils.showNoSdcardPermissionDialog(this, false);
        } else {
            if(initData()) {
                fillView();
                // A separate list is copied so that later changes to the draft's own list do not
                // alter the snapshot that onDestroy compares against.
                if(mOldRecordOutput != null) {
                    mDraftDatas = new ArrayList<>(mOldRecordOutput.getRecordDataList());
                    initOldData();
                }
                refreshView();
            } else {
                // Incomplete material: the screen returns 257 to its caller, pushes an error
                // status for the material's download URL through DataChanger so listeners of that
                // entry see it failed, and closes.
                ToastUtil.showError(R.string.dub_hint_no_full_res);
                Logger.e("record", "no full material, exit");
                setResult(257);
                if(mMaterial != null && !StringUtil.isNull(mMaterial.getDownloadUrl())) {
                    DownloadEntry entry = new DownloadEntry(mMaterial.getDownloadUrl());
                    entry.status = DownloadEntry.DownloadStatus.error;
                    DataChanger.getInstance(context).updateStatus(entry);
                }
                finish();
            }
            // Mutes the notification stream for the screen's lifetime and onDestroy unmutes it; it
            // also runs on the failure path, just before the activity finishes.
            setHintVolume(true);
        }
    }

    /**
     * onWindowFocusChanged fires each time focus returns, for example after a dialog closes, so
     * this flag limits the permission check and player creation to the first time.
     */
    private boolean mIsFirstEnter = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(mIsFirstEnter) {
            mIsFirstEnter = false;
            // checkRecordVersion is true only when microphone permission is already granted;
            // otherwise it requests it and onRequestPermissionsResult calls checkPermissionNext
            // later. The player is prepared either way.
            if(checkRecordVersion()) {
                checkPermissionNext();
            }

            // Any exception while building the player is caught here and shown as a non-cancelable
            // dialog whose only button closes the screen.
            try {
                prepareMedia();
                refreshProgress();
            } catch (Exception e) {
                Dialog dialog = DialogManager.createDialog(RecordActivity.this, new DialogManager.OnDialogClickListener() {
                    @Override
                    public boolean onClick(int clickButton) {
                        RecordActivity.this.finish();
                        return true;
                    }
                }, "","配音异常，请重试","离开");
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * Returns whether recording is allowed according to RecordLogic.checkRecordPermission. When it
     * is, the guide with id 3 is scheduled 100 ms later, but only if the role selection panel is
     * on screen; when it is not, the no-permission dialog closes the screen.
     */
    private boolean checkPermissionNext() {
        boolean canRecord = false;
        if(!RecordLogic.checkRecordPermission()) {
            Logger.e("record", "no record permission, finish RecordActivity");
            showNoRecordDialog();
        } else {
            canRecord = true;
            if(RecordGuideDialog.isShouldShow(3) && mRlSpeaker.getVisibility() == View.VISIBLE) {
                ThreadManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RecordGuideDialog.showDialog(RecordActivity.this, 3);
                    }
                }, 100);
            }
        }
        return canRecord;
    }

    /**
     * Builds the session from the intent. The draft extra is read first and the material extra
     * second, so when both are present the material replaces mMaterial and mRecordBean. The result
     * is true only if an extra was present, the folder parsed, checkFile passed and lyrics were
     * found; with neither extra mRecordBean stays null and the result is false.
     */
    private boolean initData() {
        Serializable serializableExtra = getIntent().getSerializableExtra("record");
        boolean isDataInit = false;
        if (serializableExtra != null) {
            Logger.d("record", "Draft enter");
            isDataInit = true;
            RecordOutput output = (RecordOutput) serializableExtra;
            mOldRecordOutput = output;
            RecordBean recordBean = new RecordBean();
            recordBean.setTitle(output.getTitle());
            recordBean.setZipPath(output.getProperyPath());
            mRecordBean = recordBean;
            mMaterial = mOldRecordOutput.getMaterial();
            if(output.getSubtitle() != null && TextUtils.isEmpty(output.getSubtitle().getId())) {
                //表示是编辑的时间备份字幕，需要设置一下
                output.setEditCacheSubtitle(output.getSubtitle());
            }
            // A draft without a stored material still gets an empty one so that later title and id
            // lookups have an object to read.
            if(mMaterial == null) {
                mMaterial = new Material();
            }
        }

        serializableExtra = getIntent().getSerializableExtra("bean");

        if (serializableExtra != null) {
            Logger.d("record", "material enter");
            isDataInit = true;
            mMaterial = (Material) serializableExtra;
            RecordBean recordBean = new RecordBean();
            recordBean.setTitle(mMaterial.getTitle());
            recordBean.setZipPath(mMaterial.outputPath);
            mRecordBean = recordBean;
        }

        if (mRecordBean != null) {
            // The folder path stored in RecordBean is parsed into the video, audio, role and lyric
            // paths; a null result means the folder cannot be used and the session fails.
            mRecordPropery = MaterialParseUtils.parseFileFolder(mRecordBean.getZipPath());
            Logger.d("record", "material dub,path=" + mRecordBean.getZipPath());
            if(mRecordPropery == null) {
                Logger.e("record", "no record property, exit");
                isDataInit = false;
            } else {
                boolean isAllFile = checkFile();
                if(!isAllFile) {
                    Logger.e("record", "record file is no full, exit");
                    isDataInit = false;
                } else {
                    // A draft's lyric list, which may come from an edited subtitle, takes
                    // priority; the folder's lyric file is parsed only when that list is null or
                    // empty.
                    if(mOldRecordOutput != null) {
                        mLyricList = mOldRecordOutput.getLyricList();
                    }
                    if(mLyricList == null || mLyricList.isEmpty()) {
                        if(TextUtils.isEmpty(mRecordPropery.getLyric())) {
                            isDataInit = false;
                            Logger.e("record", "lyric path is null");
                        } else {
                            mLyricList = LyricParse.parseFile(mRecordPropery.getLyric());
                        }
                    }
                    // RecordLogic is created only on success; most handlers call mRecordLogic
                    // without a null check and rely on onCreate having finished the activity when
                    // this fails.
                    if(isDataInit) {
                        RecordDebugLog.reset();
                        RecordDebugLog.appendLog("dub record:material path=" + mRecordBean.getZipPath());
                        mRecordLogic = new RecordLogic(mRecordPropery);
                        // A draft reuses its stored output so settings such as subtitle and
                        // volumes carry over; a new session starts with the normal lyric type and
                        // the current material.
                        if(mOldRecordOutput != null) {
                            mRecordOutput = mOldRecordOutput;
                        } else {
                            mRecordOutput = new RecordOutput();
                            mRecordOutput.setLyricType(ISubTitlePlayer.LYRIC_TYPE.TYPE_NORMAL);
                            mRecordOutput.setMaterial(mMaterial);

                        }

                    }
                }

            }

        }

        return isDataInit;
    }

    private IRecordLogic mRecordLogic;
    private RecordBean mRecordBean;
    private RecordFilePropery mRecordPropery;
    private ArrayList<LyricBean> mLyricList;

    /**
     * Only looks up views; nothing becomes visible here, since fillView shows the content area
     * after data has loaded.
     */
    private void initView() {
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mTxtNext = (TextView) findViewById(R.id.txt_next);
        mLlContentView = (LinearLayout) findViewById(R.id.ll_content);
        mEditorSurface = (YKVideoEditorSurfaceView) findViewById(R.id.surfaceView);
        mViewSurfaceCover = findViewById(R.id.view_surface_cover);
        mVideoBg = (ImageView) findViewById(R.id.iv_video_bg);
        mIvPlay = (ImageView) findViewById(R.id.iv_play);
        mIvReadyNumber = (NumberReadyView) findViewById(R.id.iv_ready_number);
        mSeekBar = (ProgressBar) findViewById(R.id.seekbar);
        mTxtStatus = (TextView) findViewById(R.id.txt_status);
        mTxtDuration = (TextView) findViewById(R.id.txt_duration);
        mLyricView = (LyricView) findViewById(R.id.lyricView);
        mIvEditLyric = (ImageView) findViewById(R.id.iv_edit_lyric);
        mTxtCheckCamera = (TextView) findViewById(R.id.txt_check_camera);

        mRlSpeaker = (RelativeLayout) findViewById(R.id.rl_select_speaker);
        mIvDoubleOne = (ImageView) findViewById(R.id.iv_double_one);
        mIvDoubleTwo = (ImageView) findViewById(R.id.iv_double_two);
        mTxtDoubleRole = (TextView) findViewById(R.id.txt_role_double);
        mIvRoleOne = (ImageView) findViewById(R.id.iv_one);
        mTxtRoleOne = (TextView) findViewById(R.id.txt_role_one);
        mIvRoleTwo = (ImageView) findViewById(R.id.iv_two);
        mTxtRoleTwo = (TextView) findViewById(R.id.txt_role_two);

        mRlRecord = (RelativeLayout) findViewById(R.id.rl_record);
        mTxtReSelectSpeaker = (TextView) findViewById(R.id.txt_reselect_speaker);
        mTxtBgMusicSwitch = (TextView) findViewById(R.id.txt_bg_music);

        mLlPlayOri = (LinearLayout) findViewById(R.id.ll_play_ori);
        mIvPlayOri = (ImageView) findViewById(R.id.iv_play_ori);
        mTxtPlayOri = (TextView) findViewById(R.id.txt_play_ori);

        mLlrecord = (LinearLayout) findViewById(R.id.ll_record);
        mIvRecord = (ImageView) findViewById(R.id.iv_record);
        mTxtRecord = (TextView) findViewById(R.id.txt_record);

        mLlPlayRecord = (LinearLayout) findViewById(R.id.ll_play_record);
        mIvPlayRecord = (ImageView) findViewById(R.id.iv_play_record);
        mTxtPlayRecord = (TextView) findViewById(R.id.txt_play_record);

        mLlRecordFirst = (LinearLayout) findViewById(R.id.ll_record_first);
        mLyricView.setIsShowClickEnable(false);

    }

    /**
     * Fills the role panel from the parsed folder. With at most one role only the first role's
     * avatar and name are shown and the two-speaker, second-role and reselect controls are hidden;
     * with two roles both circular avatars are loaded, falling back to a default image when a
     * bitmap is null.
     */
    private void fillView() {
        mLlContentView.setVisibility(View.VISIBLE);
        mTxtTitle.setText(mMaterial.getTitle());
        if(mRecordPropery.getRoleCount() <= 1) { //只有单角色
			Bitmap bitOne = BitmapUtils.getCircleBitmap(mRecordPropery.getRoleOne().getImagePath());
			if(bitOne != null) {
				mIvRoleOne.setImageBitmap(bitOne);
			} else {
				mIvRoleOne.setImageResource(R.drawable.ucenter_noavatar_small);
			}
            mTxtRoleOne.setText(mRecordPropery.getRoleOne().getRoleName());

            mIvRoleTwo.setVisibility(View.INVISIBLE);
            mTxtRoleTwo.setVisibility(View.INVISIBLE);
            mTxtDoubleRole.setVisibility(View.INVISIBLE);
            mIvDoubleOne.setVisibility(View.INVISIBLE);
            mIvDoubleTwo.setVisibility(View.INVISIBLE);
            mTxtReSelectSpeaker.setVisibility(View.INVISIBLE);
        } else {
			Bitmap bitOne = BitmapUtils.getCircleBitmap(mRecordPropery.getRoleOne().getImagePath());
			Bitmap bitTwo = BitmapUtils.getCircleBitmap(mRecordPropery.getRoleTwo().getImagePath());
			if(bitOne != null) {
				mIvDoubleOne.setImageBitmap(bitOne);
			} else {
				mIvDoubleOne.setImageResource(R.drawable.ucenter_noavatar_small);
			}

			if(bitTwo != null) {
				mIvDoubleTwo.setImageBitmap(bitTwo);
			} else {
				mIvDoubleTwo.setImageResource(R.drawable.ucenter_noavatar_small);
			}

            // The two-speaker avatars are moved apart once their layout is known: the first shifts
            // left and the second right by a quarter of the first's width, so with 80 px wide
            // icons each moves 20 px. The listener removes itself so it runs once, and records
            // whether the first avatar was showing at that moment, which reset later checks.
            mIvDoubleOne.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mIvDoubleOne.setX(mIvDoubleOne.getX() - mIvDoubleOne.getWidth()/4);
                    mIvDoubleTwo.setX(mIvDoubleTwo.getX() + mIvDoubleOne.getWidth()/4);
                    mIvDoubleOne.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mIsSetDoubleIcon = mIvDoubleOne.isShown();
                }
            });

            mIvRoleOne.setImageBitmap(bitOne);
            mTxtRoleOne.setText(mRecordPropery.getRoleOne().getRoleName());
            mIvRoleTwo.setImageBitmap(bitTwo);
            mTxtRoleTwo.setText(mRecordPropery.getRoleTwo().getRoleName());
        }
        mLyricView.setSource(mLyricList, mRecordPropery);
    }

    /**
     * Applies the same quarter-width offset as the layout listener in fillView, but only when
     * there are two roles and the avatar has already been measured; it then marks the offset as
     * applied.
     */
    private void resetBitmapIcon() {
        if(mRecordPropery.getRoleCount() > 1) {
            if(mIvDoubleOne.getMeasuredWidth() > 0) {
                mIvDoubleOne.setX(mIvDoubleOne.getX() - mIvDoubleOne.getWidth()/4);
                mIvDoubleTwo.setX(mIvDoubleTwo.getX() + mIvDoubleOne.getWidth()/4);
                mIsSetDoubleIcon = true;
            }
        }
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mTxtNext.setOnClickListener(this);
        mEditorSurface.setOnClickListener(this);
        mTxtCheckCamera.setOnClickListener(this);
        findViewById(R.id.ll_double_speaker).setOnClickListener(this);
        findViewById(R.id.ll_speaker_one).setOnClickListener(this);
        findViewById(R.id.ll_speaker_two).setOnClickListener(this);
        findViewById(R.id.txt_reselect_speaker).setOnClickListener(this);
        mTxtBgMusicSwitch.setOnClickListener(this);
        findViewById(R.id.ll_play_ori).setOnClickListener(this);
        findViewById(R.id.ll_record).setOnClickListener(this);
        findViewById(R.id.ll_play_record).setOnClickListener(this);
        mIvEditLyric.setOnClickListener(this);
    }

    /**
     * Creates the player once, on the first window focus, for the folder's video, and a draft also
     * restores its background audio. All listeners are attached before mPlayer.prepared() is
     * called at the end. The seek listener drives the recording countdown, the completion listener
     * ends recording or playback, and the prepared listener starts the recorders when the screen
     * is already in a recording state.
     */
    private void prepareMedia() {
        if (mRecordPropery != null && mPlayer == null) {
            mPlayer = new CorePlayer();
            mPlayer.init(mEditorSurface, mRecordPropery.getVideoPath());
            if(mOldRecordOutput != null) { //设置草稿背景音乐
                mPlayer.addVideoBgm(mOldRecordOutput.getBgmPath());
            }
            mEditorSurface.setVisibility(View.VISIBLE);

            // Posting with zero delay hides the cover on a later pass of the main loop rather than
            // within this call.
            mPlayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewSurfaceCover.setVisibility(View.GONE);
                }
            }, 0);

            mPlayer.setOnSeekListener(new IPlayer.OnSeekListener() {
                @Override
                public void onSeekDone() {
                    // Each branch goes through runOnUiThread before touching views. In full
                    // recording, a finished seek restarts the countdown at 4: MSG_WAIT is handled
                    // at once and shows 3, then 2 and 1 one second apart, and at 0 record()
                    // starts, about three seconds after the seek.
                    if(mCurType == TYPE_RECORD) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWaitTime = 4;
                                mPlayHandler.removeMessages(MSG_WAIT);
                                mPlayHandler.sendEmptyMessage(MSG_WAIT);
                                refreshProgress();
                                mLyricView.setRecord(true);
                                mLyricView.setPlayPosition(mPlayer.getCurPosition(), false);
                                refreshView();
                            }
                        });
                    } else if(mCurType == TYPE_RECORD_LINE) { //逐句录制状态,自行设置倒数
                        // Line re-recording starts the same countdown only when none is already
                        // pending, so a second seek completion does not restart it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!mPlayHandler.hasMessages(MSG_WAIT)){
                                    mLyricView.setRecord(true);
                                    mLyricView.setRecordLine(true);
                                    mWaitTime = 4;
                                    mPlayHandler.removeMessages(MSG_WAIT);
                                    mPlayHandler.sendEmptyMessage(MSG_WAIT);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshProgress();
                            }
                        });
                    }
                }
            });

            mPlayer.setOnVideoCompleteListener(new IPlayer.OnVideoCompleteListener() {
                @Override
                public void onVideoComplete() {
                    Logger.d("record", "play video complete");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the video ends: role selection shows the play icon again; full
                            // recording is marked complete, stopped and sent straight to the
                            // render screen; line re-recording stops that line; any other state
                            // falls back to normal. refreshView and pause follow in every case.
                            if(mCurType == TYPE_SELECT_SPEAK) {
                                mIvPlay.setVisibility(View.VISIBLE);
                            } else if(mCurType == TYPE_RECORD) {
                                mRecordLogic.setComplete(true);
                                pauseRecord();
                                ProgressBarManager.getInstance().show(RecordActivity.this);
                                enterNext();
                                ProgressBarManager.getInstance().dismiss();
                            } else if(mCurType == TYPE_RECORD_LINE) { //逐句录制暂停录制
                                pauseRecordLine(true);
                            } else {
                                mCurType = TYPE_NORMAL;
                            }
                            refreshView();
                            pause();
                        }
                    });
                }
            });

            mPlayer.setOnVideoPreparedListener(new IPlayer.OnVideoPreparedListener() {
                @Override
                public void onVideoPrepared() {
                    Log.e("DD", "prepared");
                    // If the user left before preparation finished, the player is released here,
                    // because onDestroy skipped it while mIsPrepared was false.
                    if(isFinishing()) {//已经提前退出了此界面
                        mPlayer.destroy();
                        mPlayer = null;
                        return;
                    }
                    mIsPrepared = true;
                    mVideoBg.setVisibility(View.GONE);
                    // When the screen is already recording at preparation time, the camera starts
                    // at 0 if recording begins from the first lyric, matching the seek to 0 in
                    // seekToRecord, and otherwise at the current position; audio recording then
                    // starts at the current position.
                    if(mCurType == TYPE_RECORD || mCurType == TYPE_RECORD_LINE) {
                        if(mIsRecordCamera && mCameraLogic != null) {
                            if(mLyricList.get(0) == mStartBean) {
                                mCameraLogic.start(0);
                            } else {
                                mCameraLogic.start(mPlayer.getCurPosition());
                            }
                        }
                        mRecordLogic.start(mPlayer.getCurPosition());
                    }
                }
            });
            checkHeadset();

            mLyricView.setOnLyricSeekListener(new LyricView.OnLyricSeekListener() {
                @Override
                public void onLyricStartSeekListener() {
                    // mIsLyricSeek blocks onClick and the line re-record button while the user is
                    // dragging the lyrics, and is cleared once the seek is applied.
                    mIsLyricSeek = true;
                }

                @Override
                public void onLyricSeekListener(int position) {
                    Logger.d("record", "lyric seek to " + position + ",duration=" + mPlayer.getDuration());
                    // While listening to the dub, seeking to or past the end of what was recorded
                    // stops playback before the seek is applied.
                    if(mCurType == TYPE_PLAY_RECORD && position >= mLyricView.getRecordPosition()) {
                        Logger.d("record", "listen record to end, pause");
                        pauseRecordMusic();
                        refreshProgress();
                    }
                    mPlayer.seek(position);
                    refreshProgress();
                    mIsLyricSeek = false;
                }
            });

            mLyricView.setOnRecordBtnClick(new LyricView.OnRecordBtnClick() {
                @Override
                public void onRecordBtnClick(int index) {
                    // Ignored while a seek is in flight or the lyrics are being dragged. Otherwise
                    // the state becomes line re-recording, the player seeks to the chosen line's
                    // start, and onSeekDone starts the countdown; MSG_PROGRESS later stops at the
                    // next line's start using mStartIndex.
                    if(mPlayer != null && mPlayer.isSeek()) return;
                    if(mIsLyricSeek) return;
                    Logger.d("record", "reRecord btn click,index=" + index);
                    mCurType = TYPE_RECORD_LINE;
                    refreshView();
                    mStartBean = mLyricList.get(index);
                    mStartIndex = index;
                    mPlayer.seek(mStartBean.getStartTime());
                    refreshProgress();

                    AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_againclick", "metarialId", String.valueOf(mMaterial.getId()));
                }
            });
            mPlayer.prepared();
        }
    }

    /**
     * Restores a draft: its recorded length becomes the recording limit, its clips are handed to
     * RecordLogic, and its role is applied to the lyric view, so the screen opens in the normal
     * state instead of role selection.
     */
    private void initOldData() {
        Logger.d("record", "draft enter, set old param");
        mRecordLogic.setRecordMaxDuration(mOldRecordOutput.getRecordDuration());
        mRecordLogic.addRecordDataList(mOldRecordOutput.getRecordDataList());
        mRecordRole = mOldRecordOutput.getRoleType();
        mLyricView.setRecordRole(mRecordRole);
        mLyricView.setRecordPosition(mOldRecordOutput.getRecordDuration());
        mCurType = TYPE_NORMAL;
    }


    /**
     * Starts playback of the given type together with the progress loop; MSG_PROGRESS keeps
     * rescheduling itself until pause removes it. A failure from the player shows the closing
     * error dialog.
     */
    private void play(IPlayer.PLAY_TYPE type) {
        try{
            if(mRecordOutput != null && mRecordOutput.getRecordVolume() != -1) {
                // The stored volume is a fraction scaled to the player's 0 to 100 range; 0.8
                // becomes 80. An unset volume (-1) leaves the dubbing at its own volume.
                mPlayer.setVoice(IPlayer.VOICE_TYPE.TYPE_DUBBING, (int)(mRecordOutput.getRecordVolume() * 100));
            }
            mPlayer.play(type);
            mLyricView.setPlay(true);
            mPlayHandler.sendEmptyMessage(MSG_PROGRESS);
        } catch (Exception e) {
            Dialog dialog = DialogManager.createDialog(RecordActivity.this, new DialogManager.OnDialogClickListener() {
                @Override
                public boolean onClick(int clickButton) {
                    RecordActivity.this.finish();
                    return true;
                }
            }, "","配音异常，请重试","离开");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Called when the countdown reaches zero. It chooses the background audio from the selected
     * role, 2 for the first role's audio and 3 for the second's, using the full audio for any
     * other role or when the chosen path is empty or the file is missing, then plays in recording
     * mode.
     */
    private void record() {
        if(!PermissionCheckUtils.checkSdcardPermission()) {
            PermissionCheckUtils.showNoSdcardPermissionDialog(this, true);
        } else {
            String bgmPath = null;
            RecordRole role;
            if (mRecordRole == 2) {
                role = mRecordPropery.getRoleOne();
                if (role != null) {
                    bgmPath = role.getAudioPath();
                }
            } else if (mRecordRole == 3) {
                role = mRecordPropery.getRoleTwo();
                if (role != null) {
                    bgmPath = role.getAudioPath();
                }
            } else {
                bgmPath = mRecordPropery.getAllAudioPath();
            }

            if (TextUtils.isEmpty(bgmPath) || !new File(bgmPath).exists()) {
                bgmPath = mRecordPropery.getAllAudioPath();
            }

            if (TextUtils.isEmpty(bgmPath)) {
                ToastUtil.showError(R.string.dub_hint_no_full_res);
                Logger.e("record", "no full material, exit");
                setResult(257);
                finish();
            }

            mPlayer.addVideoBgm(bgmPath);
            mLyricView.setRecord(true);
            play(IPlayer.PLAY_TYPE.TYPE_RECORD);
        }
    }

    /**
     * Stops a recording in a fixed order: the lyric view leaves record mode, the player pauses,
     * then the camera and audio recorders stop at the same player position so both clips end
     * together. The first clip's file is checked afterwards and the state returns to normal.
     */
    private void pauseRecord() {
        mLyricView.setRecord(false);
        pause();
        if(mIsRecordCamera && mCameraLogic != null) {
            mCameraLogic.stop(mPlayer.getCurPosition());
        }
        mRecordLogic.stop(mPlayer.getCurPosition());
        checkRecordFileExit();
        mCurType = TYPE_NORMAL;
        refreshView();
    }

    /**
     * Line re-recording also clears the lyric view's line mode before taking the common stop path.
     */
    private void pauseRecordLine(boolean isFinish) {
        mLyricView.setRecord(false);
        mLyricView.setRecordLine(false);
        pauseRecord();
    }

    /**
     * Pauses playback and the progress loop. A running countdown is set to 0 and its message sent
     * at once; the handler lowers it below 1, hides the number and calls record() only if mCurType
     * is still a recording state when the message runs, so a stopping caller must switch mCurType
     * to normal before returning.
     */
    private void pause() {
        mLyricView.setPlay(false);
        mPlayer.pause();
        mPlayHandler.removeMessages(MSG_PROGRESS);
        if(mWaitTime > 0) {
            mWaitTime = 0;
            mPlayHandler.removeMessages(MSG_WAIT);
            mPlayHandler.sendEmptyMessage(MSG_WAIT);
        }
    }

    /**
     * Rewinds to the start and updates the lyrics and progress without playing; does nothing
     * before the player exists.
     */
    private void seekToFirst() {
        if (mPlayer != null) {
            pause();
            mPlayer.seek(0);
            mLyricView.setPlayPosition(0, false);
            refreshProgress();
        }
    }

    /**
     * Plays the dub back: each recorded clip is added as a dubbing clip at its recorded start and
     * length with volume 0.8, then playback starts from 0. If a clip file is missing, a dialog
     * whose button closes the screen is shown and nothing is played.
     */
    private void playRecordMusic() {
        List<RecordData> recordDatas = mRecordLogic.getRecordDataList();
        if (recordDatas != null && !recordDatas.isEmpty()) {
            for(int i=0;i<recordDatas.size();i++) {
                RecordData recordData = recordDatas.get(i);
                File file = new File(recordData.getFilePath());
                if(!file.exists()) {
                    Dialog dialog = DialogManager.createDialog(RecordActivity.this, new DialogManager.OnDialogClickListener() {
                        @Override
                        public boolean onClick(int clickButton) {
                            RecordActivity.this.finish();
                            return true;
                        }
                    }, getResources().getString(R.string.dialog_hint_no_record), getResources().getString(R.string.dialog_hint_no_record_content),getResources().getString(R.string.dub_comfirm));
                    dialog.setCancelable(false);
                    dialog.show();
                    return;
                }

                ClipBean clip = new ClipBean();
                clip.setPath(recordData.getFilePath());
                clip.setDuration(recordData.getDuration());
                clip.setPosition(recordData.getStartPosition());
                clip.setVolume(0.8f);
                mPlayer.addClip(clip, IPlayer.CLIP_TYPE.TYPE_DUBBING, true);

                RecordDebugLog.appendLog("--record data,path=" + recordData.getFilePath());
            }
        }
        mPlayer.seek(0);
        play(IPlayer.PLAY_TYPE.TYPE_PLAY_RECORD);
    }

    private void pauseRecordMusic() {
        mCurType = TYPE_NORMAL;
        pause();
        refreshView();
    }

    /**
     * Positions under 100 ms are shown as 0, so a reading of 60 ms displays as the start. The same
     * value feeds the seek bar, the time label and the lyric view, and it is passed to RecordLogic
     * only in the recording states.
     */
    private void refreshProgress() {
        if (mPlayer != null) {
            int time = mPlayer.getCurPosition();
            if(time < 100) {
                time = 0;
            }
            int duration = mPlayer.getDuration();
            mSeekBar.setProgress(time);
            mSeekBar.setMax(duration);
            mTxtDuration.setText(TimeUtils.parseToVideoTime(time) + " / "
                    + TimeUtils.parseToVideoTime(duration));
            mLyricView.setPlayPosition(time, true);
            if(mCurType == TYPE_RECORD || mCurType == TYPE_RECORD_LINE) {
                mRecordLogic.setCurPosition(time);
            }
        }
    }

    /**
     * Time of the last accepted click, used to drop clicks that follow within 100 ms; a second tap
     * 80 ms after the first is ignored.
     */
    private long mClickTime;

    @Override
    public void onClick(View v) {
        //防止快速点击
        if (System.currentTimeMillis() - mClickTime < 100) {
            return;
        }
        mClickTime = System.currentTimeMillis();
        // Clicks are also ignored while the player is seeking or the lyrics are being dragged,
        // because most handlers seek or change state themselves.
        if(mPlayer != null && mPlayer.isSeek()) return;
        if(mIsLyricSeek) return;

        // Back is handled before the try block, so an exception from back() is not turned into the
        // error dialog.
        if (v.getId() == R.id.iv_back) {
            back();
            if(mMaterial != null) {
                AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_outclick", "metarialId", String.valueOf(mMaterial.getId()));
            }
        }
        try {
            // Next first stops any playback or recording and returns to normal, then proceeds only
            // when DoubleClickManager.checkClick passes for this view.
            if (v.getId() == R.id.txt_next) {
                if (mCurType != TYPE_NORMAL) {
                    pause();
                    mCurType = TYPE_NORMAL;
                    refreshView();
                }
                if(DoubleClickManager.getInstance().checkClick(v.getId())) {
                    nextClick();
                    AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_nextstep_oneclick", "metarialId", String.valueOf(mMaterial.getId()));
                }
            } else if (v.getId() == R.id.surfaceView) {
                if (DoubleClickManager.getInstance().checkClick(v.getId())) {
                    surfaceViewClick();
                }

            } else if(v.getId() == R.id.txt_check_camera) {
                // The camera toggle turns camera recording off directly. Turning it on needs the
                // runtime permission, which on Android 6.0 and later may be requested and finished
                // in onRequestPermissionsResult, and then a successful test open in
                // checkCameraPermissionNext.
                if(mIsRecordCamera) {
                    mIsRecordCamera = false;
                    hideCameraView();
                } else if(checkCameraPermission21()) {
                    if(checkCameraPermissionNext()) {
                        mIsRecordCamera = true;
                        showCamera();
                    } else {
                        showNoCameraDialog();
                    }
                }
            } else if (v.getId() == R.id.ll_double_speaker) {
                // The two-speaker button selects role 1 and the single-role buttons select 2 and
                // 3; changeRole applies them only when recording permission is available.
                changeRole(1);
                AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_choosebothclick", "metarialId", String.valueOf(mMaterial.getId()));
            } else if (v.getId() == R.id.ll_speaker_one) {
                changeRole(2);
                AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_chooseroleoneclick", "metarialId", String.valueOf(mMaterial.getId()));
            } else if (v.getId() == R.id.ll_speaker_two) {
                changeRole(3);
                AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_chooseroletwoclick", "metarialId", String.valueOf(mMaterial.getId()));
            } else if (v.getId() == R.id.txt_reselect_speaker) {
                resetSpeakerClick();
            } else if (v.getId() == R.id.txt_bg_music) {
                bgmClick();
            } else if (v.getId() == R.id.ll_play_ori) {
                playOriClick();
            } else if (v.getId() == R.id.ll_record) {
                recordClick();
            } else if (v.getId() == R.id.ll_play_record) {
                playRecordClick();
            } else if(v.getId() == R.id.iv_edit_lyric) {
                // The subtitle picker is told to show its guide only when the guide preference is
                // set and something has been recorded, and in that case the preference is updated
                // through editSubtitleGuide. The picker answers under request code 233.
                boolean isShow = PreferenceManager.isEditSubtitleGuide();
                if(isShow) {
                    if(mRecordLogic.getRecordDataList() != null && !mRecordLogic.getRecordDataList().isEmpty()) {
                        isShow = true;
                        PreferenceManager.editSubtitleGuide();
                    } else {
                        isShow = false;
                    }
                }

                SubtitleSelectActivity.launch(this, String.valueOf(mMaterial.getId()), mRecordOutput.getSubtitle(), mRecordOutput.getEditCacheSubtitle(), isShow, 233);
            }
        } catch (Exception e) {
            // Any exception in the handlers above ends in a non-cancelable dialog whose only
            // button closes the screen.
            Dialog dialog = DialogManager.createDialog(RecordActivity.this, new DialogManager.OnDialogClickListener() {
                @Override
                public boolean onClick(int clickButton) {
                    RecordActivity.this.finish();
                    return true;
                }
            }, "","配音异常，请重试","离开");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onMenuClick(View v) {

    }

    /**
     * Toggles dub playback: from normal it starts playing the recorded clips, and while playing it
     * stops and returns to normal; other states ignore the click.
     */
    private void playRecordClick() {
        if (mCurType == TYPE_NORMAL) {
            mCurType = TYPE_PLAY_RECORD;
            refreshView();
            playRecordMusic();
            AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_previewclick", "metarialId", String.valueOf(mMaterial.getId()));
        } else if (mCurType == TYPE_PLAY_RECORD) {
            mCurType = TYPE_NORMAL;
            refreshView();
            pauseRecordMusic();
        }
    }

    /**
     * The record button starts recording from the normal state and stops it from any other state.
     */
    private void recordClick() {
        if (mCurType == TYPE_NORMAL) {
            // With camera recording on and the session already complete, recording again needs
            // confirmation; button 1 resets with the role kept and calls recordClick again.
            if(mIsRecordCamera && mRecordLogic.isComplete()) { //边配边演的情况下录完了！
                    DialogManager.createDialog(this, new DialogManager.OnDialogClickListener() {
                        @Override
                        public boolean onClick(int clickButton) {
                            if(clickButton == 1) {
                                reset(false);
                                recordClick();
                            }
                            return true;
                        }
                    }, "是否要重新录制视频?", "重录将放弃已配音和录制的部分", "重录", "摁错了").show();
            } else {
                mCurType = TYPE_RECORD;
                // Recording resumes rather than restarting when something was already recorded.
                // The current lyric is used unless it starts at or after the recorded length; then
                // the index walks back to the last lyric starting before it. For lyrics at 0,
                // 4000, 8000 and 12000 ms with 9000 ms recorded and index 3 current, the walk
                // stops at index 2 and recording restarts at 8000 ms. With nothing recorded it
                // starts at the first lyric.
                if (mRecordLogic.getRecordMaxDuration() > 0) {
                    int curIndex = mLyricView.getCurIndex();
                    LyricBean bean = mLyricList.get(curIndex);
                    if (bean.getStartTime() >= mRecordLogic.getRecordMaxDuration()) {
                        while (curIndex > 0) {
                            curIndex--;
                            LyricBean lastBean = mLyricList.get(curIndex);
                            if (lastBean.getStartTime() < mRecordLogic.getRecordMaxDuration()) {
                                break;
                            }
                        }
                        if (curIndex < 0) {
                            curIndex = 0;
                        }
                        mStartBean = mLyricList.get(curIndex);
                    } else {
                        mStartBean = bean;
                    }
                } else {
                    mStartBean = mLyricList.get(0);
                }
                // seekToRecord only seeks; the countdown and the actual record() call follow from
                // onSeekDone.
                seekToRecord(mStartBean);

                AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_startbuttonclick", "metarialId", String.valueOf(mMaterial.getId()));
            }

        } else {
            // Stopping under mPlayLock: a pending countdown is flushed, any delayed lyric
            // countdown update is dropped, and the recorders stop. The countdown's end takes the
            // same lock before calling record(), and by the time it checks, mCurType is already
            // normal.
            synchronized (mPlayLock) {
                if(mWaitTime > 0) {
                    mWaitTime = 0;
                    mPlayHandler.removeMessages(MSG_WAIT);
                    mPlayHandler.sendEmptyMessage(MSG_WAIT);
                }
                mPlayHandler.removeMessages(MSG_WAIT_LYRIC);
                if (mCurType == TYPE_RECORD) {
                    pauseRecord();
                    mCurType = TYPE_NORMAL;
                } else {
                    pauseRecordLine(false);
                    mCurType = TYPE_NORMAL;
                }
            }
            refreshView();

            AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_pauseclick", "metarialId", String.valueOf(mMaterial.getId()));

            // After stopping, a camera session asks whether to discard or continue, while an
            // audio-only session may show the guide with id 2.
            if(mIsRecordCamera && mCameraLogic != null) {
                showStopCameraRecord(false);
            } else {
                if(RecordGuideDialog.isShouldShow(2)) {
                    RecordGuideDialog.showDialog(this, 2);
                }
            }
        }
    }

    /**
     * Lyric the current recording starts from; onVideoPrepared compares it with the first lyric by
     * identity to choose the camera start position.
     */
    private LyricBean mStartBean;
    /**
     * Index of the line being re-recorded; MSG_PROGRESS stops line recording when playback reaches
     * the start of the line after it.
     */
    private int mStartIndex;
    /**
     * Lock shared by the stop paths in recordClick and onPause and by the countdown's end in
     * mPlayHandler.
     */
    private Object mPlayLock = new Object();

    /**
     * Starting from the first lyric seeks to 0 rather than to that lyric's start and sets
     * mIsRecordByZero, which switches the countdown to its lead-in display; any other start seeks
     * to mStartBean, which every caller passes in.
     */
    private void seekToRecord(LyricBean seekBean) {
        if(mLyricList.get(0) == seekBean) {
            mIsRecordByZero = true;
            mPlayer.seek(0);
        } else {
            mPlayer.seek(mStartBean.getStartTime());
            mIsRecordByZero = false;
        }
    }

    /**
     * Plays the original video from the start and stops it again on a second click; only the
     * normal and original-play states respond.
     */
    private void playOriClick() {
        if (mCurType == TYPE_NORMAL) {
            seekToFirst();
            mCurType = TYPE_PLAY_ORI;
            refreshView();
            play(IPlayer.PLAY_TYPE.TYPE_VIDEO);
            AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_originalclick", "metarialId", String.valueOf(mMaterial.getId()));
        } else if (mCurType == TYPE_PLAY_ORI) {
            mCurType = TYPE_NORMAL;
            refreshView();
            pause();
        }
    }

    /**
     * Turning background audio off happens at once. Turning it on without a headset first asks,
     * and only button 1 turns it on; with a headset it turns on at once. Each branch sends its own
     * analytics event.
     */
    private void bgmClick() {
        if (mPlayer.isUseBgm()) {
            mPlayer.setUseBgm(false);
            mTxtBgMusicSwitch.setSelected(false);
            mTxtBgMusicSwitch.setText(R.string.dub_bgm_off);
            AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_BGMonclick", "metarialId", String.valueOf(mMaterial.getId()));
        } else {
            if (!DeviceUtils.isHeadsetOn(this)) {
                Dialog dialog = DialogManager.createDialog(RecordActivity.this,
                        new DialogManager.OnDialogClickListener() {
                            @Override
                            public boolean onClick(int clickButton) {
                                if(clickButton == 1) {
                                    mPlayer.setUseBgm(true);
                                    mTxtBgMusicSwitch.setSelected(true);
                                    mTxtBgMusicSwitch.setText(R.string.dub_bgm_on);
                                }
                                return true;
                            }
                        }, getResources().getString(R.string.dub_hint_open_bgm),
                        getResources().getString(R.string.dub_hint_open_bgm_content),
                        getResources().getString(R.string.dub_headset_open),
                        getResources().getString(R.string.dub_i_know));
                dialog.show();
            } else {
                mPlayer.setUseBgm(true);
                mTxtBgMusicSwitch.setSelected(true);
                mTxtBgMusicSwitch.setText(R.string.dub_bgm_on);
            }
            AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_BGMoffclick", "metarialId", String.valueOf(mMaterial.getId()));
        }
    }

    /**
     * Changing role asks first; only button 1 runs reset(true), which discards the recordings and
     * returns to role selection.
     */
    private void resetSpeakerClick() {
        DialogManager.createDialog(this, new DialogManager.OnDialogClickListener() {
            @Override
            public boolean onClick(int clickButton) {
                if (clickButton == 1) {
                    reset(true);
                }
                return true;
            }
        }, getResources().getString(R.string.dub_comfirm_reset_role),
                getResources().getString(R.string.dub_hint_reset_role),
                getResources().getString(R.string.dub_btn_change),
                getResources().getString(R.string.dub_btn_no_chang)).show();

        AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_reselectionclick", "metarialId", String.valueOf(mMaterial.getId()));
    }

    private boolean mIsReset;
    private List<RecordData> mOldRecordDatas;

    /**
     * Clears the lyric view and rewinds. With isReturnView the screen goes back to role selection
     * and the role becomes 1; without it the current role is re-applied to the lyric view. A fresh
     * session resets RecordLogic and, in camera mode, the camera clips. A draft keeps its old clip
     * list in mOldRecordDatas and sets mIsReset, so onDestroy deletes those files only if the
     * draft is saved again. Covers are cleared in both cases.
     */
    private void reset(boolean isReturnView) {
        mLyricView.reset();
        if(isReturnView) {
            mCurType = TYPE_SELECT_SPEAK;
            mRecordRole = 1;
        } else {
            mLyricView.setRecordRole(mRecordRole);
        }

        if (mOldRecordOutput == null) {
            mRecordLogic.reset();
            if(mIsRecordCamera && mCameraLogic != null) {
                mCameraLogic.reset();//清除边演数据
                if(mRecordOutput != null) {
                    mRecordOutput.setCameraDataList(new ArrayList<RecordData>());
                }
            }
        } else {
            mRecordLogic.addRecordDataList(new ArrayList<RecordData>());
            mIsReset = true;
            mOldRecordDatas = mOldRecordOutput.getRecordDataList();
            mOldRecordOutput.setCover(null);
            mRecordLogic.reset();
        }

        if(mRecordOutput != null) {
            mRecordOutput.setCover(null);
            mRecordOutput.setSelectCoverPosition(0);
        }

        seekToFirst();
        refreshView();
        // If mIsSetDoubleIcon is false, meaning the first avatar was not showing when the layout
        // listener ran, resetBitmapIcon applies the offset 10 ms later.
        if(!mIsSetDoubleIcon) {
            mPlayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetBitmapIcon();
                }
            }, 10);
        }
    }

    /**
     * Applies a role only when recording is permitted; the guide with id 1 may appear first. The
     * screen then moves to the normal state and rewinds.
     */
    private void changeRole(int roleType) {
        if(checkPermissionNext()) {
            if (RecordGuideDialog.isShouldShow(1)) {  //改变角色时，初次显示指引弹框
                RecordGuideDialog.showDialog(this, 1);
            }
            mCurType = TYPE_NORMAL;
            mRecordRole = roleType;
            mLyricView.setRecordRole(mRecordRole);
            seekToFirst();
            refreshView();
        }
    }

    /**
     * An incomplete dub asks before moving on when more than 200 ms of video remain unrecorded;
     * with a 30000 ms video and 29900 ms recorded, the remaining 100 ms goes straight to the next
     * screen.
     */
    private void nextClick() {
        if (!mRecordLogic.isComplete()) {
            long duration = mPlayer.getDuration() - mRecordLogic.getRecordMaxDuration();
            if(duration > 200) {
                DialogManager.createDialog(this, new DialogManager.OnDialogClickListener() {
                    @Override
                    public boolean onClick(int clickButton) {
                    if (clickButton == 1) {
                        enterNext();
                    }
                    return true;
                }
            }, getResources().getString(R.string.dub_hint_next_step),getResources().getString(R.string.dub_hint_not_finish), getResources().getString(R.string.dub_comfirm), getResources().getString(R.string.dub_cancel)).show();
            } else {
                enterNext();
            }

        } else {
            enterNext();
        }
    }

    /**
     * Verifies that every recorded clip file still exists; if one is missing, a non-cancelable
     * dialog sends the user back to role selection through reset(true). Otherwise the output is
     * built and passed as the record extra to RecordRenderActivity under REQUEST_COMPLETE.
     */
    private void enterNext() {
        List<RecordData> recordDataList = mRecordLogic.getRecordDataList();
        for(RecordData data : recordDataList) {
            File file = new File(data.getFilePath());
            if(!file.exists()) {
                Dialog dialog = DialogManager.createDialog(this, new DialogManager.OnDialogClickListener() {
                    @Override
                    public boolean onClick(int clickButton) {
                        reset(true);
                        return true;
                    }
                }, getResources().getString(R.string.dialog_hint_no_record), getResources().getString(R.string.dialog_hint_no_record_content),getResources().getString(R.string.dub_back));
                dialog.setCancelable(false);
                dialog.show();
                return;
            }
        }

        Intent intent = new Intent(this, RecordRenderActivity.class);
        RecordOutput output = createRecordOutput();

        intent.putExtra("record", output);

        startActivityForResult(intent, REQUEST_COMPLETE);
    }

    /**
     * Toggles the preview during role selection, the only state in which the surface has this
     * click listener.
     */
    private void surfaceViewClick() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                pause();
                mIvPlay.setVisibility(View.VISIBLE);
            } else {
                play(IPlayer.PLAY_TYPE.TYPE_VIDEO);
                mIvPlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back first stops any recording, and in camera mode it then only asks whether to stop the
     * camera recording. Playback is stopped, and with no recorded clips, or no RecordLogic at all,
     * the screen closes at once.
     */
    public synchronized void back() {
        if(mCurType == TYPE_RECORD || mCurType == TYPE_RECORD_LINE) {
            pauseRecord();
            if(mIsRecordCamera && mCameraLogic != null) {
                showStopCameraRecord(true);
                return;
            }
        }

        if (mCurType == TYPE_PLAY_ORI || mCurType == TYPE_PLAY_RECORD) {
            pause();
            mCurType = TYPE_NORMAL;
            refreshView();
        }

        // 没有配音返回直接退出
        if (mRecordLogic == null || mRecordLogic.getRecordDataList() == null
                || mRecordLogic.getRecordDataList().isEmpty()) {
            finish();
            return;
        }

        // Without camera recording, or once it is complete, the user can save a draft (button 1),
        // stay (button 3) or leave without saving. An incomplete camera session instead offers to
        // abandon or continue recording, and mBackDialog keeps that dialog from opening twice.
        if(!mIsRecordCamera || mRecordLogic.isComplete()) {
            DialogManager.createDialog(this, new DialogManager.OnDialogClickListener() {
                @Override
                public boolean onClick(int clickButton) {
                    if (clickButton == 1) {
                        saveToDraft();
                        finish();
                    } else if (clickButton != 3) {
                        finish();
                    }
                    return true;
                }
            }, getResources().getString(R.string.dub_hint_back_dub),getResources().getString(R.string.dub_hint_save_draft),
                    getResources().getString(R.string.dub_save), getResources().getString(R.string.dub_no_save), getResources().getString(R.string.dub_do_none)).show();
        } else if(mBackDialog == null || !mBackDialog.isShowing()) {
                mBackDialog = DialogManager.createDialog(this,
                        new DialogManager.OnDialogClickListener() {
                            @Override
                            public boolean onClick(int clickButton) {
                                if (clickButton == 1) { //终止，退出
                                    finish();
                                } else if(clickButton == 2) { //继续，跳转录制
                                    recordClick();
                                }
                                return true;
                            }
                        }, "是否要终止配音？", "终止将放弃已配音和录制的部分", "终止", "继续配");
                mBackDialog.setCancelable(false);
                mBackDialog.show();
            }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Maps mCurType to the panels and buttons. Role selection shows the speaker panel, keeps next
     * disabled and lets the surface toggle preview; every other state shows the record panel and
     * detaches the surface listener. The status text is hidden and the lyric edit button shown
     * first, and each state then changes only what differs.
     */
    private void refreshView() {
        Logger.d(TAG, "refresh view, type=" + mCurType);
        mTxtStatus.setVisibility(View.GONE);
        if (mCurType == TYPE_SELECT_SPEAK) {
            mRlSpeaker.setVisibility(View.VISIBLE);
            mRlRecord.setVisibility(View.GONE);
            mEditorSurface.setOnClickListener(this);
            mIvPlay.setVisibility(View.VISIBLE);
            mTxtNext.setEnabled(false);
        } else {
            mRlSpeaker.setVisibility(View.GONE);
            mRlRecord.setVisibility(View.VISIBLE);
            mEditorSurface.setOnClickListener(null);
            mIvPlay.setVisibility(View.GONE);
        }
        mIvEditLyric.setVisibility(View.VISIBLE); //操作按钮都默认显示，在需要隐藏的时候，显式设置

        switch (mCurType) {
            case TYPE_SELECT_SPEAK:
                mLyricView.setEnabled(true);
                break;
            case TYPE_NORMAL:
                mLlPlayOri.setEnabled(true);
                mIvPlayOri.setEnabled(true);
                mIvPlayOri.setSelected(false);
                mTxtPlayOri.setText(R.string.dub_play_ori);

                mLlrecord.setEnabled(true);
                mIvRecord.setEnabled(true);
                mIvRecord.setSelected(false);
                mTxtRecord.setText(R.string.dub_start);
                mTxtRecord.setEnabled(true);
                mTxtPlayRecord.setText(R.string.dub_listen_dub);

                mTxtBgMusicSwitch.setEnabled(true);
                mTxtReSelectSpeaker.setEnabled(true);

                mLyricView.setEnabled(true);

                // Next is enabled when more than RECORD_MIN_TIME has been recorded, or when the
                // recorded length reaches a known, positive video duration.
                if (mRecordLogic.getRecordMaxDuration() > RECORD_MIN_TIME
                        || (mPlayer != null && mPlayer.getDuration() > 0 && mPlayer.getDuration() <= mRecordLogic.getRecordMaxDuration())) {
                    mTxtNext.setEnabled(true);
                } else {
                    mTxtNext.setEnabled(false);
                }

                // Dub playback is offered only when at least one clip exists.
                if (mRecordLogic.getRecordDataList() != null && !mRecordLogic.getRecordDataList().isEmpty()) {
                    mLlPlayRecord.setEnabled(true);
                    mIvPlayRecord.setEnabled(true);
                    mIvPlayRecord.setSelected(false);
                } else {
                    mLlPlayRecord.setEnabled(false);
                    mIvPlayRecord.setEnabled(false);
                    mIvPlayRecord.setSelected(false);
                }
                break;
            case TYPE_PLAY_ORI:
                mLlPlayOri.setEnabled(true);
                mIvPlayOri.setEnabled(true);
                mIvPlayOri.setSelected(true);
                mTxtPlayOri.setText(R.string.dub_pause);

                mLlrecord.setEnabled(false);

                mIvRecord.setEnabled(false);
                mIvRecord.setSelected(false);
                mTxtRecord.setText(R.string.dub_start);

                mLlPlayRecord.setEnabled(false);
                mIvPlayRecord.setEnabled(false);
                mIvPlayRecord.setSelected(false);
                mTxtPlayRecord.setText(R.string.dub_listen_dub);
                mTxtStatus.setVisibility(View.VISIBLE);
                mTxtStatus.setText(R.string.dub_hint_play_ori);

                mLyricView.setEnabled(true);

                mTxtBgMusicSwitch.setEnabled(false);
                mTxtReSelectSpeaker.setEnabled(false);

                mIvEditLyric.setVisibility(View.GONE);
                break;

            case TYPE_RECORD:
                mLlPlayOri.setEnabled(false);
                mIvPlayOri.setEnabled(false);
                mIvPlayOri.setSelected(false);
                mTxtPlayOri.setText(R.string.dub_play_ori);

                mLlrecord.setEnabled(true);
                mIvRecord.setEnabled(true);
                mIvRecord.setSelected(true);
                mTxtRecord.setText(R.string.dub_pause_dub);

                mLlPlayRecord.setEnabled(false);
                mIvPlayRecord.setEnabled(false);
                mIvPlayRecord.setSelected(false);
                mTxtPlayRecord.setText(R.string.dub_listen_dub);
                mTxtNext.setEnabled(false);

                mTxtBgMusicSwitch.setEnabled(false);
                mTxtReSelectSpeaker.setEnabled(false);

                mLyricView.setEnabled(false);
                mTxtStatus.setVisibility(View.VISIBLE);
                mTxtStatus.setText(R.string.dub_hint_dubing);
                mIvEditLyric.setVisibility(View.GONE);

                break;
            case TYPE_PLAY_RECORD:
                mLlPlayOri.setEnabled(false);
                mIvPlayOri.setEnabled(false);
                mIvPlayOri.setSelected(false);
                mTxtPlayOri.setText(R.string.dub_play_ori);

                mLlrecord.setEnabled(false);
                mIvRecord.setEnabled(false);
                mIvRecord.setSelected(false);
                mTxtRecord.setText(R.string.dub_start);

                mLlPlayRecord.setEnabled(true);
                mIvPlayRecord.setEnabled(true);
                mIvPlayRecord.setSelected(true);
                mTxtPlayRecord.setText(R.string.dub_pause);

                mLyricView.setEnabled(true);

                mTxtBgMusicSwitch.setEnabled(false);
                mTxtReSelectSpeaker.setEnabled(false);
                mTxtStatus.setVisibility(View.VISIBLE);
                mTxtStatus.setText(R.string.dub_hint_listen_dub);
                mIvEditLyric.setVisibility(View.GONE);

                break;
            case TYPE_RECORD_LINE:
                mLlPlayOri.setEnabled(false);
                mIvPlayOri.setEnabled(false);
                mIvPlayOri.setSelected(false);
                mTxtPlayOri.setText(R.string.dub_play_ori);

                mLlrecord.setEnabled(false);
                mIvRecord.setEnabled(false);
                mIvRecord.setSelected(false);
                mTxtRecord.setText(R.string.dub_start);

                mTxtRecord.setEnabled(false);
                mLlPlayRecord.setEnabled(false);
                mIvPlayRecord.setEnabled(false);
                mIvPlayRecord.setSelected(false);
                mTxtPlayRecord.setText(R.string.dub_listen_dub);

                mTxtNext.setEnabled(false);

                mTxtBgMusicSwitch.setEnabled(false);
                mTxtReSelectSpeaker.setEnabled(false);

                mLyricView.setEnabled(false);
                mTxtStatus.setVisibility(View.VISIBLE);
                mTxtStatus.setText(R.string.dub_hint_dubing);
                break;
        }
    }

    /**
     * Releases the receiver, the progress loop and a prepared player, then decides what happens to
     * recorded files. An unsaved fresh session resets RecordLogic and the camera logic. An unsaved
     * draft deletes the files of clips added in this session, found by removing the draft snapshot
     * from the current list. A draft that was reset and then saved deletes the files of its old
     * clip list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHeadsetPlugReceiver != null) {
            unregisterReceiver(mHeadsetPlugReceiver);
        }

        if (mPlayHandler != null) {
            mPlayHandler.removeMessages(MSG_PROGRESS);
        }
        if (mPlayer != null && mIsPrepared) {
            mPlayer.destroy();
        }

        if (!mIsSaveDraftActivity && mOldRecordOutput == null) {
            if (mRecordLogic != null) {
                mRecordLogic.reset();
            }
            if(mIsRecordCamera && mCameraLogic != null) {
                mCameraLogic.reset();
            }
        } else if (mOldRecordOutput != null && !mIsSaveDraftActivity
                && mRecordLogic != null) {
            List<RecordData> newDataList = mRecordLogic.getRecordDataList();
            if (newDataList != null) {
                newDataList.removeAll(mDraftDatas);
            }
            if (!newDataList.isEmpty()) {
                for (RecordData data : newDataList) {
                    try {
                        File file = new File(data.getFilePath());
                        file.delete();
                    } catch (Exception e) {
                    }
                }
            }
        }


        if (mIsReset && mIsSaveDraftActivity && mOldRecordDatas != null) {
            List<RecordData> newDataList = mOldRecordDatas;
            if (newDataList != null && !newDataList.isEmpty()) {
                for (RecordData data : newDataList) {
                    try {
                        File file = new File(data.getFilePath());
                        file.delete();
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Restores the notification stream muted in onCreate.
        setHintVolume(false);
    }

    private void showToast(String strInfo) {
        Toast.makeText(this, strInfo, Toast.LENGTH_SHORT).show();
    }

    /**
     * Camera preview follows the activity lifecycle when camera recording is on: started on resume
     * and stopped at the end of onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mIsRecordCamera && mCameraView != null) {
            mCameraView.startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen while recording stops it the same way the record button does, under
        // mPlayLock, and in camera mode asks whether to discard or continue. Otherwise any running
        // playback is paused; role selection shows the play icon again and other states return to
        // normal.
        if (mCurType == TYPE_RECORD || mCurType == TYPE_RECORD_LINE) {
            synchronized (mPlayLock) {
                if(mWaitTime > 0) {
                    mWaitTime = 0;
                    mPlayHandler.removeMessages(MSG_WAIT);
                    mPlayHandler.sendEmptyMessage(MSG_WAIT);
                }
                if (mCurType == TYPE_RECORD) {
                    pauseRecord();
                    mCurType = TYPE_NORMAL;
                } else {
                    pauseRecordLine(false);
                    mCurType = TYPE_NORMAL;
                }
            }
            refreshView();
            if(mIsRecordCamera && mCameraLogic != null) {
                showStopCameraRecord(false);
            }
        } else {
            if (mCurType == TYPE_SELECT_SPEAK) {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    pause();
                    mIvPlay.setVisibility(View.VISIBLE);
                }
            } else {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    pause();
                    mCurType = TYPE_NORMAL;
                    refreshView();
                }
            }
        }
        if(mIsRecordCamera && mCameraView != null) {
            mCameraView.stopPreview();
        }
    }

    /**
     * Sets mIsSaveDraftActivity so onDestroy keeps the recorded files, then stores the output
     * built from the current session through RecordOutputDao.
     */
    private void saveToDraft() {
        ToastUtil.showToast(R.string.dub_hint_save_draft_success);
        mIsSaveDraftActivity = true;
        RecordOutput output = createRecordOutput();
        RecordOutputDao dao = new RecordOutputDao(getApplicationContext());
        dao.saveOrUpdate(output);
    }

    private boolean mIsSaveDraftActivity;

    /**
     * Fills mRecordOutput from the current session, creating it if it is still null, and returns
     * that same object, so the render screen and the draft store both receive the live output with
     * the current clips, camera clips, durations, paths, role and lyrics.
     */
    private RecordOutput createRecordOutput() {
        if(mRecordOutput == null) {
            if (mOldRecordOutput != null) {
                mRecordOutput = mOldRecordOutput;
            } else {
                mRecordOutput = new RecordOutput();
                mRecordOutput.setLyricType(ISubTitlePlayer.LYRIC_TYPE.TYPE_NORMAL);
                mRecordOutput.setMaterial(mMaterial);
            }
        }

        mRecordOutput.setRecordDataList(mRecordLogic.getRecordDataList());
        if(mIsRecordCamera &&  mCameraLogic != null) {
            ArrayList<RecordData> datas = mCameraLogic.getRecordDataList();
            // 相邻片段重叠时截短前一段
            for(int i=0;i<datas.size()-1;i++) {
                RecordData data = datas.get(i);
                RecordData nextData = datas.get(i+1);
                if(data.getStartPosition()+data.getDuration()>nextData.getStartPosition()) {
                    data.setDuration(nextData.getStartPosition()-data.getStartPosition());
                }
            }

            // Clips left with zero length are removed and their files deleted; walking backwards
            // keeps each removal from shifting indexes not yet visited.
            for(int i=datas.size() - 1; i>=0;i--) {
                if(datas.get(i).getDuration() == 0) {
                    RecordData data = datas.remove(i);
                    FileUtils.deleteFile(data.getFilePath());
                }
            }
            mRecordOutput.setCameraDataList(datas);
            // Record type 3 marks output that carries camera clips and 1 output with audio only.
            mRecordOutput.setRecordType(3);
        } else {
            mRecordOutput.setRecordType(1);
        }

        List<RecordData> datas = mRecordLogic.getRecordDataList();
        if(datas != null) {
            for(RecordData data : datas) {
                RecordDebugLog.appendLog("--dub record,path=" + data.getFilePath());
            }
        }

        mRecordOutput.setRecordDuration(mRecordLogic.getRecordMaxDuration());

        if(TextUtils.isEmpty(mRecordOutput.getTitle())) {
            mRecordOutput.setTitle(mMaterial.getTitle());
        }
        mRecordOutput.setCreateTime(System.currentTimeMillis());
        mRecordOutput.setDuration(mPlayer.getDuration());
        mRecordOutput.setVideoPath(mRecordPropery.getVideoPath());
        mRecordOutput.setRoleType(mRecordRole);
        mRecordOutput.setmLyricPath(mRecordPropery.getLyric());
        mRecordOutput.setLyricList(mLyricList);

        // Role names for display: one name for role 2 or 3, and both names joined by a comma for
        // any other role, such as "A,B"; a missing second role leaves only the first name.
        String roleStr = "";
        if (mRecordRole == 2) {
            if(mRecordPropery.getRoleOne() != null) {
                roleStr = mRecordPropery.getRoleOne().getRoleName();
            }
        } else if (mRecordRole == 3) {
            if(mRecordPropery.getRoleTwo() != null) {
                roleStr = mRecordPropery.getRoleTwo().getRoleName();
            }
        } else {
            if(mRecordPropery.getRoleOne() != null) {
                roleStr = mRecordPropery.getRoleOne().getRoleName();
            }
            if(mRecordPropery.getRoleTwo() != null) {
                roleStr = roleStr + "," + mRecordPropery.getRoleTwo().getRoleName();
            }
        }

        if(roleStr == null) {
            roleStr ="";
        }
        mRecordOutput.setRoleStr(roleStr);
        // Background audio follows the same role rule as record(), with the full track used when
        // the role's file is missing.
        String bgmPath = null;
        if (mRecordRole == 2) {
            bgmPath = mRecordPropery.getRoleOne().getAudioPath();
        } else if (mRecordRole == 3) {
            bgmPath = mRecordPropery.getRoleTwo().getAudioPath();
        } else {
            bgmPath = mRecordPropery.getAllAudioPath();
        }
        if(!new File(bgmPath).exists()) {
            bgmPath = mRecordPropery.getAllAudioPath();
        }
        mRecordOutput.setBgmPath(bgmPath);

        mRecordOutput.setProperyPath(mRecordBean.getZipPath());

        return mRecordOutput;
    }

    /**
     * Receives ACTION_AUDIO_BECOMING_NOISY, which the system sends when audio output is about to
     * move to the speaker, for example when a headset is unplugged.
     */
    private BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                handleHeadsetDisconnected();
            }
        }
    };

    private void registerHeadsetPlugReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mHeadsetPlugReceiver, intentFilter);
    }

    private Dialog mHeadsetDialog;

    /**
     * Any recording or playback is stopped first; temType keeps the earlier state because
     * pauseRecord has already set mCurType to normal. In role selection (state 0) background audio
     * is turned off without asking when it is on and DeviceUtils.isHeadsetOn reports a headset; in
     * other states a dialog offers to turn it off, and an interrupted camera recording then shows
     * the discard-or-continue dialog 100 ms later.
     */
    private void handleHeadsetDisconnected() {
        if (mPlayer == null) {
            return;
        }
        boolean isCameraRecording = false;
        int temType = mCurType;
        if (mCurType == TYPE_RECORD || mCurType == TYPE_RECORD_LINE) {
            isCameraRecording = true;
            pauseRecord();
        }

        if (mCurType == TYPE_PLAY_ORI || mCurType == TYPE_PLAY_RECORD) {
            pause();
            mCurType = TYPE_NORMAL;
            refreshView();
        }

        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            refreshView();
        }

        if(mCurType == 0) {
            if(mPlayer.isUseBgm() && DeviceUtils.isHeadsetOn(this)) {
                mPlayer.setUseBgm(false);
                mTxtBgMusicSwitch.setSelected(false);
                mTxtBgMusicSwitch.setText(R.string.dub_bgm_off);
            }
        } else {
            if(mPlayer.isUseBgm() && DeviceUtils.isHeadsetOn(this)) {
                if(mHeadsetDialog == null || !mHeadsetDialog.isShowing()) {
                    final boolean wasRecording = isCameraRecording;
                    mHeadsetDialog = DialogManager.createDialog(RecordActivity.this,
                            new DialogManager.OnDialogClickListener() {
                        @Override
                        public boolean onClick(int clickButton) {
                            if(clickButton == 1) {
                                mPlayer.setUseBgm(false);
                                mTxtBgMusicSwitch.setSelected(false);
                                mTxtBgMusicSwitch.setText(R.string.dub_bgm_off);
                            }
                            if(wasRecording && mIsRecordCamera) {
                                mPlayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showStopCameraRecord(false);
                                    }
                                }, 100);
                            }
                            return true;
                        }
                    }, getResources().getString(R.string.dub_hint_headset),
                            getResources().getString(R.string.dub_hint_headset_noise),
                            getResources().getString(R.string.dub_close_bgm),
                            getResources().getString(R.string.dub_headset_open));
                    mHeadsetDialog.show();
                }
            } else {
                if((temType == TYPE_RECORD || temType == TYPE_RECORD_LINE) && mIsRecordCamera && mCameraLogic != null) {
                    showStopCameraRecord(false);
                }
            }
        }
    }

    private Dialog mBackDialog;

    /**
     * On Android 6.0 and later returns true only when microphone permission is already granted,
     * and otherwise requests it and leaves the outcome to onRequestPermissionsResult; older
     * versions always return true.
     */
    private boolean checkRecordVersion() {
        boolean canRecord = false;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {  //6.0才用动态权限  
            Logger.d(TAG, "check android6.0 record permission");
            if (checkSelfPermission( Manifest.permission.RECORD_AUDIO ) != PackageManager.PERMISSION_GRANTED ) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_RECORD) ;
            } else {
                Logger.d(TAG, "already get 6.0 record permission");
                canRecord = true;
            }
        } else {//6.0以下不用做动态申请权限
            Logger.d(TAG, "not system 6.0");
            canRecord = true;
        }

        return canRecord;
    }

    /**
     * Microphone granted continues with checkPermissionNext, while denied closes the screen
     * through the no-permission dialog. A granted camera still needs the test open in
     * checkCameraPermissionNext before camera mode turns on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case PERMISSION_REQUEST_RECORD: {
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                    Logger.d(TAG, "get 6.0 record permission");
                    checkPermissionNext();
                } else {
                    Logger.e(TAG, "get 6.0 record permission failed,finish RecordActivity");
                    showNoRecordDialog();
                }
                break;
            }
            case PERMISSION_REQUEST_CAMERA : {
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                    Logger.d(TAG, "get 6.0 record permission");
                    if(checkCameraPermissionNext()) {
                        mIsRecordCamera = true;
                        showCamera();
                    } else {
                        showNoCameraDialog();
                    }
                } else {
                    Logger.e(TAG, "get 6.0 record permission failed,finish RecordActivity");
                    showNoCameraDialog();
                }
                break;
            }
            default:break;
        }
    }

    /**
     * From the render screen, an OK result with change=true brings back an edited output: it
     * replaces mRecordOutput, its background volume is applied scaled to the player's 0 to 100
     * range, so 0.5 becomes 50, and the video rewinds while this screen stays. Other OK results
     * record whether the render screen saved, then close.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COMPLETE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.getBooleanExtra("change", false)) {
                    mRecordOutput = (RecordOutput) data.getSerializableExtra("data");
                    if (mPlayer != null && mRecordOutput != null) {
                        mPlayer.setVoice(IPlayer.VOICE_TYPE.TYPE_BGM, (int)(mRecordOutput.getBgmVolume() * 100));
                    }
                    seekToFirst();
                    return;
                }
                mIsSaveDraftActivity = data.getBooleanExtra("isSave", false);
            }
            finish();
        }

        // From the subtitle picker, a non-empty lyric list replaces the current lyrics, resets the
        // recordings with the role kept, and is stored on the output; a subtitle with an empty id
        // is also kept as the edit cache.
        if (requestCode == 233 && resultCode == Activity.RESULT_OK) {
            SubtitleData subtitle = (SubtitleData) data.getSerializableExtra("data");
            if(subtitle != null && subtitle.getLyricList() != null && !subtitle.getLyricList().isEmpty()) {
                mRecordOutput.setSubtitle(subtitle);
                mLyricList = subtitle.getLyricList();
                mLyricView.setSource(mLyricList, mRecordPropery);
                reset(false);
                mRecordOutput.setLyricList(mLyricList);
                if(TextUtils.isEmpty(subtitle.getId())) {//编辑后的数据
                    mRecordOutput.setEditCacheSubtitle(subtitle);
                }
            }
        }

        // Result code 1 from the render screen also closes this screen.
        if(requestCode == REQUEST_COMPLETE && resultCode == 1) {
            finish();
        }
    }

    /**
     * The video, the full audio and the first role's audio must all be set and exist. A second
     * role is optional, but when present its audio must exist too. Every check runs even after a
     * failure, so each problem is logged.
     */
    private boolean checkFile() {
        boolean isAllFile = true;
        File file;
        if(!TextUtils.isEmpty(mRecordPropery.getVideoPath())) {
            file = new File(mRecordPropery.getVideoPath());
            if (!file.exists()) {
                isAllFile = false;
            }
        } else {
            isAllFile = false;
        }


        if (!TextUtils.isEmpty(mRecordPropery.getAllAudioPath())) {
            file = new File(mRecordPropery.getAllAudioPath());
            if (!file.exists()) {
                isAllFile = false;
                Logger.e("record", "all audio path is't exit, path=" + mRecordPropery.getAllAudioPath());
            }
        } else {
            isAllFile = false;
            Logger.e("record", "all audio path is null");
        }

        RecordRole role = mRecordPropery.getRoleOne();
        if (role != null) {
            if (!TextUtils.isEmpty(role.getAudioPath())) {
                file = new File(role.getAudioPath());
                if (!file.exists()) {
                    isAllFile = false;
                    Logger.e("record", "role one file is't exit, path=" + role.getAudioPath());
                }
            } else {
                isAllFile = false;
                Logger.e("record", "role one path is null");
            }
        } else {
            isAllFile = false;
        }

        role = mRecordPropery.getRoleTwo();
        if (role != null) {
            if (!TextUtils.isEmpty(role.getAudioPath())) {
                file = new File(role.getAudioPath());
                if (!file.exists()) {
                    isAllFile = false;
                    Logger.e("record", "role two file is't exit, path=" + role.getAudioPath());
                }
            } else {
                isAllFile = false;
                Logger.e("record", "role two path is null");
            }
        }

        return isAllFile;
    }

    /**
     * Background audio starts on only when a headset is connected, and the switch's selected state
     * and label follow that value.
     */
    private void checkHeadset() {
        boolean headset = DeviceUtils.isHeadsetOn(this);
        Logger.d("record", "check headset =" + headset);
        mPlayer.setUseBgm(headset);
        mTxtBgMusicSwitch.setSelected(headset);
        if(headset) {
            mTxtBgMusicSwitch.setText(R.string.dub_bgm_on);
        } else {
            mTxtBgMusicSwitch.setText(R.string.dub_bgm_off);
        }
    }

    /**
     * Broadcasts a pause command so music players that listen for it stop before dubbing starts.
     */
    private void pauseOtherMusic() {
        Intent freshIntent = new Intent();
        freshIntent.setAction("com.android.music.musicservicecommand.pause");
        freshIntent.putExtra("command","pause");
        sendBroadcast(freshIntent);
    }

    /**
     * Non-cancelable, and its only button closes the screen, since recording cannot proceed
     * without the microphone.
     */
    private void showNoRecordDialog() {
        Dialog dialog = DialogManager.createDialog(RecordActivity.this, new DialogManager.OnDialogClickListener() {
            @Override
            public boolean onClick(int clickButton) {
                RecordActivity.this.finish();
                return true;
            }
        }, getResources()
                .getString(R.string.dub_permission_record), getResources()
                .getString(R.string.dub_hint_record_permission_error),
                getResources().getString(R.string.dub_back));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Non-cancelable; its button hides the camera view and switches the toggle label off, while
     * recording without the camera stays possible.
     */
    private void showNoCameraDialog() {
        Dialog dialog = DialogManager.createDialog(RecordActivity.this, new DialogManager.OnDialogClickListener() {
            @Override
            public boolean onClick(int clickButton) {
                hideCameraView();
                return true;
            }
        }, getResources()
                .getString(R.string.face_permission_title), getResources()
                .getString(R.string.face_permission_content),
                "我知道了");
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Only the first clip's file is checked after each stop, and an empty list counts as present;
     * a missing file shows a dialog whose button closes the screen.
     */
    private void checkRecordFileExit() {
        boolean isFileExit = false;
        List<RecordData> recordDatas = mRecordLogic.getRecordDataList();
        if (recordDatas != null && !recordDatas.isEmpty()) {
            RecordData recordData = recordDatas.get(0);
            File file = new File(recordData.getFilePath());
            if(file.exists()) {
                isFileExit = true;
            }
        } else {
            isFileExit = true;
        }

        if(!isFileExit) {
            Dialog dialog = DialogManager.createDialog(RecordActivity.this,
                    new DialogManager.OnDialogClickListener() {
                        @Override
                        public boolean onClick(int clickButton) {
                            RecordActivity.this.finish();
                            return true;
                        }
                    }, getResources().getString(R.string.dialog_hint_no_record),
                    getResources().getString(R.string.dialog_hint_no_record_content),getResources().getString(R.string.dub_back));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Returns false without handling anything; this screen's own messages go to mPlayHandler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Countdown value before recording, set to 4 by onSeekDone; 0 or less means no countdown is
     * running.
     */
    private int mWaitTime = 0;
    private boolean mIsLyricSeek = false;
    private boolean mIsSetDoubleIcon;
    /**
     * True when recording starts from time 0, which makes MSG_WAIT draw the lyric countdown point
     * with the lead-in delay.
     */
    private boolean mIsRecordByZero;
    private boolean mIsRecordCamera = false;

    /**
     * Created with the default constructor while the activity is built on the main thread, so
     * every message runs on the UI thread, in order with clicks and lifecycle calls.
     */
    private Handler mPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // 播放过程中结束
                    if(mCurType == TYPE_PLAY_RECORD
                            && mPlayer.getCurPosition() >= mLyricView.getRecordPosition()) {
                        Logger.d("record", "listen record stop");
                        pauseRecordMusic();
                        refreshProgress();
                        mPlayHandler.removeMessages(MSG_PROGRESS);
                        break;
                    } else if(mCurType == TYPE_RECORD_LINE) { //逐句录制到达结尾
                        // Line re-recording stops once playback reaches the next line's start;
                        // with the line at index 2 and index 3 starting at 8000 ms, a tick at 8010
                        // ms stops it. The last line has no next line and runs until the video
                        // ends.
                        if(mStartIndex + 1 < mLyricList.size()) {
                            LyricBean nextBean = mLyricList.get(mStartIndex+1);
                            if(mPlayer.getCurPosition()  >= nextBean.getStartTime()) {
                                Logger.d("record", "record line end, position=" + mPlayer.getCurPosition());
                                pauseRecordLine(true);
                                break;
                            }
                        }
                    }
                    // Otherwise the view updates and one tick is rescheduled 33 ms later; removing
                    // pending ticks first keeps duplicates from piling up.
                    refreshProgress();
                    mPlayHandler.removeMessages(MSG_PROGRESS);
                    mPlayHandler.sendEmptyMessageDelayed(MSG_PROGRESS, REFRESH_TIME);
                    break;
                case MSG_WAIT:
                    // Each MSG_WAIT lowers the count and, while it stays above 0, shows the number
                    // and schedules the next step one second later.
                    mWaitTime--;
                    if (mWaitTime > 0) {
                        // From time 0, the lyric view's point is set to 3 once. If the first lyric
                        // starts within 3000 ms, each count is also posted as MSG_WAIT_LYRIC
                        // delayed by that start time, so with a first lyric at 2000 ms the point
                        // shows 3, 2 and 1 two seconds after the number does; a later first lyric
                        // leaves the point at 3.
                        if(mIsRecordByZero) {
                            if(mWaitTime == 3) {
                                mLyricView.setWaittPoint(3);
                            }
                            int startTime = mLyricList.get(0).getStartTime();
                            if(startTime <= 3000) { //第一个字开始时间偏差不大，从第三秒延时开始
                                Message mmm = mPlayHandler.obtainMessage(MSG_WAIT_LYRIC);
                                mmm.arg1 = mWaitTime;
                                mPlayHandler.sendMessageDelayed(mmm, startTime);
                            } else {
                                mLyricView.setWaittPoint(3);
                            }
                        } else {
                            mLyricView.setWaittPoint(mWaitTime);
                        }

                        mPlayHandler.removeMessages(MSG_WAIT);
                        mPlayHandler.sendEmptyMessageDelayed(MSG_WAIT, 1000);
                        mIvReadyNumber.setVisibility(View.VISIBLE);
                        mIvReadyNumber.setNumber(mWaitTime);
                    } else {
                        // At 0 or below the countdown hides and recording begins, but only if the
                        // screen is still in a recording state once the lock is held; a stop that
                        // flushed the countdown has already made it normal.
                        mIsRecordByZero = false;
                        mLyricView.setWaittPoint(mWaitTime);
                        mIvReadyNumber.setVisibility(View.GONE);
                        synchronized (mPlayLock) {
                            if(mCurType == TYPE_RECORD || mCurType == TYPE_RECORD_LINE) {
                                try{
                                    record();
                                } catch (Exception e) {
                                    Dialog dialog = DialogManager.createDialog(RecordActivity.this, new DialogManager.OnDialogClickListener() {
                                        @Override
                                        public boolean onClick(int clickButton) {
                                            RecordActivity.this.finish();
                                            return true;
                                        }
                                    }, "","配音异常，请重试","离开");
                                    dialog.setCancelable(false);
                                    dialog.show();
                                }
                            }
                        }
                    }
                    break;
                case MSG_WAIT_LYRIC:
                    mLyricView.setWaittPoint(msg.arg1);
                    //歌词读秒延时结束
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Mutes or unmutes the notification stream through AudioManager.setStreamMute; onCreate mutes
     * and onDestroy unmutes.
     */
    private void setHintVolume(boolean isMuxe) {
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamMute(AudioManager.STREAM_NOTIFICATION, isMuxe);
    }

    /**
     * Same pattern as checkRecordVersion, for the camera: true when already granted or before
     * Android 6.0, otherwise a request whose answer arrives in onRequestPermissionsResult.
     */
    private boolean checkCameraPermission21() {
        boolean canRecord = false;
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {  //6.0才用动态权限
            Logger.d(TAG, "check android6.0 camera permission");
            if (checkSelfPermission( Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED ) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA) ;
            } else {
                Logger.d(TAG, "already get 6.0 camera permission");
                canRecord = true;
            }
        } else {//6.0以下不用做动态申请权限
            Logger.d(TAG, "not system 6.0");
            canRecord = true;
        }
        return canRecord;
    }

    /**
     * Probes the camera by opening it and writing its own parameters back; any exception there
     * means it is unusable. A camera that opened is always released, so CameraView2 can open it
     * afterwards.
     */
    private boolean checkCameraPermissionNext() {
        boolean canPermission = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canPermission = false;
        }

        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return canPermission;
    }

    /**
     * Inflates the camera stub and creates CameraRecord2 only on first use. The preview is a
     * square half the surface's height, so a 720 px tall surface gives 360 by 360. A camera error
     * turns camera mode off and shows the no-camera dialog.
     */
    private void showCamera() {
        if(mCameraView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.viewstub_camera);
            View view = stub.inflate();
            mCameraView = (CameraView2) view.findViewById(R.id.cameraview);
            mCameraView.setOnCameraStatusListener(new OnCameraStatusListener() {
                @Override
                protected void onError() {
                    if (mIsRecordCamera) {
                        mIsRecordCamera = false;
                    }
                    showNoCameraDialog();
                }
            });
            mCameraView.bringToFront();
            CameraController.getInstance();

            int width = mEditorSurface.getMeasuredHeight()/2;
            int height = mEditorSurface.getMeasuredHeight()/2;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            mCameraView.setLayoutParams(lp);


            mCameraLogic = new CameraRecord2(mCameraView);
        }

        mTxtCheckCamera.setSelected(true);
        mTxtCheckCamera.setText("边配边演on");
        mLyricView.setIsShowClickEnable(false);
        mCameraView.setVisibility(View.VISIBLE);
    }

    private void hideCameraView() {
        if(mCameraView != null) {
            if(mCameraView.getVisibility() == View.VISIBLE) {
                mCameraView.setVisibility(View.GONE);
            }
        }
        mTxtCheckCamera.setSelected(false);
        mTxtCheckCamera.setText("边配边演off");
    }

    private IRecordLogic mCameraLogic;

    /**
     * Asks whether to abandon or continue a camera recording, sharing mBackDialog with back so
     * only one such dialog is open. Abandoning finishes the screen when isFinish is true and
     * otherwise resets with the role kept; continuing calls recordClick.
     */
    private void showStopCameraRecord(final boolean isFinish) {
        if(mBackDialog == null || !mBackDialog.isShowing()) {
            mBackDialog = DialogManager.createDialog(this,
                    new DialogManager.OnDialogClickListener() {
                        @Override
                        public boolean onClick(int clickButton) {
                            if (clickButton == 1) { //终止，重置
                                if(!isFinish) {
                                    reset(false);
                                } else {
                                    finish();
                                }
                            } else if(clickButton == 2) { //继续，跳转录制
                                recordClick();
                            }
                            return true;
                        }
                    }, "是否要终止配音？", "终止将放弃已配音和录制的部分", "终止", "继续配");
            mBackDialog.setCancelable(false);
            mBackDialog.show();
        }
    }
}
