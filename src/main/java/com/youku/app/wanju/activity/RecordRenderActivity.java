/*
 * Provides the dubbing edit screen: it previews a recorded dub over its source video and lets the
 * user set background and voice volumes, choose a subtitle style and move on to the completion
 * step. onCreate reads a RecordOutput from the intent, loads its lyrics through initData, wires
 * the controls in fillView and builds the CorePlayer in initPlayer, with every player-dependent
 * step after it. mRecordOutput is the shared state: the volume sliders and subtitle buttons write
 * into it, and it travels on to the next screen, into the draft database or back to the caller. A
 * Handler loop refreshes the seek bar and time text while playback runs.
 */
package com.youku.app.wanju.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.record.bean.RecordData;
import com.youku.app.wanju.record.bean.RecordFilePropery;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.record.lyric.LyricBean;
import com.youku.app.wanju.record.lyric.LyricParse;
import com.youku.app.wanju.record.player.ClipBean;
import com.youku.app.wanju.record.player.CorePlayer;
import com.youku.app.wanju.record.player.IPlayer.CLIP_TYPE;
import com.youku.app.wanju.record.player.IPlayer.OnVideoCompleteListener;
import com.youku.app.wanju.record.player.IPlayer.OnVideoPreparedListener;
import com.youku.app.wanju.record.player.IPlayer.PLAY_TYPE;
import com.youku.app.wanju.record.player.IPlayer.VOICE_TYPE;
import com.youku.app.wanju.record.player.ISubTitlePlayer.LYRIC_TYPE;
import com.youku.app.wanju.record.utils.MaterialParseUtils;
import com.youku.app.wanju.utils.PermissionCheckUtils;
import com.youku.app.wanju.utils.TimeUtils;
import com.youku.app.wanju.widget.RecordSoundView;
import com.youku.app.wanju.widget.RecordSoundView.OnSeekListener;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.app.wanju.widget.dialog.DialogManager.OnDialogClickListener;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.base.util.Logger;
import com.youku.ykvideoeditor.YKVideoEditorClip;
import com.youku.ykvideoeditor.YKVideoEditorProgram;
import com.youku.ykvideoeditor.YKVideoEditorSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.annotation.view.ViewInjector;

/**
 * 配音编辑页
 */
public class RecordRenderActivity extends BaseToolsActivity implements OnClickListener {
    /**
     * Every injected view names its click handler by string; the subtitle buttons all route to
     * subtitleChange, the rest to onClick.
     */
    @ViewInject(id = R.id.surfaceView, click = "onClick")
    private YKVideoEditorSurfaceView mSurfaceView;
    @ViewInject(id = R.id.txt_next, click = "onClick")
    private TextView mTxtNext;
    @ViewInject(id = R.id.iv_video_bg)
    private ImageView mIvVideoBg;
    @ViewInject(id = R.id.view_surface_cover)
    private View mViewSurfaceCover;
    @ViewInject(id = R.id.seekbar)
    private SeekBar mSeekBar;
    @ViewInject(id = R.id.txt_duration)
    private TextView mTxtDuration;
    @ViewInject(id = R.id.iv_back, click = "onClick")
    private ImageView mIvBack;
    @ViewInject(id = R.id.record_sound_view)
    private RecordSoundView mSoundView;
    @ViewInject(id = R.id.iv_play, click = "onClick")
    private ImageView mIvPlayIcon;
    @ViewInject(id = R.id.btn_none, click = "subtitleChange")
    private View mBtnNone;
    @ViewInject(id = R.id.btn_normal, click = "subtitleChange")
    private View mBtnNormal;
    @ViewInject(id = R.id.btn_gufeng, click = "subtitleChange")
    private View mBtnGufeng;
    @ViewInject(id = R.id.btn_keai, click = "subtitleChange")
    private View mBtnKeai;
    @ViewInject(id = R.id.btn_qingxiu, click = "subtitleChange")
    private View mBtnQingxiu;

    /**
     * The record being edited; it can be replaced by the copy returned from the completion screen
     * in onActivityResult.
     */
    private RecordOutput mRecordOutput;
    /**
     * Message code for the progress refresh loop run by mPlayerHandler.
     */
    private static final int MSG_REFRESH = 11;
    /**
     * Request code for CompleteFaceRecordActivity, matched again in onActivityResult.
     */
    private static final int REQUEST_COMPLETE = 0x0b;
    private CorePlayer mPlayer;
    /**
     * Taken from the "isDraft" extra; it decides whether back shows the save-draft dialog or
     * returns the record straight to the caller.
     */
    private boolean mIsDraft;
    /**
     * Lyric lines for the subtitle overlay, filled by initData; null means no lyric source was
     * found and setup stops.
     */
    private ArrayList<LyricBean> mLyricList;
    /**
     * True while the user drags the seek bar, so refreshProgress leaves the thumb where the finger
     * put it.
     */
    private boolean mIsSeek = false;
    /**
     * Delay in milliseconds between progress refreshes while playing.
     */
    private static final int VIDEO_REFRESH = 200;
    /**
     * Slider value used for a volume whose stored fraction is -1 (unset).
     */
    private static final int DEFAULT_VOLUME = 80;
    private boolean mIsFritst = true;

    /**
     * The subtitle button currently shown as selected; each selection change clears this one
     * before marking the new one.
     */
    private View mSelectView;
    private boolean mIsChangeSet = false;

    /**
     * Runs the progress loop: each MSG_REFRESH updates the bar and text, then reschedules itself
     * 200 ms later only while the player still reports playing, so the loop ends by itself after a
     * pause or completion.
     */
    private Handler mPlayerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH:
                    refreshProgress();
                    if (mPlayer.isPlaying()) {
                        sendEmptyMessageDelayed(MSG_REFRESH,
                                VIDEO_REFRESH);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_render);
        ViewInjector.initInjectedView(this);
        mRecordOutput = (RecordOutput) getIntent().getSerializableExtra("record");
        mIsDraft = getIntent().getBooleanExtra("isDraft", false);
        if (mRecordOutput == null) {
            ToastUtil.showError(R.string.dub_system_error);
            finish();
            return;
        }
        // Stored volumes are fractions and the sliders use 0..100: a stored bgm volume of 0.5
        // gives 50, while -1 keeps the default of 80.
        float pro = DEFAULT_VOLUME;
        if (mRecordOutput.getBgmVolume() != -1) {
            pro = mRecordOutput.getBgmVolume() * 100;
        }
        float userPro = DEFAULT_VOLUME;
        if (mRecordOutput.getRecordVolume() != -1) {
            userPro = mRecordOutput.getRecordVolume() * 100;
        }
        mSoundView.setProgress((int) pro, (int) userPro);
        // Without storage permission nothing below runs and mPlayer stays null, so each use of the
        // player checks for null first.
        if (!PermissionCheckUtils.checkSdcardPermission()) {
            PermissionCheckUtils.showNoSdcardPermissionDialog(
                    RecordRenderActivity.this, false);
        } else {
            // Player setup runs only when the lyrics load; if initPlayer throws, a non-cancellable
            // dialog offers only leaving, which sets result 1 and finishes.
            if (mIsFritst) {
                mIsFritst = false;
                initSeekBar();
                if (initData()) {
                    fillView();
                    try {
                        initPlayer();
                    } catch (Exception e) {
                        Dialog dialog = DialogManager
                                .createDialog(
                                        RecordRenderActivity.this,
                                        new OnDialogClickListener() {
                                            @Override
                                            public boolean onClick(int position) {
                                                setResult(1);
                                                finish();
                                                return true;
                                            }
                                        }, "", "配音异常，请重试", "离开");
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } else {
                    ToastUtil.showError(R.string.dub_system_error);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Adjusts layout once the seek bar has been measured: the listener removes itself after the
     * first layout pass so the margins are not applied repeatedly.
     */
    private void initSeekBar() {
        mSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = mSeekBar.getHeight();
                mSeekBar.getThumb().getMinimumWidth();
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mSeekBar.getLayoutParams();
                // A negative top margin of half the bar's height pulls it up to overlap the view
                // above; for a 40 px bar that is -20 px.
                lp2.topMargin = -(height / 2);
                mSeekBar.setLayoutParams(lp2);
                mSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTxtDuration.getLayoutParams();
                // The duration text moves up by the same amount, less one small dimension so it
                // sits just below the raised bar.
                lp.topMargin = -(height / 2) + getResources().getDimensionPixelSize(R.dimen.margin_padding_top_3);
                mTxtDuration.setLayoutParams(lp);

                Log.e("DD", "============width=" + mSeekBar.getThumb().getMinimumWidth() + ",mSeekBar="
                        + mSeekBar.getThumb().getIntrinsicWidth());
                // Offsetting the thumb by half its width keeps it centred on the track ends, since
                // fillView sets the bar's padding to zero.
                mSeekBar.setThumbOffset(mSeekBar.getThumb().getMinimumWidth() / 2);
                mSeekBar.setProgress(20);
            }
        });
    }

    /**
     * Picks the lyric source in order: a list already held by the record, then the record's lyric
     * file path, then the lyric file named by the material folder's property file. Returns true
     * only when one of these yields a non-null list.
     */
    private boolean initData() {
        boolean result = false;
        if (mRecordOutput != null) {
            if (mRecordOutput.getLyricList() != null) {
                mLyricList = mRecordOutput.getLyricList();
            } else {
                if (TextUtils.isEmpty(mRecordOutput.getmLyricPath())) {
                    RecordFilePropery propery = MaterialParseUtils.parseFileFolder(mRecordOutput
                            .getProperyPath());
                    if (propery != null) {
                        if (!TextUtils.isEmpty(propery.getLyric())) {
                            mLyricList = LyricParse.parseFile(propery.getLyric());
                        }
                    }
                } else {
                    mLyricList = LyricParse.parseFile(mRecordOutput.getmLyricPath());
                }
            }
            if (mLyricList != null) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Starts with the normal-style button as the selection, matching the highlight initPlayer
     * applies before any stored style.
     */
    private void fillView() {
        mSelectView = mBtnNormal;
        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the drag ends, using the bar's progress, which
                // refreshProgress keeps in the same units as the player's position and duration.
                mPlayer.seek(mSeekBar.getProgress());
                mIsSeek = false;
                refreshProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mIsSeek = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        // Each slider move updates both the record (as a fraction, e.g. 65 becomes 0.65) and the
        // live player (as 0..100), so the preview and the saved values stay in step.
        mSoundView.setOnSeekListener(new OnSeekListener() {

            @Override
            public void onSeekRightListener(int progress) {
                mRecordOutput.setRecordVolume(progress / 100F);
                mPlayer.setVoice(VOICE_TYPE.TYPE_DUBBING, progress);
                mIsChangeSet = true;
            }

            @Override
            public void onSeekLeftListener(int progress) {
                mRecordOutput.setBgmVolume(progress / 100F);
                mPlayer.setVoice(VOICE_TYPE.TYPE_BGM, progress);
                mIsChangeSet = true;
            }
        });
    }

    /**
     * Builds the preview in a fixed order: bind the surface and video, add background music, add
     * dubbing clips and any camera clips, attach listeners, lyrics, volumes and subtitle style,
     * and call prepared last so the player starts with everything in place. Exceptions here are
     * caught in onCreate.
     */
    private void initPlayer() {
        Log.e("DD", "mSurfaceView width=" + mSurfaceView.getMeasuredWidth());
        mPlayer = new CorePlayer();
        mPlayer.init(mSurfaceView, mRecordOutput.getVideoPath());
        mSurfaceView.setVisibility(View.VISIBLE);
        mSeekBar.setVisibility(View.VISIBLE);
        mPlayer.addVideoBgm(mRecordOutput.getBgmPath());
        refreshProgress();
        List<RecordData> recordList = mRecordOutput.getRecordDataList();
        ClipBean bean;
        // Recording segments whose files no longer exist on disk are skipped with a log, so the
        // preview plays only the surviving pieces.
        for (RecordData data : recordList) {
            if (new File(data.getFilePath()).exists()) {
                bean = new ClipBean();
                bean.setPosition(data.getStartPosition());
                bean.setDuration(data.getDuration());
                bean.setPath(data.getFilePath());

                mPlayer.addClip(bean, CLIP_TYPE.TYPE_DUBBING, true);
            } else {
                Logger.e("BASE", "record file no exist");
            }
        }

        // record type 3: camera clips are layered over the screen recording
        if (mRecordOutput.getRecordType() == 3) {

            List<RecordData> cameraDatas = mRecordOutput.getCameraDataList();
            if (cameraDatas != null) {
                YKVideoEditorProgram program = mPlayer.getProgram();
                YKVideoEditorClip clip;
                RecordData data;
                for (int i = 0, size = cameraDatas.size(); i < size; i++) {
                    data = cameraDatas.get(i);
                    clip = new YKVideoEditorClip(data.getFilePath(),
                            66561);
                    // The editor clip takes seconds while RecordData holds milliseconds: a start
                    // of 1500 ms becomes 1.5.
                    clip.setPosition(data.getStartPosition() / 1000F);
                    clip.setDuration(data.getDuration() / 1000F);
                    program.addClip(clip);
                }
            }
        }

        // Player callbacks may arrive off the main thread, so both listeners switch to the UI
        // thread before touching views.
        mPlayer.setOnVideoCompleteListener(new OnVideoCompleteListener() {
            @Override
            public void onVideoComplete() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIvPlayIcon.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        mPlayer.setOnVideoPreparedListener(new OnVideoPreparedListener() {
            @Override
            public void onVideoPrepared() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIvVideoBg.setVisibility(View.GONE);
                    }
                });
            }
        });
        mPlayer.addLyricList(mLyricList);
        mRecordOutput.setLyricType(mRecordOutput.getLyricType());
        // The player takes volumes as 0..100, so it gets the values the sound view shows, which
        // onCreate set from the stored fractions or DEFAULT_VOLUME when unset.
        mPlayer.setVoice(VOICE_TYPE.TYPE_BGM, mSoundView.getLeftProgress());
        mPlayer.setVoice(VOICE_TYPE.TYPE_DUBBING,
                mSoundView.getRightProgress());
        mBtnNormal.setSelected(true);
        // A stored lyric value is the name of a LYRIC_TYPE; it is applied to the player and its
        // matching button replaces the default selection. Without a stored value the normal style
        // is used.
        if (!TextUtils.isEmpty(mRecordOutput.getLyricValue())) {
            LYRIC_TYPE sType = LYRIC_TYPE.valueOf(mRecordOutput.getLyricValue());
            if (sType != null) {
                if (mSelectView != null) {
                    mSelectView.setSelected(false);
                }
                View checkView = null;
                mPlayer.setLyricType(sType);
                if (sType == LYRIC_TYPE.TYPE_NONE) {
                    checkView = mBtnNone;
                } else if (sType == LYRIC_TYPE.TYPE_NORMAL) {
                    checkView = mBtnNormal;
                } else if (sType == LYRIC_TYPE.TYPE_GUFENG) {
                    checkView = mBtnGufeng;
                } else if (sType == LYRIC_TYPE.TYPE_KEAI) {
                    checkView = mBtnKeai;
                } else if (sType == LYRIC_TYPE.TYPE_QINGXIU) {
                    checkView = mBtnQingxiu;
                }
                if (checkView != null) {
                    checkView.setSelected(true);
                    mSelectView = checkView;
                }
            } else {
                mPlayer.setLyricType(LYRIC_TYPE.TYPE_NORMAL);
            }
        } else {
            mPlayer.setLyricType(LYRIC_TYPE.TYPE_NORMAL);
        }
        // Posting through the handler hides the cover after the current UI work instead of
        // immediately.
        mPlayerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewSurfaceCover.setVisibility(View.GONE);
            }
        }, 0);
        mPlayer.prepared();
    }

    /**
     * Pausing the preview also stops the progress loop and shows the play icon again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    /**
     * Does nothing when setup did not build a player; otherwise it starts the refresh loop before
     * playing the recording.
     */
    private void play() {
        if (mPlayer == null) {
            return;
        }
        mPlayerHandler.sendEmptyMessage(MSG_REFRESH);
        mPlayer.play(PLAY_TYPE.TYPE_PLAY_RECORD);
        mIvPlayIcon.setVisibility(View.GONE);
    }

    /**
     * Works when mPlayer is null, as onPause can run after setup was skipped or failed.
     */
    private void pause() {
        mPlayerHandler.removeMessages(MSG_REFRESH);
        mIvPlayIcon.setVisibility(View.VISIBLE);
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * Sets the bar's maximum to the player's duration each time, then the current position unless
     * a drag is in progress, and shows both as formatted times, for example "00:12 / 01:30" style
     * output from TimeUtils.
     */
    private void refreshProgress() {
        if (mPlayer != null) {
            int curTime = mPlayer.getCurPosition();
            int duration = mPlayer.getDuration();
            mSeekBar.setMax(duration);
            if (!mIsSeek) {
                mSeekBar.setProgress(curTime);
            }
            mTxtDuration.setText(TimeUtils.parseToVideoTime(curTime)
                    + " / " + TimeUtils.parseToVideoTime(duration));
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first checks storage permission again, showing the permission dialog instead
        // of acting when it is missing.
        if (!PermissionCheckUtils.checkSdcardPermission()) {
            PermissionCheckUtils.showNoSdcardPermissionDialog(
                    RecordRenderActivity.this, false);
        } else {
            if (v.getId() == R.id.iv_back) {
                back();
            } else if (v.getId() == R.id.txt_next) {
                // Before leaving for the completion screen the slider values are written back as
                // fractions, and the subtitle style is stored both as the enum and as its name,
                // the form initPlayer reads on a later visit.
                mRecordOutput.setBgmVolume(mSoundView.getLeftProgress() / 100F);
                mRecordOutput.setRecordVolume(mSoundView
                        .getRightProgress() / 100F);
                if (mPlayer != null) {
                    mRecordOutput.setLyricValue(mPlayer.getLyricType().name());
                    mRecordOutput.setLyricType(mPlayer.getLyricType());
                }
                CompleteFaceRecordActivity.launch(RecordRenderActivity.this,
                        mRecordOutput, REQUEST_COMPLETE);

                AnalyticsManager.getInstance().sendBtnClick("dub_page",
                        "dubpage_next_step_twoclick",
                        "metarialId", String.valueOf(mRecordOutput.getMaterial().getId()));
            } else if (v.getId() == R.id.surfaceView) {
                pause();
            } else if (v.getId() == R.id.iv_play) {
                play();
                AnalyticsManager.getInstance().sendBtnClick("dub_page",
                        "dubpage_previewworkclick",
                        "metarialId", String.valueOf(mRecordOutput.getMaterial().getId()));
            }
        }
    }

    @Override
    public void onMenuClick(View v) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * The system back key follows the same path as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * For a draft, a dialog decides: position 1 saves the record through RecordOutputDao and
     * finishes, position 3 leaves the screen open, and any other position finishes without saving.
     * Otherwise the record is returned to the caller with RESULT_OK and change set to true.
     */
    private void back() {
        if (mIsDraft) {
                DialogManager.createDialog(RecordRenderActivity.this,
                        new OnDialogClickListener() {
                            @Override
                            public boolean onClick(int position) {
                                if (position == 1) {
                                    RecordOutputDao dao = new RecordOutputDao(getApplicationContext());

                                    dao.saveOrUpdate(mRecordOutput);
                                    finish();
                                } else {
                                    if (position == 3) {
                                    } else {
                                        finish();
                                    }
                                }
                                return true;
                            }
                        },
                                getResources().getString(R.string.dub_hint_back_dub),
                                getResources().getString(R.string.dub_hint_save_draft),
                                getResources().getString(R.string.dub_save),
                                getResources().getString(R.string.dub_no_save),
                                getResources().getString(R.string.dub_do_none)).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("data", mRecordOutput);
            intent.putExtra("change", true);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    /**
     * Does nothing until the player exists; otherwise it moves the highlight to the tapped button,
     * applies the matching style to both the player and the record, and sends an analytics event
     * naming that style.
     */
    public void subtitleChange(View view) {
        if (mPlayer == null) {
            return;
        }
        if (mSelectView != null) {
            mSelectView.setSelected(false);
        }
        view.setSelected(true);
        mSelectView = view;
        if (view.getId() == R.id.btn_none) {
            mPlayer.setLyricType(LYRIC_TYPE.TYPE_NONE);
            mRecordOutput.setLyricType(LYRIC_TYPE.TYPE_NONE);

            AnalyticsManager.getInstance().sendBtnClick("dub_page",
                    "dubpage_nonesubtitleclick",
                    "metarialId", String.valueOf(mRecordOutput.getMaterial().getId()));
        } else if (view.getId() == R.id.btn_normal) {
            mPlayer.setLyricType(LYRIC_TYPE.TYPE_NORMAL);
            mRecordOutput.setLyricType(LYRIC_TYPE.TYPE_NORMAL);

            AnalyticsManager.getInstance().sendBtnClick("dub_page",
                    "dubpage_morensubtitleclick",
                    "metarialId", String.valueOf(mRecordOutput.getMaterial().getId()));
        } else if (view.getId() == R.id.btn_gufeng) {
            mPlayer.setLyricType(LYRIC_TYPE.TYPE_GUFENG);
            mRecordOutput.setLyricType(LYRIC_TYPE.TYPE_GUFENG);

            AnalyticsManager.getInstance().sendBtnClick("dub_page",
                    "dubpage_gufengsubtitleclick",
                    "metarialId", String.valueOf(mRecordOutput.getMaterial().getId()));
        } else if (view.getId() == R.id.btn_keai) {
            mPlayer.setLyricType(LYRIC_TYPE.TYPE_KEAI);
            mRecordOutput.setLyricType(LYRIC_TYPE.TYPE_KEAI);

            AnalyticsManager.getInstance().sendBtnClick("dub_page",
                    "dubpage_cutesubtitleclick",
                    "metarialId", String.valueOf(mRecordOutput.getMaterial().getId()));
        } else if (view.getId() == R.id.btn_qingxiu) {
            mPlayer.setLyricType(LYRIC_TYPE.TYPE_QINGXIU);
            mRecordOutput.setLyricType(LYRIC_TYPE.TYPE_QINGXIU);

            AnalyticsManager.getInstance().sendBtnClick("dub_page",
                    "dubpage_qingxiusubtitleclick",
                    "metarialId", String.valueOf(mRecordOutput.getMaterial().getId()));
        }
        mIsChangeSet = true;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful completion closes this screen too, passing the completion screen's result
        // data on after a 50 ms delay.
        if (requestCode == REQUEST_COMPLETE) {
            if (resultCode == RESULT_OK) {
                mPlayerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }, 50);
            } else {
                // A cancelled return that carries a record adopts it, so later edits and the back
                // result use the completion screen's copy; the player keeps its current clips.
                if (resultCode == 0 && data != null) {
                    RecordOutput cRecordOutput = (RecordOutput) data
                            .getSerializableExtra("data");
                    if (cRecordOutput != null) {
                        mRecordOutput = cRecordOutput;
                    }
                }
            }
        }
    }

    /**
     * Resets and then destroys the player if one was built.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.destroy();
        }
    }
    private void dddd() {
        LYRIC_TYPE.TYPE_NONE.name();
    }
}
