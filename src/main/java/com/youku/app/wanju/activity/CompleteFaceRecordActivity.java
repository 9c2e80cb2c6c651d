/*
 * Screen where a finished recording, passed in as a RecordOutput extra, is reviewed and then
 * either saved as a draft or exported and queued for upload. onCreate reads the extras, initView
 * fills the description, dialect, subtitle, save and preview rows, and initCoverProgram shows a
 * cover, either from a local file or from a thumbnail that CoverTask renders in the background and
 * writes out as a JPEG. The upload button checks login and calls export(), whose delegate
 * callbacks run on the UI thread; a successful export leads to upload(), which builds an
 * UploadInfo, hands it to the upload manager and finishes. All the UI paths edit the shared
 * mRecordOutput, and mSyncFlag is copied into it whenever the sync dialog changes it.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.image.ImageLoaderManager;
import com.android.base.widget.DialogFacotry;
import com.android.base.widget.DynamicGridLayout;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.model.Selection;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.manager.DoubleClickManager;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.manager.UploadManager;
import com.youku.app.wanju.manager.upload.IUploadManager;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.record.utils.FileUtils;
import com.youku.app.wanju.record.utils.ProgramFactory;
import com.youku.app.wanju.record.utils.RecordOutputUtils;
import com.youku.app.wanju.utils.Constants;
import com.youku.app.wanju.utils.PermissionCheckUtils;
import com.youku.app.wanju.utils.PreferenceManager;
import com.youku.app.wanju.widget.dialog.DialogManager;
import com.youku.app.wanju.widget.dialog.SyncSelectedDialog;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.app.wanju.widget.dialog.UploadProgressDialog;
import com.youku.base.thread.ThreadManager;
import com.youku.base.util.StringUtil;
import com.youku.ykvideoeditor.BitmapUtils;
import com.youku.ykvideoeditor.YKVideoEditorProgram;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.annotation.view.ViewInjector;

public class CompleteFaceRecordActivity extends BaseToolsActivity implements
		View.OnClickListener {

	/**
	 * Most characters the description may hold; the text watcher in initView cuts longer input
	 * back to this many.
	 */
	private static final int DESC_MAX = 80;
	/**
	 * Holds the same value as the literal 111 that the cover picker is launched with and that
	 * onActivityResult checks.
	 */
	private static final int REQUEST_COVER = 111;
	/**
	 * ViewInjector.initInjectedView in onCreate fills these fields from the layout; entries with
	 * click = "onClick" send their clicks to onClick below.
	 */
	@ViewInject(id = R.id.iv_cover)
	private ImageView mIvCover;
	@ViewInject(id = R.id.et_desc)
	private EditText mEtDesc;
	@ViewInject(id = R.id.txt_channel)
	private TextView mTxtChannel;

	@ViewInject(click = "onClick", id = R.id.txt_save)
	private View mViewSave;
	@ViewInject(click = "onClick", id = R.id.btn_preview)
	private View mBtnPreview;
	@ViewInject(click = "onClick", id = R.id.iv_back)
	private View mBtnBack;
	@ViewInject(click = "onClick", id = R.id.txt_choose_cover)
	private TextView mTxtChooseCover;
	@ViewInject(id = R.id.iv_hint_preview)
	private ImageView mIvHintPreview;
	@ViewInject(click = "onClick", id = R.id.fl_upload)
	private View mBtnUpload;
	@ViewInject(click = "onClick", id = R.id.rl_sync)
	private View mBtnSync;
	@ViewInject(id = R.id.iv_sync_local)
	private ImageView mIvSyncLocal;
	@ViewInject(id = R.id.iv_sync_youku)
	private ImageView mIvSyncYouku;
	@ViewInject(id = R.id.iv_sync_yk_fan)
	private ImageView mIvSyncYKFan;
	@ViewInject(id = R.id.txt_sync_none)
	private View mViewSyncNone;

	@ViewInject(click = "onClick", id = R.id.compelte_item_dialect_container)
	private View  compelte_item_dialect_container;
	
	@ViewInject(id = R.id.complete_text_dialect)
	private TextView complete_text_dialect;
	
	@ViewInject(click="onClick",id = R.id.compelte_item_subtitle_upload_container)
	private View mViewSubtitleUpload;
	@ViewInject(id = R.id.complete_text_subtitle_upload)
	private TextView mTxtSubtitleUpload;
	
	
	
	/**
	 * Created by createBottomDynamicGridDialog on the first tap of the dialect row and reused
	 * after that, so the grid keeps its selection between openings.
	 */
	private Dialog dialectDialog;
	
	
	/**
	 * The option rows inside the subtitle dialog; they are assigned only by
	 * createSubtitleUploadDialog, and the listener below dereferences them.
	 */
	private View mSubtitleUpload;
	private Dialog mSubtitleUploadDialog;	
	private View mSubtitleNotUpload;
	/**
	 * One listener serves four views of the subtitle dialog. The choice is kept only in the rows'
	 * selected state until confirm writes it to mRecordOutput; close throws it away.
	 */
	private View.OnClickListener mSubtitleUploadClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Close resets both rows to the stored choice, so the reused dialog opens again
			// showing what was committed and not the abandoned pick.
			if(v.getId()==R.id.iv_close){
				if(mRecordOutput.isUploadSubtitle()){
					mSubtitleUpload.setSelected(true);
					mSubtitleNotUpload.setSelected(false);
				}else{
					mSubtitleUpload.setSelected(false);
					mSubtitleNotUpload.setSelected(true);
				}
				if(mSubtitleUploadDialog!=null&&mSubtitleUploadDialog.isShowing()){
					mSubtitleUploadDialog.dismiss();
				}
			}else if(v.getId()==R.id.iv_confirm){
				// Confirm copies the staged row into mRecordOutput and updates the label on the
				// screen, which shows "上传" or "不上传".
				if(mSubtitleUpload.isSelected()){
					mRecordOutput.setUploadSubtitle(true);
				}else{
					mRecordOutput.setUploadSubtitle(false);
				}
				mTxtSubtitleUpload.setText(mRecordOutput.isUploadSubtitle()?"上传":"不上传");
				if(mSubtitleUploadDialog!=null&&mSubtitleUploadDialog.isShowing()){
					mSubtitleUploadDialog.dismiss();
				}
			}else if(v.getId()==R.id.rl_upload){
				// The two rows behave as a radio pair: selecting one clears the other, and tapping
				// the row that is already selected changes nothing.
				if(!v.isSelected()){
					v.setSelected(true);
					mSubtitleNotUpload.setSelected(false);
				}
			}else if(v.getId()==R.id.rl_not_upload){
				// Same as the upload row: the row becomes selected and the upload row is cleared.
				if(!v.isSelected()){
					v.setSelected(true);
					mSubtitleUpload.setSelected(false);
				}
			}
		}
	};


	/**
	 * Set in onCreate to true exactly when the record type is 2. It controls the preview guide
	 * hint and marks the guide as viewed in onDestroy.
	 */
	private boolean mIsFaceEnter;

	/**
	 * Without SD card permission nothing is started; the permission dialog goes to the currently
	 * resumed activity, if there is one. Both data and its material must be non-null, otherwise
	 * only an error toast is shown.
	 */
	public static void launch(Context context, RecordOutput data) {
		if(PermissionCheckUtils.checkSdcardPermission()){
			if (data != null && data.getMaterial() != null) {
				Intent intent = new Intent(context,
						CompleteFaceRecordActivity.class);
				intent.putExtra("output", data);
				context.startActivity(intent);
			} else {
				ToastUtil.showError("找不到完整资源,请重试");
			}
		}else{
			if(YoukuApplication.getInstance().getCurrentResumedActivity()!=null){
				PermissionCheckUtils.showNoSdcardPermissionDialog(YoukuApplication.getInstance().getCurrentResumedActivity(),false);
			}
		}
	}

	/**
	 * Like the launch above, but started for a result, so the caller receives the RESULT_OK or
	 * RESULT_CANCELED that this screen sets.
	 */
	public static void launch(Activity activity, RecordOutput data,
			int requestCode) {
		if(PermissionCheckUtils.checkSdcardPermission()){
			if (data != null && data.getMaterial() != null) {
				Intent intent = new Intent(activity,
						CompleteFaceRecordActivity.class);
				intent.putExtra("output", data);
				activity.startActivityForResult(intent, requestCode);
			} else {
				ToastUtil.showError("找不到完整资源,请重试");
			}
		}else{
			if(YoukuApplication.getInstance().getCurrentResumedActivity()!=null){
				PermissionCheckUtils.showNoSdcardPermissionDialog(YoukuApplication.getInstance().getCurrentResumedActivity(),false);
			}
		}

	}

	/**
	 * Also passes isDraft, which hides the save button for record type 2 (see initView); the other
	 * overloads leave it at its default of false.
	 */
	public static void launch(Activity activity, RecordOutput data,
			boolean isDraft, int requestCode) {
		if(PermissionCheckUtils.checkSdcardPermission()){
			if (data != null && data.getMaterial() != null) {
				Intent intent = new Intent(activity,
						CompleteFaceRecordActivity.class);
				intent.putExtra("output", data);
				intent.putExtra("isDraft", isDraft);
				activity.startActivityForResult(intent, requestCode);
			} else {
				ToastUtil.showError("找不到完整资源,请重试");
			}
		}else{
			if(YoukuApplication.getInstance().getCurrentResumedActivity()!=null){
				PermissionCheckUtils.showNoSdcardPermissionDialog(YoukuApplication.getInstance().getCurrentResumedActivity(),false);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_face_record);
		ViewInjector.initInjectedView(this);

		// Expects the "output" extra that launch puts in the intent; the lines after this
		// dereference it without a null check.
		mRecordOutput = (RecordOutput) getIntent().getSerializableExtra(
				"output");
		mIsDraft = getIntent().getBooleanExtra("isDraft", false);
		mIsFaceEnter = mRecordOutput.getRecordType() == 2;
		mMaterial = mRecordOutput.getMaterial();
		mSyncFlag = mRecordOutput.getSyncFlag();
		// Runs after mMaterial and mSyncFlag are set, because initView reads mMaterial.category
		// and refreshSyncView reads mSyncFlag.
		initView();
		refreshSyncView();

		// The cover program is built only when permission is granted. Any exception while building
		// it or starting the thumbnail leads to a dialog that cannot be cancelled, whose only
		// button finishes the screen.
		if(!PermissionCheckUtils.checkSdcardPermission()){
			PermissionCheckUtils.showNoSdcardPermissionDialog(this,false);
		}else{
			try {
				initCoverProgram();
			} catch (Exception e) {
				Dialog dialog = DialogManager.createDialog(this,
						new DialogManager.OnDialogClickListener() {

							@Override
							public boolean onClick(int button) {
								finish();
								return true;
							}
						}, "", "录制异常，请重试", "离开");
				dialog.setCancelable(false);
				dialog.show();
			}
		}
		
	}

	/**
	 * Looks up the channel name by the material's category; when there is no match the layout's
	 * default text stays.
	 */
	private void initView() {
		final Selection selection = YoukuApplication.getInstance()
				.getSelectionById(mMaterial.category);
		if (selection != null) {
			mTxtChannel.setText(selection.name);
		}

		// With no saved description the title appears only as a hint, so the field's text stays
		// empty and upload() falls back to the material title.
		if (TextUtils.isEmpty(mRecordOutput.getDesc())) {
			mEtDesc.setHint(mRecordOutput.getTitle());
		} else {
			mEtDesc.setText(mRecordOutput.getDesc());
		}
		
		
		// The preview hint appears only for type 2 and only while
		// PreferenceManager.isViewFacePreviewGuide() returns true; the preview click and onDestroy
		// call viewFacePreviewGuide().
		if (mIsFaceEnter && PreferenceManager.isViewFacePreviewGuide()) {
			mIvHintPreview.setVisibility(View.VISIBLE);
		} else {
			mIvHintPreview.setVisibility(View.GONE);
		}
		
		// With no stored dialect, the first entry of the application's dialect list is shown. Save
		// and upload read the dialect back from this TextView, so this default is what gets
		// stored.
		String dialect = mRecordOutput.getDialect();
		
		if(StringUtil.isNull(dialect)&&!StringUtil.isNull(YoukuApplication.getInstance().getDialectList())){
			dialect = YoukuApplication.getInstance().getDialectList().get(0);
		}
		
		if(!StringUtil.isNull(dialect)){
			complete_text_dialect.setText(dialect);
		}
		
		// This hide is always followed by the block below, which sets the row's visibility again
		// either way.
		if(StringUtil.isNull(YoukuApplication.getInstance().getDialectList())){
			compelte_item_dialect_container.setVisibility(View.GONE);
		}

		// Type 2 never shows the dialect row, nor does an empty dialect list.
		if(mRecordOutput.getRecordType()==2||StringUtil.isNull(YoukuApplication.getInstance().getDialectList())){
			compelte_item_dialect_container.setVisibility(View.GONE);
		}else{
			compelte_item_dialect_container.setVisibility(View.VISIBLE);
		}

		
		// The subtitle row stays visible only when a subtitle exists, its id is empty and the
		// record type is not 2; in every other case it is hidden.
		if(mRecordOutput.getSubtitle()!=null&&TextUtils.isEmpty(mRecordOutput.getSubtitle().getId())&&mRecordOutput.getRecordType()!=2){
			mTxtSubtitleUpload.setText(mRecordOutput.isUploadSubtitle()?"上传":"不上传");
		}else{
			mViewSubtitleUpload.setVisibility(View.GONE);
		}
		
		// && binds tighter than ||, so this reads (mIsFaceEnter && !mIsDraft) || type != 2. Save
		// shows for every type other than 2 and for type 2 only when the screen was not opened as
		// a draft; for example, type 2 with isDraft true hides it.
		if (mIsFaceEnter && !mIsDraft||mRecordOutput.getRecordType()!=2) {
			mViewSave.setVisibility(View.VISIBLE);
		} else {
			mViewSave.setVisibility(View.GONE);
		}

		if(mRecordOutput.getRecordType() == 2){
			mBtnPreview.setVisibility(View.VISIBLE);
		}else{
			mBtnPreview.setVisibility(View.GONE);
		}
		
		// Calling setText inside onTextChanged fires the watcher again, but the length is then
		// exactly DESC_MAX, so the trim happens only once. For example, pasting text that makes 95
		// characters leaves the first 80.
		mEtDesc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int len = mEtDesc.getText().length();
				if (len > DESC_MAX) {
					ToastUtil.showToast(R.string.dub_hint_desc_error);
					String text = mEtDesc.getText().toString()
							.substring(0, DESC_MAX);
					mEtDesc.setText(text);
					mEtDesc.setSelection(DESC_MAX);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including clearing the field, goes straight into mRecordOutput, so
				// onBackPressed returns the current text.
				mRecordOutput.setDesc(s.toString());
			}
		});
	}

	/**
	 * Renders thumbnails at 540x304 for CoverTask; it is released in onDestroy.
	 */
	private YKVideoEditorProgram mCoverProgram;
	/**
	 * Non-null from the start of export() until a failed export callback or onDestroy releases it;
	 * export() checks it before creating a new one.
	 */
	private YKVideoEditorProgram mExportProgram;

	/**
	 * Latest thumbnail from CoverTask; save and a successful export each write it out again as a
	 * new JPEG.
	 */
	private Bitmap mCurBitmap;

	private RecordOutput mRecordOutput;

	private Material mMaterial;
	private boolean mIsDraft;

	/**
	 * A cover path that does not start with "http" is treated as a local file and shown directly;
	 * otherwise, and when there is no cover, a thumbnail is generated.
	 */
	private void initCoverProgram() {
		mCoverProgram = ProgramFactory.create(mRecordOutput, false, false);
		mCoverProgram.setResolution(540, 304);

		if (!TextUtils.isEmpty(mRecordOutput.getCover())
				&& !mRecordOutput.getCover().startsWith("http")) {
			ImageLoaderManager.getInstance().displayImage(
					"file://" + mRecordOutput.getCover(), mIvCover);
		} else {
			long time = 0;
			// The position is stored in milliseconds (onActivityResult stores 1000 times the
			// seconds), so dividing by 1000 gives seconds; for example, 3000 becomes 3. Zero or
			// negative values take the frame at time 0.
			if (mRecordOutput.getSelectCoverPosition() > 0) {
				time = mRecordOutput.getSelectCoverPosition() / 1000;
			}
			new CoverTask(time).execute();
		}
	}

	// 获取封面
	class CoverTask extends AsyncTask<Void, Integer, Bitmap> {
		/**
		 * Position in seconds at which the cover program takes the thumbnail.
		 */
		private double time;

		public CoverTask(double time) {
			this.time = time;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// Scales the frame to 540x304. Exceptions and OutOfMemoryError are only logged,
				// and the task then returns null.
				return BitmapUtils.createBitmap(
						mCoverProgram.getThumbnail(time), 540, 304);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A result that arrives after the screen has started finishing, or a null result,
			// changes nothing, so the old cover and file stay in place.
			if (isFinishing()) {
				return;
			}

			if (result == null) {
				return;
			}

			mCurBitmap = result;
			mIvCover.setImageBitmap(mCurBitmap);

			// Deletes the previous local cover file before writing the new one, so repeated cover
			// changes do not pile up JPEGs; remote covers are never deleted.
			if (!TextUtils.isEmpty(mRecordOutput.getCover())
					&& !mRecordOutput.getCover().startsWith("http")) {
				FileUtils.deleteFile(mRecordOutput.getCover());
			}
			mRecordOutput.setCover(saveBitmap(mCurBitmap));
		}
	}

	/**
	 * Exported MP4s go straight into this folder and cover JPEGs into its img subfolder (see
	 * saveBitmap).
	 */
	private static final String EXPORT_PATH = Constants.ROOT_DIRECTORY
			+ "export/";
	/**
	 * A new dialog is created for each export. back() may set it to null, and each use checks it
	 * for null first.
	 */
	private UploadProgressDialog mProgressDialog;

	private void export() {
		// While a previous export program is still held, only an error toast is shown here; the
		// code after this if/else still runs with the existing program.
		if (mExportProgram != null) {
			ToastUtil.showError("还没清理掉原本的？");
		} else {
			// ProgramFactory.create fills wh with the width and height that the export resolution
			// is set to.
			int[] wh = new int[2];
			mExportProgram = ProgramFactory.create(mRecordOutput, true, true,
					wh);
			mExportProgram.setResolution(wh[0], wh[1]);
			mExportProgram
					.setDelegate(new YKVideoEditorProgram.YKVideoEditorProgramDelegate() {
						@Override
						public void programWillExportTo(String filePath) {
						}

						// This callback may arrive off the UI thread, so all of its work is posted
						// with runOnUiThread before any views or fields are touched.
						@Override
						public void programDidExportTo(final String filePath,
								final int errorCode) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (errorCode == 0) {
										// Here the code is already on the UI thread, where
										// runOnUiThread runs the Runnable at once, so success is
										// handled in line with the rest.
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// When the local sync flag is set, the export is
												// copied in the background by saveToMedia, while
												// upload() goes ahead without waiting for the copy.
												if (RecordOutput.isSyncLocal(mSyncFlag)) {
													Log.e("DD", "export to sdcard");
													saveToMedia(
															filePath,
															mRecordOutput
																	.getTitle());

												}

												// Must be set before upload(), which reads this path
												// for the upload's file path and for the file size.
												mRecordOutput
														.setOutputPath(filePath);
												if (mCurBitmap != null) {
													mRecordOutput
															.setCover(saveBitmap(mCurBitmap));
												}
												Log.e("DD", "export success, upload");
												if (mProgressDialog != null
														&& mProgressDialog
																.isShowing()) {
													mProgressDialog.dismiss();
												}
												upload();
											}
										});
									} else if (errorCode == 1025) {
										// For code 1025 the program is released and the upload and
										// back buttons are enabled again, without a toast and
										// without dismissing the progress dialog.
										mExportProgram.release();
										mExportProgram = null;
										mBtnUpload.setClickable(true);
										mBtnBack.setClickable(true);
									} else {
										// Any other non-zero code shows an error, releases the
										// program, enables the buttons again and closes the
										// progress dialog, so the user can try again.
										ToastUtil
												.showError(R.string.dub_export_error);
										Log.e("DD",
												"生成失败,code=" + errorCode);
										mExportProgram.release();
										mExportProgram = null;
										mBtnUpload.setClickable(true);
										mBtnBack.setClickable(true);
										if (mProgressDialog != null
												&& mProgressDialog.isShowing()) {
											mProgressDialog.dismiss();
										}
									}
								}
							});
						}

						@Override
						public void programIsExportingTo(String filePath,
								final float progress) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (mProgressDialog != null) {
										// Turns a 0 to 1 fraction into a percentage; the cast
										// truncates, so 0.379 shows as 37.
										mProgressDialog
												.setProgress((int) (progress * 100));
									}
								}
							});
						}

						@Override
						public void programImageGeneratorGetThumb(int width,
								int height, int index, byte[] bytes,
								int errorCode) {
						}
					});
		}

		// The name comes from the current time in milliseconds, for example
		// export/1700000000000.mp4; the parent folder is created when it is missing.
		String filePath = EXPORT_PATH + System.currentTimeMillis() + ".mp4";
		File file = new File(filePath);
		File parent = file.getParentFile();
		if (!parent.exists() || !parent.isDirectory()) {
			parent.mkdirs();
		}
		mProgressDialog = new UploadProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);

		// Back on the progress dialog is caught on key-up and opens the exit confirmation instead
		// of closing the dialog; returning true consumes it.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean cosumed = false;
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						back();
						cosumed = true;
					}
				}
				return cosumed;
			}
		});
		mProgressDialog.show();
		// Starts the export; progress and the result come only through the delegate set above.
		mExportProgram.exportTo(filePath);
	}

	/**
	 * Asks before cancelling an export. The buttons disabled by the upload click become clickable
	 * again only through the delegate's failure branches.
	 */
	private void back() {

		Dialog dialog = DialogManager.createDialog(
				CompleteFaceRecordActivity.this,
				new DialogManager.OnDialogClickListener() {

					@Override
					public boolean onClick(int button) {
						// Only button 1 cancels the export and closes and clears the progress
						// dialog; any other button leaves the export running.
						if (button == 1) {
							mExportProgram.cancelExport();
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
								mProgressDialog = null;
							}
						}

						return true;
					}
				}, "退出导出", "是否退出导出", "退出", "不退出");
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		// DoubleClickManager decides whether this click is handled at all. The permission check
		// comes before every branch, so no action runs without SD card access.
		if (DoubleClickManager.getInstance().checkClick(v.getId())) {
			if(!PermissionCheckUtils.checkSdcardPermission()){
				PermissionCheckUtils.showNoSdcardPermissionDialog(this,false);
			}else if (v.getId() == R.id.iv_back) {
				onBackPressed();
			} else if (v.getId() == R.id.txt_save) {
				// 保存草稿
				if(mRecordOutput.getRecordType()==1){
					AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_draftclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
				}else if(mRecordOutput.getRecordType()==2){
					AnalyticsManager.getInstance().sendBtnClick("playhead_page", "playhead_draftclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
				}
				// Writes the current thumbnail as a fresh JPEG before saving, so the draft points
				// to a file on disk.
				ToastUtil.showToast(R.string.face_save_dub);
				if (mCurBitmap != null) {
					mRecordOutput.setCover(saveBitmap(mCurBitmap));
				}
				mRecordOutput.setCreateTime(System.currentTimeMillis());
				String desc = mEtDesc.getText().toString();
				// Only non-empty text overwrites the description here; the text watcher has
				// already stored every edit, including an empty field.
				if (!TextUtils.isEmpty(desc)) {
					mRecordOutput.setDesc(desc);
				}
				// The dialect is taken from the TextView, so the default chosen in initView is
				// saved even if the user never opened the picker.
				mRecordOutput.setDialect(complete_text_dialect.getText().toString());
				// 保存数据库
				{
					// saveOrUpdate writes this record to the database; the "isSave" extra then
					// tells the caller that a draft was stored.
					RecordOutputDao dao = new RecordOutputDao(
							getApplicationContext());
					dao.saveOrUpdate(mRecordOutput);
				}

				Log.e("DD", "bitmap path=" + mRecordOutput.getCover());

				Intent data = new Intent();
				data.putExtra("isSave", true);
				setResult(RESULT_OK, data);
				finish();
			} else if (v.getId() == R.id.txt_choose_cover) {
				// 更改封面
				if(mRecordOutput.getRecordType()==1){
					AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_changecoverclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
				}else if(mRecordOutput.getRecordType()==2){
					AnalyticsManager.getInstance().sendBtnClick("playhead_page", "playhead_changecoverclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
				}
				// The picker's result comes back in onActivityResult under request code 111.
				YkVideoCoreChangeCoverActivity.launch(this, mRecordOutput, 111);
			} else if (v.getId() == R.id.btn_preview) {
				// 预览
				if(mRecordOutput.getRecordType()==1){
					AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_previewworkclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
				}else if(mRecordOutput.getRecordType()==2){
					AnalyticsManager.getInstance().sendBtnClick("playhead_page", "playhead_previewheadshowclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
				}
				
				// Opening the preview also marks the guide as viewed and hides the hint at once,
				// not waiting for onDestroy.
				PreviewRecordActivity.launch(this, mRecordOutput);
				PreferenceManager.viewFacePreviewGuide();
				mIvHintPreview.setVisibility(View.GONE);
			} else if (v.getId() == R.id.fl_upload) {
				if(mRecordOutput.getRecordType()==1){
					AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_uploadbuttonclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
				}else if(mRecordOutput.getRecordType()==2){
					AnalyticsManager.getInstance().sendBtnClick("playhead_page", "playhead_uploadbuttonclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
				}
				
				// Disables upload and back while exporting; only the failure branches of the
				// export callback enable them again. Users who are not logged in are sent to the
				// login screen instead.
				if (LoginManager.getInstance().isLogin()) {
					mBtnUpload.setClickable(false);
					mBtnBack.setClickable(false);
					mRecordOutput.setDialect(complete_text_dialect.getText().toString());
					export();
				} else {
					LoginRegisterActivity.launch(this, 1);
				}

			} else if (v.getId() == R.id.rl_sync) {
				SyncSelectedDialog dialog = new SyncSelectedDialog(this);
				// The dialog reports the new flag. Analytics events are sent only for the
				// destinations whose state differs between the old and the new flag.
				dialog.setOnFlagChangeListener(new SyncSelectedDialog.OnFlagChangeListener() {

					@Override
					public void onFlagChange(int flag) {
						if(mRecordOutput.getRecordType()==1){
							if(RecordOutput.isSyncLocal(mSyncFlag)!=RecordOutput.isSyncLocal(flag)){
								AnalyticsManager.getInstance().sendBtnClick("dub_page", RecordOutput.isSyncLocal(mSyncFlag)?"dubpage_sendtoyoukuclick":"dubpage_cancelsavetophoneclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
							}
							if(RecordOutput.isSyncYouku(mSyncFlag)!=RecordOutput.isSyncYouku(flag)){
								AnalyticsManager.getInstance().sendBtnClick("dub_page", RecordOutput.isSyncYouku(mSyncFlag)?"dubpage_sendtoyoukuclick":"dubpage_cancelsendtoYKclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
							}
							if(RecordOutput.isSyncYkFan(mSyncFlag)!=RecordOutput.isSyncYkFan(flag)){
								AnalyticsManager.getInstance().sendBtnClick("dub_page", RecordOutput.isSyncYkFan(mSyncFlag)?"dubpage_tofanquanclick":"dubpage_cancelfanquanclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
							}
							
						}else if(mRecordOutput.getRecordType()==2){
							
							if(RecordOutput.isSyncLocal(mSyncFlag)!=RecordOutput.isSyncLocal(flag)){
								AnalyticsManager.getInstance().sendBtnClick("playhead_page", RecordOutput.isSyncLocal(mSyncFlag)?"playhead_savetoPhoneclick":"playhead_cancelsavetophoneclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
							}
							if(RecordOutput.isSyncYouku(mSyncFlag)!=RecordOutput.isSyncYouku(flag)){
								AnalyticsManager.getInstance().sendBtnClick("playhead_page", RecordOutput.isSyncYouku(mSyncFlag)?"playhead_sendtoyoukuclick":"playhead_cancelsendtoYKclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
							}
							if(RecordOutput.isSyncYkFan(mSyncFlag)!=RecordOutput.isSyncYkFan(flag)){
								AnalyticsManager.getInstance().sendBtnClick("playhead_page", RecordOutput.isSyncYkFan(mSyncFlag)?"playhead_tofanquanclick":"playhead_cancelsendfanquanclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
							}
							
						}
						// The new flag is copied into mRecordOutput so that drafts and
						// onBackPressed carry it, and refreshSyncView redraws the indicators.
						mSyncFlag = flag;
						mRecordOutput.setSyncFlag(mSyncFlag);
						refreshSyncView();

					}
				});
				dialog.setSelectFlag(mSyncFlag);
				dialog.show();
			}else if(R.id.compelte_item_dialect_container==v.getId()){
				// Built on first use and reused, so the grid keeps its selection between openings.
				if(dialectDialog==null){
					dialectDialog = createBottomDynamicGridDialog();
				}
				dialectDialog.show();
				
				if(mRecordOutput.getRecordType()==1){
					AnalyticsManager.getInstance().sendBtnClick("dub_page", "dubpage_dialectclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
				}else if(mRecordOutput.getRecordType()==2){
					AnalyticsManager.getInstance().sendBtnClick("playhead_page", "playhead_dialectclick", "metarialId", mRecordOutput.getMaterial().getId()+"");
				}
				
			}else {
				// Of the injected click targets, only the subtitle row is left for this branch;
				// its dialog is built on first use.
				if(mSubtitleUploadDialog==null){
					mSubtitleUploadDialog = createSubtitleUploadDialog();
				}
				mSubtitleUploadDialog.show();
			}
		}
	}

	/**
	 * Destinations chosen for the export, tested with RecordOutput.isSyncLocal, isSyncYouku and
	 * isSyncYkFan; 0 means none was chosen.
	 */
	private int mSyncFlag;

	@Override
	public void onMenuClick(View view) {

	}

	/**
	 * Each destination's icon depends only on its own test. The "none" label appears only when the
	 * flag is exactly 0.
	 */
	private void refreshSyncView() {
		if (RecordOutput.isSyncLocal(mSyncFlag)) {
			mIvSyncLocal.setVisibility(View.VISIBLE);
		} else {
			mIvSyncLocal.setVisibility(View.GONE);
		}

		if (RecordOutput.isSyncYouku(mSyncFlag)) {
			mIvSyncYouku.setVisibility(View.VISIBLE);
		} else {
			mIvSyncYouku.setVisibility(View.GONE);
		}
		
		if (RecordOutput.isSyncYkFan(mSyncFlag)) {
			mIvSyncYKFan.setVisibility(View.VISIBLE);
		} else {
			mIvSyncYKFan.setVisibility(View.GONE);
		}
		

		if (mSyncFlag == 0) {
			mViewSyncNone.setVisibility(View.VISIBLE);
		} else {
			mViewSyncNone.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both editor programs are released here, including an export program left over after a
		// successful upload.
		if(mCoverProgram!=null){
			mCoverProgram.release();
		}
		if(mExportProgram!=null){
			mExportProgram.release();
		}
		// Leaving a type 2 screen marks the preview guide as seen even if preview was never
		// opened.
		if (mIsFaceEnter) {
			PreferenceManager.viewFacePreviewGuide();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111 && resultCode == RESULT_OK) {
			// The picker returns seconds as a double; it is stored as whole milliseconds (2.5
			// becomes 2500), while CoverTask gets the exact value.
			double time = data.getDoubleExtra("time", 0);
			mRecordOutput.setSelectCoverPosition((int) (1000 * time));
			new CoverTask(time).execute();
		}

	}

	/**
	 * Runs only after a successful export. It queues the upload with the manager and leaves
	 * without waiting for it to finish.
	 */
	private void upload() {
		IUploadManager manager = UploadManager.getInstance();
		UploadInfo info = new UploadInfo();
		info.setDuration(mRecordOutput.getDuration());
		info.setTitle(mMaterial.getTitle());
		info.setChannel(mMaterial.category);
		info.setDialect(mRecordOutput.getDialect());
		info.setCreateTime(System.currentTimeMillis());
		// Falls back to the material's cover when no local cover was written, and to the material
		// title when the description is empty.
		if (!TextUtils.isEmpty(mRecordOutput.getCover())) {
			info.setCover(mRecordOutput.getCover());
		} else {
			info.setCover(mMaterial.cover);
		}
		if (TextUtils.isEmpty(mEtDesc.getText().toString())) {
			info.setDesc(mMaterial.getTitle());
		} else {
			info.setDesc(mEtDesc.getText().toString());
		}
		info.setFilePath(mRecordOutput.getOutputPath());
		info.setMid(mMaterial.getId() + "");

		info.setRid(mMaterial.rid);
		info.setRoles(mRecordOutput.getRoleStr());
		info.setSeries(mMaterial.seriesTitle);
		// File.length() returns 0 when the exported file does not exist.
		info.setSize(new File(mRecordOutput.getOutputPath()).length());
		info.setType(mRecordOutput.getRecordType());
		info.setUserId(LoginManager.getInstance().getUserId());
		info.setFlagSync(mSyncFlag);

		info.setUploadSubtitle(mRecordOutput.isUploadSubtitle());
		// Subtitle, lyric list and lyric path are attached only when the recording has a subtitle;
		// the upload flag is always passed.
		if(mRecordOutput.getSubtitle()!=null){
			info.setSubtitle(mRecordOutput.getSubtitle());
			info.setLyricList(mRecordOutput.getLyricList());
			info.setLyricPath(mRecordOutput.getmLyricPath());
		}
		
		IUploadManager.UploadTask task = new IUploadManager.UploadTask(info);
		manager.upload(task);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		ToastUtil.showToast(R.string.dub_hint_export_to_upload);
		// The record is deleted through RecordOutputUtils once the task has been handed over;
		// RESULT_OK without extras tells the caller that the upload was queued.
		RecordOutputUtils.delete(mRecordOutput);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Writes the bitmap as a JPEG at quality 80 under EXPORT_PATH/img/ and returns its path, or
	 * null when the bitmap is null or no file exists afterwards.
	 */
	private String saveBitmap(Bitmap bm) {
		if (bm == null) {
			Log.e("DD", "bitmap is null");
			return null;
		}

		File f = new File(EXPORT_PATH + "/img/" + System.currentTimeMillis()
				+ ".jpg");
		// The name is the current time in milliseconds, so a file with that name can exist only if
		// two saves happen in the same millisecond; that file is replaced.
		if (f.exists()) {
			f.delete();
		}

		File parent = f.getParentFile();
		if (!parent.exists() || !parent.isDirectory()) {
			f.getParentFile().mkdirs();
		}

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
			fOut.flush();
			Log.e("DD", "saveBitmap=" + f.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		// Write errors are only logged, so the path is returned whenever the file exists after the
		// attempt.
		if (f.exists()) {
			return f.toString();
		} else {
			return null;
		}

	}

	/**
	 * Copies the export on a separate thread so the UI is not blocked; failures are only logged
	 * and do not stop the upload.
	 */
	private void saveToMedia(final String srcPath, final String fileName) {
		// 保存到 DCIM 目录下
		new Thread("write to dcim") {
			public void run() {
				try {
					FileUtils.copyToSdCard(CompleteFaceRecordActivity.this,
							srcPath, fileName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Returns false for every message, so nothing is handled here.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	/**
	 * 方言选择框
	 * @return
	 */
	private Dialog createBottomDynamicGridDialog(){
		View content = LayoutInflater.from(context).inflate(R.layout.complete_dialect_dialog_layout,null);
		// The grid's starting selection comes from the dialect currently shown; when that text is
		// not in the list, initIndex is -1.
		final String dialect = complete_text_dialect.getText().toString();
		final int initIndex = getDialectIndex(dialect);

		final DynamicGridLayout complete_dialect_dynamic_grid = (DynamicGridLayout)content.findViewById(R.id.complete_dialect_dynamic_grid);
		
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.record_complete_dialect_item,R.id.dialect_item_textview,YoukuApplication.getInstance().getDialectList());
		complete_dialect_dynamic_grid.setAdapter(arrayAdapter);
		complete_dialect_dynamic_grid.setSelectedIndex(initIndex);
		// previousView tracks the highlighted item. Tapping the item that is already highlighted
		// does nothing, and the dialog stays open.
		complete_dialect_dynamic_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			View previousView;
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(view!=previousView){
					view.setSelected(true);
					String d = YoukuApplication.getInstance().getDialectList().get(position);					
					complete_text_dialect.setText(d);
					// Stores the chosen dialect right away, so it is kept even if the dialog is
					// closed another way.
					mRecordOutput.setDialect(d);
					// On the first pick, the item that was preselected from initIndex is looked
					// up, so its highlight can be cleared.
					if (previousView == null) {
						previousView = complete_dialect_dynamic_grid.getItemView(initIndex);
					}
					if (previousView != null) {
						previousView.setSelected(false);
						previousView.requestLayout();
					}
					previousView = view;
					
					// Closes the dialog 100 ms later, so the new highlight is visible briefly
					// before it closes.
					ThreadManager.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(dialectDialog != null) {
								dialectDialog.dismiss();
								
							}
							
						}
					}, 100);
				}
			}
		});
		
		content.findViewById(R.id.complete_dialect_dialog_image_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialectDialog.dismiss();
			}
		});
		return DialogFacotry.createBottomDialog(context, content);
	}
	
	/**
	 * 获取方言在列表的索引
	 * @param dialect
	 * @return
	 */
	private int getDialectIndex(String dialect){
		// Linear search that returns the first index whose entry equals the dialect, or -1 when
		// the list is empty or nothing matches.
		List<String> dialectList = YoukuApplication.getInstance().getDialectList();
		if(!StringUtil.isNull(dialectList)){
			for (int i = 0; i < dialectList.size(); i++) {
				String d = dialectList.get(i); 
				if(StringUtil.equals(d, dialect)){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
     * 字幕上传与不上传的选择框
     * @return
     */
    private Dialog createSubtitleUploadDialog() {
        
        // 初始化界面
        View view = View.inflate(this, R.layout.dialog_complete_subtitle_upload, null);
        view.findViewById(R.id.iv_close).setOnClickListener(mSubtitleUploadClickListener);
        view.findViewById(R.id.iv_confirm).setOnClickListener(mSubtitleUploadClickListener);
        
        // Assigns the row fields that mSubtitleUploadClickListener relies on; that listener fails
        // if it runs before this method.
        mSubtitleUpload = view.findViewById(R.id.rl_upload);
        mSubtitleUpload.setOnClickListener(mSubtitleUploadClickListener);
        mSubtitleNotUpload =  view.findViewById(R.id.rl_not_upload);
        mSubtitleNotUpload.setOnClickListener(mSubtitleUploadClickListener);
        
        // The dialog opens with the stored choice preselected; later openings reuse it, and close
        // resets it.
        if(mRecordOutput.isUploadSubtitle()){
        	mSubtitleUpload.setSelected(true);
        	mSubtitleNotUpload.setSelected(false);
        }else{
        	mSubtitleUpload.setSelected(false);
        	mSubtitleNotUpload.setSelected(true);
        }
        
        Dialog dialog = DialogFacotry.createBottomDialog(context,view);
        return dialog;
    }
    
    /**
	 * 系统返回键操作
	 */
	@Override
	public void onBackPressed() {
		// Sends the edited record back under "data" with RESULT_CANCELED, so the caller gets the
		// description, dialect and sync changes even though nothing was saved.
		Intent data = new Intent();
		data.putExtra("data", mRecordOutput);
		setResult(RESULT_CANCELED, data);
		super.onBackPressed();
	}
}
