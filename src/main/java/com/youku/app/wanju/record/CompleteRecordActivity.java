/*
 * Runs the last screen after recording, where the user sees a cover frame, edits a description of
 * up to 80 characters, picks a new cover frame and sync targets, then saves a draft or uploads.
 * Uploading calls export(), which builds an editor program from the muted video, the background
 * music, each recorded voice clip, optional lyric subtitles and an overlay animation placed after
 * the video, and exports it to an mp4. The export delegate's finish callback runs on the UI
 * thread. On success it may copy the file to the gallery, writes a JPEG cover, hands an UploadInfo
 * to the upload manager and finishes. On cancel or failure it turns the buttons back on. mStep,
 * guarded by mLock, tells back() whether an export is running, so the back key on the progress
 * dialog asks before cancelling.
 */
package com.youku.app.wanju.record;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.BaseActivity;
import com.android.base.image.ImageLoaderManager;
import com.android.base.image.VideoImageDecoder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.activity.ChooseVideoCoverActivity;
import com.youku.app.wanju.activity.LoginRegisterActivity;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.model.Selection;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.manager.upload.IUploadManager;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.manager.UploadManager;
import com.youku.app.wanju.record.anim.OverlayAnimGenerator;
import com.youku.app.wanju.record.bean.RecordData;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.record.lyric.LyricBean;
import com.youku.app.wanju.record.lyric.LyricParse;
import com.youku.app.wanju.record.player.ISubTitlePlayer;
import com.youku.app.wanju.record.utils.FileUtils;
import com.youku.app.wanju.record.utils.RecordOutputUtils;
import com.youku.app.wanju.utils.Constants;
import com.youku.app.wanju.utils.PermissionCheckUtils;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.app.wanju.widget.dialog.SyncSelectedDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.app.wanju.widget.dialog.UploadProgressDialog;
import com.youku.app.wanju.widget.pickerselector.TextUtil;
import com.youku.ykvideoeditor.YKVideoEditorClip;
import com.youku.ykvideoeditor.YKVideoEditorNativeLib;
import com.youku.ykvideoeditor.YKVideoEditorProgram;
import com.youku.ykvideoeditor.YKVideoEditorProgramManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.annotation.view.ViewInjector;

public class CompleteRecordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Exported videos go here, and generated cover JPEGs go under its img folder; both are named
	 * by the current time in milliseconds.
	 */
	private static final String EXPORT_PATH = Constants.ROOT_DIRECTORY + "export/";
	/**
	 * Matched in onActivityResult to read the frame time picked in the cover chooser.
	 */
	private static final int REQUEST_CHOOSE_COVER = 12;
	private static final int LOGIN_REQUEST_CODE = 222;

	private ImageView mIvBack;
	private ImageView mIvCover;
	private TextView mTxtChannel;
	private EditText mEtDesc;
	private FrameLayout mFlSubmit;
	private RecordOutput mRecordOutput;
	private DisplayImageOptions mDisplayOptions;
	/**
	 * These annotated views are filled by ViewInjector.initInjectedView in onCreate, and a tap on
	 * the sync row is routed to onClick.
	 */
	@ViewInject(id = R.id.txt_sync_none)
	private View mViewSyncNone;
	@ViewInject(id = R.id.iv_sync_local)
	private ImageView mIvSyncLocal;
	@ViewInject(id = R.id.iv_sync_youku)
	private ImageView mIvSyncYouku;
	@ViewInject(id = R.id.iv_sync_yk_fan)
	private ImageView mIvSyncYKFan;
	@ViewInject(id = R.id.ll_sync, click = "onClick")
	private View mBtnSync;
	private Material mMaterial;
	/**
	 * A new program is created for each export; it is released on cancel and in onDestroy.
	 */
	private YKVideoEditorProgram mProgram;
	private UploadProgressDialog mProgressDialog;
	private String mUploadImgPath;
	/**
	 * Last frame time returned by the cover chooser; the same value is also copied into the
	 * record.
	 */
	private long mVideoShowTime = 0;
	private int mUploadTryCount = 3;
	/**
	 * Holds STEP_NO_RUNNING or STEP_EXPORT in the shown code, and is read and written only under
	 * mLock.
	 */
	private int mStep = STEP_NO_RUNNING;
	private final static int UPLOAD_TRY_COUNT = 3;
	private final static int STEP_NO_RUNNING = 0;
	private final static int STEP_EXPORT = 1;
	private final static int STEP_UPLOAD_IMG = 2;
	private Object mLock = new Object();
	private Dialog mCancelDialog;
	private Handler mHandler = new Handler();
	/**
	 * Time of the last accepted click. Starting at -1 lets the first click through, and any click
	 * within 100 ms of it is dropped.
	 */
	private long mClickTime = -1;
	/**
	 * Supplies the overlay animation clip and is released after the export ends, whatever the
	 * result.
	 */
	private OverlayAnimGenerator mGenerator;

	private static final int DESC_MAX = 80;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen on so a long export is not interrupted by the display sleeping.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature has to run before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.player_defaultcover).build();
		setContentView(R.layout.activity_complete_record);
		// Without a "record" extra there is nothing to show, so the screen shows an error toast
		// and finishes. The return keeps the code below from touching views that were never
		// injected.
		if (initIntent() == true) {
			ViewInjector.initInjectedView(this);
			initView();
			initListener();
		} else {
			ToastUtil.showError(R.string.dub_system_error);
			finish();
			return;
		}
		// Without storage permission only the dialog is shown, and the sync icons, cover and
		// description are left unfilled.
		if (!PermissionCheckUtils.checkSdcardPermission()) {
			PermissionCheckUtils.showNoSdcardPermissionDialog(this, false);
		} else {
			refreshSyncView();
			fillData();
			Log.e("DD", "videocore version=" + YKVideoEditorNativeLib.NativeVersion());
		}
	}

	private boolean initIntent() {
		// Reads the Serializable "record" extra; the material comes from that record, and the
		// method reports whether the extra was present.
		RecordOutput recordOutput = (RecordOutput) getIntent().getSerializableExtra("record");
		if (recordOutput != null) {
			mRecordOutput = recordOutput;
			mMaterial = recordOutput.getMaterial();
		}
		return recordOutput != null;
	}

	private void initView() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvCover = (ImageView) findViewById(R.id.iv_cover);
		mEtDesc = (EditText) findViewById(R.id.et_desc);
		mTxtChannel = (TextView) findViewById(R.id.txt_channel);
		mFlSubmit = (FrameLayout) findViewById(R.id.fl_upload);
	}

	private void fillData() {
		ImageLoaderManager.getInstance().displayImage(
				"video://" + mRecordOutput.getVideoPath() + "?frameTime="
						+ mRecordOutput.getSelectCoverPosition() + "&kind=2", mIvCover, mDisplayOptions);
		// When there is no description, the title is only a hint, so the text stays empty and
		// upload() later falls back to the material title.
		if (TextUtil.isEmpty(mRecordOutput.getDesc())) {
			mEtDesc.setHint(mRecordOutput.getTitle());
		} else {
			mEtDesc.setText(mRecordOutput.getDesc());
		}
		Log.e("DD", "material channel=" + mMaterial.category);
		// The channel name is looked up by material category; an unknown category leaves the text
		// view as it is.
		Selection selection = YoukuApplication.getInstance().getSelectionById(mMaterial.category);
		if (selection != null) {
			mTxtChannel.setText(selection.name);
		}
	}

	private void initListener() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.txt_save).setOnClickListener(this);
		findViewById(R.id.fl_upload).setOnClickListener(this);
		findViewById(R.id.txt_choose_cover).setOnClickListener(this);
		// Cuts the description to DESC_MAX. For example, pasting 85 characters shows a toast,
		// keeps the first 80 and moves the cursor to the end. The setText call fires onTextChanged
		// again, but the length is then 80, so it does not loop.
		mEtDesc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int len = mEtDesc.getText().length();
				Log.e("DD", "len=" + len);
				if (len > DESC_MAX) {
					ToastUtil.showToast(R.string.dub_hint_desc_error);
					String str = mEtDesc.getText().toString().substring(0, DESC_MAX);
					mEtDesc.setText(str);
					mEtDesc.setSelection(DESC_MAX);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void export() {
		// Touching outside cannot dismiss the dialog. Releasing the back key goes to back(), which
		// offers to cancel the running export.
		mProgressDialog = new UploadProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					result = true;
					back();
				}
				return result;
			}
		});
		mProgressDialog.show();
		String videoPath = mRecordOutput.getVideoPath();
		String bgmPath = mRecordOutput.getBgmPath();
		ArrayList<RecordData> datas = mRecordOutput.getRecordDataList();
		mProgram = YKVideoEditorProgramManager.defaultProgramManager().createProgram();
		// The camera video is muted, so only the music track and the voice clips are heard.
		YKVideoEditorClip clip = new YKVideoEditorClip(videoPath, 65793);

		mProgram.addClip(clip);
		clip.setMuted(true);

		YKVideoEditorClip bgm = new YKVideoEditorClip(bgmPath, 131585);
		bgm.setVolume(mRecordOutput.getBgmVolume());
		Log.e("DD", "bgm volume=" + mRecordOutput.getBgmVolume());
		mProgram.addClip(bgm);
		Log.e("DD", "video duration=" + mRecordOutput.getDuration());
		Log.e("DD", "addVideoClip,path=" + videoPath);
		Log.e("DD", "addBgmPath=" + bgmPath);
		// Each voice clip is cut to end at the video duration, in ms. For example, duration 10000,
		// start 9000 and length 2000 becomes length 1000. This changes the RecordData objects held
		// by the record.
		int duration = mRecordOutput.getDuration();
		for (int i = 0; i < datas.size(); i++) {
			RecordData data = datas.get(i);
			YKVideoEditorClip cl = new YKVideoEditorClip(data.getFilePath(), 132097);
			if (data.getStartPosition() + data.getDuration() > duration) {
				data.setDuration(duration - data.getStartPosition());
			}
			// Record positions are in milliseconds, and the editor takes seconds, hence the
			// division by 1000.
			cl.setPosition(data.getStartPosition() / 1000.0);
			cl.setDuration(data.getDuration() / 1000.0);
			Log.e("DD", "addClip,file exit=" + new File(data.getFilePath()).exists() + ",path=" + data.getFilePath() + ",position="
					+ data.getStartPosition() + ",duration=" + data.getDuration() + ",endtime=" + (data.getStartPosition() + data.getDuration()));
			// Every voice clip uses the same record-wide volume.
			cl.setVolume(mRecordOutput.getUseVolume());
			mProgram.addClip(cl);
		}
		// Subtitles are added only when a lyric style is chosen and the lyric file parses to at
		// least one line.
		if (mRecordOutput.getLyricType() != ISubTitlePlayer.LYRIC_TYPE.TYPE_NONE) {
			List<LyricBean> mLyricList = LyricParse.parseFile(mRecordOutput.getmLyricPath());
			if (!(mLyricList == null || mLyricList.isEmpty())) {
				Log.e("DD", "add lyric");
				Paint mSubTitlePaint = new Paint();
				mSubTitlePaint.setAntiAlias(true);
				mSubTitlePaint.setColor(Color.WHITE);
				// Text size is the video width divided by 24. For example, a width of 720 gives
				// 30.
				int exportSize = clip.getClipSizeWithName("Width") / 24;
				Log.e("DD", "========exportSize=" + exportSize + ",videoSize=" + clip.getClipSizeWithName("Width"));
				mSubTitlePaint.setTextSize(clip.getClipSizeWithName("Width") / 24);
				// Uses the default typeface unless one of the three styles loads its font from
				// assets.
				Typeface t = Typeface.DEFAULT;
				if (mRecordOutput.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_NORMAL) {
					t = Typeface.DEFAULT;
				} else if (mRecordOutput.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_GUFENG) {
					t = Typeface.createFromAsset(YoukuApplication.getInstance().getAssets(), "font/gufeng.ttf");
				} else if (mRecordOutput.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_KEAI) {
					t = Typeface.createFromAsset(YoukuApplication.getInstance().getAssets(), "font/keai.ttf");
				} else if (mRecordOutput.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_QINGXIU) {
					t = Typeface.createFromAsset(YoukuApplication.getInstance().getAssets(), "font/qingxiu.ttf");
				}
				mSubTitlePaint.setTypeface(t);
				// Each lyric line becomes one subtitle clip, timed from its start and end in ms
				// converted to seconds; all lines share one Paint.
				for (LyricBean lyric : mLyricList) {
					YKVideoEditorClip lyricClip = new YKVideoEditorClip(lyric.getInfo(), 66049);
					lyricClip.setPosition(lyric.getStartTime() / 1000.0f);
					lyricClip.setDuration((lyric.getEndTime() - lyric.getStartTime()) / 1000.0f);
					lyricClip.setClipPropertyWithName("Subtitle-Attributes", mSubTitlePaint);
					mProgram.addClip(lyricClip);
				}
			}
		}
		Log.e("DD", "clip volume=" + mRecordOutput.getRecordVolume());
		Log.e("DD", "export,clip size=" + mProgram.allClips().size());
		// Each callback hands its work to the UI thread through runOnUiThread before it touches
		// views or fields.
		mProgram.setDelegate(new YKVideoEditorProgram.YKVideoEditorProgramDelegate() {

			public void programWillExportTo(String path) {
				Log.e("DD", "will export,path=" + path);
			}

			public void programIsExportingTo(final String path, final float progress) {
				Log.e("DD", "export,path=" + path + ",progress=" + progress);
				runOnUiThread(new Runnable() {
					public void run() {
						Log.d("DD", "setProgress=" + (int) (progress * 100));
						if (mProgressDialog != null) {
							// Progress comes as a fraction and is shown as a percent. For example,
							// 0.375 becomes 37.
							mProgressDialog.setProgress((int) (progress * 100));
						}
					}
				});
			}

			public void programDidExportTo(final String path, final int lErrorCode) {
				Log.e("DD", "export error,path=" + path + ",errorCode=" + lErrorCode);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						synchronized (mLock) {
							// Reset under the lock so that back() stops offering to cancel once
							// the export has ended.
							mStep = STEP_NO_RUNNING;
						}
						// 0代表成功
						if (lErrorCode == 0) {
							// 保存到系统媒体库
							if (RecordOutput.isSyncLocal(mRecordOutput.getSyncFlag())) {
								Log.e("DD", "save to media");
								saveToMedia(path);
							}
							// Must be set before upload(), which reads this path for the file and
							// its size.
							mRecordOutput.setOutputPath(path);
							// 生成封面
							String uploadImgPath = saveBitmap();
							Log.e("DD", "export img path=" + uploadImgPath);
							// upload() uses this path, or the material's cover when it is null or
							// empty.
							mUploadImgPath = uploadImgPath;
							upload();
						} else if (lErrorCode == 1025) { // 视频生成被取消
							// The program is released and nulled here, so onDestroy does not
							// release it a second time. back() has already dismissed the progress
							// dialog.
							mProgram.release();
							mProgram = null;
							mFlSubmit.setClickable(true);
							mIvBack.setClickable(true);
						} else {
							ToastUtil.showError(R.string.dub_export_error);
							Log.e("DD", "生成失败,code=" + lErrorCode);
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
							mFlSubmit.setClickable(true);
							mIvBack.setClickable(true);
						}
						// Released after success, cancel and failure alike.
						if (mGenerator != null) {
							mGenerator.release();
						}
					}
				});
			}

			public void programImageGeneratorGetThumb(int width, int height, int index, byte[] bytes, int lErrorCode) {
			}
		});
		// The overlay and the export resolution both take the main video's size.
		int width = clip.getClipSizeWithName("Width");
		int height = clip.getClipSizeWithName("Height");
		// Uses the logged-in user's nickname; onClick reaches export() only when a user is logged
		// in.
		mGenerator = new OverlayAnimGenerator(this, LoginManager.getInstance().getUserInfo().nickName, width, height);
		YKVideoEditorClip ykClip = new YKVideoEditorClip(mGenerator, 67585);
		mProgram.addClip(ykClip);
		Log.e("DD", "position=" + clip.duration());
		// Placed at the main video's duration, so the overlay starts when the video ends.
		ykClip.setPosition(clip.duration());
		mProgram.setResolution(width, height);
		String path = EXPORT_PATH + System.currentTimeMillis() + ".mp4";
		File file = new File(path);
		File dir = file.getParentFile();
		if (!(dir.exists() && dir.isDirectory())) {
			dir.mkdirs();
		}
		Log.e("DD", "export path=" + path + ",isExit=" + new File(path).exists() + ",parentFile=" + dir.exists());
		Log.e("DD", "export,size=" + mProgram.allClips().size());
		// Setting the step and starting the export under one lock means back() sees STEP_EXPORT as
		// soon as the export has been started.
		synchronized (mLock) {
			mStep = STEP_EXPORT;
			mProgram.exportTo(path);
		}
	}

	@Override
	public void onClick(View v) {
		Log.e("DD", "onclick," + v.toString());
		// Drops a repeated tap within 100 ms of the last accepted one.
		if (System.currentTimeMillis() - mClickTime < 100) {
			return;
		}
		// Every action needs storage permission; mClickTime is updated only after the check
		// passes.
		if (!PermissionCheckUtils.checkSdcardPermission()) {
			PermissionCheckUtils.showNoSdcardPermissionDialog(this, false);
		} else {
			mClickTime = System.currentTimeMillis();
			if (v.getId() == R.id.iv_back) {
				finish();
			} else if (v.getId() == R.id.txt_save) {
				AnalyticsManager.getInstance().sendBtnClick("dub_page",
						"dubpage_draftclick", "metarialId",
						String.valueOf(mRecordOutput.getMaterial().getId()));
				// A draft keeps the typed description, stamps a new create time, inserts or
				// updates the record, and returns isSave=true to the caller.
				mRecordOutput.setDesc(mEtDesc.getText().toString());
				RecordOutputDao dao = new RecordOutputDao(getApplicationContext());
				mRecordOutput.setCreateTime(System.currentTimeMillis());
				dao.saveOrUpdate(mRecordOutput);
				ToastUtil.showToast(R.string.dub_hint_save_draft_success);
				Intent data = new Intent();
				data.putExtra("isSave", true);
				setResult(RESULT_OK, data);
				finish();
			} else if (v.getId() == R.id.fl_upload) {
				// Uploading requires a login; without one, the login screen is opened and nothing
				// is exported.
				boolean isLogin = LoginManager.getInstance().isLogin();
				if (isLogin) {
					AnalyticsManager.getInstance().sendBtnClick("dub_page",
							"dubpage_uploadbuttonclick", "metarialId",
							String.valueOf(mRecordOutput.getMaterial().getId()));
					// Back and upload stay disabled while exporting. A cancelled or failed export
					// turns them on again.
					mFlSubmit.setClickable(false);
					mIvBack.setClickable(false);
					export();
				} else {
					LoginRegisterActivity.launch(this, 1);
				}
			} else if (v.getId() == R.id.txt_choose_cover) {
				// The chooser gets the video path and duration, and its result comes back to
				// onActivityResult with REQUEST_CHOOSE_COVER.
				ChooseVideoCoverActivity.launchForResult(this, mRecordOutput.getVideoPath(),
						mRecordOutput.getDuration(), REQUEST_CHOOSE_COVER);
				AnalyticsManager.getInstance().sendBtnClick("dub_page",
						"dubpage_changecoverclick", "metarialId",
						String.valueOf(mRecordOutput.getMaterial().getId()));
			} else if (v.getId() == R.id.ll_sync) {
				SyncSelectedDialog dialog = new SyncSelectedDialog(this);
				// The dialog starts with the current flag selected. A change is written into the
				// record, which later sets the gallery copy and the UploadInfo sync flag.
				dialog.setOnFlagChangeListener(new SyncSelectedDialog.OnFlagChangeListener() {

					@Override
					public void onFlagChange(int flag) {
						mRecordOutput.setSyncFlag(flag);
						refreshSyncView();
					}
				});
				dialog.setSelectFlag(mRecordOutput.getSyncFlag());
				dialog.show();
			}
		}
	}

	private void refreshSyncView() {
		// Each sync icon is shown or hidden on its own by its predicate on the flag, and the
		// "none" label shows only when the flag is 0.
		int flag = mRecordOutput.getSyncFlag();
		if (RecordOutput.isSyncLocal(flag)) {
			mIvSyncLocal.setVisibility(View.VISIBLE);
		} else {
			mIvSyncLocal.setVisibility(View.GONE);
		}
		if (RecordOutput.isSyncYouku(flag)) {
			mIvSyncYouku.setVisibility(View.VISIBLE);
		} else {
			mIvSyncYouku.setVisibility(View.GONE);
		}
		if (RecordOutput.isSyncYkFan(flag)) {
			mIvSyncYKFan.setVisibility(View.VISIBLE);
		} else {
			mIvSyncYKFan.setVisibility(View.GONE);
		}
		if (flag == 0) {
			mViewSyncNone.setVisibility(View.VISIBLE);
		} else {
			mViewSyncNone.setVisibility(View.GONE);
		}
	}

	private String saveBitmap() {
		String result = null;
		// Uses the cover position stored in the record, the same frame the preview shows.
		Bitmap bitmap = VideoImageDecoder.createVideoThumbnail(mRecordOutput.getVideoPath(), mRecordOutput.getSelectCoverPosition(), 2);
		Bitmap target = VideoImageDecoder.extractThumbnail(bitmap, 540, 304, 1);
		if (bitmap != target) {
			bitmap.recycle();
			bitmap = target;
		}
		if (bitmap == null) {
			Log.e("DD", "bitmap is null");
		} else {
			// Any file already at this time-stamped path is deleted, and the img folder is created
			// when missing.
			File file = new File(EXPORT_PATH + "/img/" + System.currentTimeMillis() + ".jpg");
			if (file.exists()) {
				file.delete();
			}
			File dir = file.getParentFile();
			if (!(dir.exists() && dir.isDirectory())) {
				dir = file.getParentFile();
				dir.mkdirs();
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// Written as a JPEG at quality 80; any IO error is only printed, and the stream is
				// closed in finally.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
				Log.e("DD", "saveBitmap=" + file.toString());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Returns the path only if the file exists and null otherwise, so upload() can fall
			// back to the material cover.
			if (file.exists()) {
				result = file.toString();
			}
		}
		return result;
	}

	private void upload() {
		IUploadManager manager = UploadManager.getInstance();
		UploadInfo info = new UploadInfo();
		info.setDuration(mRecordOutput.getDuration());
		info.setTitle(mMaterial.getTitle());
		info.setChannel(mMaterial.category);
		info.setCreateTime(System.currentTimeMillis());
		if (!TextUtils.isEmpty(mUploadImgPath)) {
			info.setCover(mUploadImgPath);
		} else {
			info.setCover(mMaterial.cover);
		}
		// An empty description is replaced by the material title, the same text fillData shows as
		// the hint.
		if (TextUtil.isEmpty(mEtDesc.getText().toString())) {
			info.setDesc(mMaterial.getTitle());
		} else {
			info.setDesc(mEtDesc.getText().toString());
		}
		info.setFilePath(mRecordOutput.getOutputPath());
		info.setMid(mMaterial.getId() + "");
		info.setRid(mMaterial.rid);
		info.setRoles(mRecordOutput.getRoleStr());
		info.setSeries(mMaterial.seriesTitle);
		// The size is the byte length of the exported mp4 set in the success callback.
		info.setSize(new File(mRecordOutput.getOutputPath()).length());
		info.setType(1);
		info.setUserId(LoginManager.getInstance().getUserId());
		info.setFlagSync(mRecordOutput.getSyncFlag());
		IUploadManager.UploadTask task = new IUploadManager.UploadTask(info);
		// After the task is handed over, the activity does not wait. It dismisses the progress
		// dialog, deletes the record, returns RESULT_OK and finishes.
		manager.upload(task);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		ToastUtil.showToast(R.string.dub_hint_export_to_upload);
		RecordOutputUtils.delete(mRecordOutput);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 保存到相册
	 */
	private void saveToMedia(final String path) {
		// The copy runs on a named background thread so the UI thread is not blocked.
		new Thread("write to dcim") {
			public void run() {
				super.run();
				FileUtils.copyToDCIM(CompleteRecordActivity.this, path);
			}
		}.start();
	}

	private boolean back() {
		synchronized (mLock) {
			// While an export runs, the method shows a confirm dialog and returns false; otherwise
			// it returns true.
			if (mStep != STEP_NO_RUNNING) {
				mCancelDialog = DialogManager.createDialog(this, new DialogManager.OnDialogClickListener() {

					@Override
					public boolean onClick(int which) {
						// Only which == 1 cancels the export and dismisses the progress dialog.
						// The delegate then reports the cancel code and turns the buttons back on.
						// Any other value leaves the export running.
						if (which == 1) {
							mProgram.cancelExport();
							if (mProgressDialog != null && mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}
						return true;
					}
				}, "退出导出", "是否退出导出", "退出", "不退出");
				mCancelDialog.show();
				return false;
			}
		}
		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHOOSE_COVER && resultCode == RESULT_OK) {
			// A missing extra gives -1, which leaves the cover unchanged.
			long videoTime = data.getLongExtra("EXTRA_PARAMS_VIDEO_TIME", -1);
			if (videoTime != -1) {
				mVideoShowTime = videoTime;
				// Stored in the record so that saveBitmap and a later draft use the newly picked
				// frame.
				mRecordOutput.setSelectCoverPosition(mVideoShowTime);
				ImageLoaderManager.getInstance().displayImage(
						"video://" + mRecordOutput.getVideoPath() + "?frameTime="
								+ mRecordOutput.getSelectCoverPosition() + "&kind=2", mIvCover, mDisplayOptions);
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Releases a program still held, for example when the activity closes during an export.
		if (mProgram != null) {
			mProgram.release();
			mProgram = null;
		}
	}
}
