/*
 * Previews a recorded video: it reads a RecordOutput from the launch intent, loads the material
 * properties and lyric lines, and builds a CorePlayer program from the base video, optional
 * background music, one masked face clip per recorded segment and one subtitle clip per lyric
 * line. Playback needs two events, the first window focus and the player's prepared callback;
 * whichever arrives second calls play. The activity finishes when the video completes or when it
 * is paused, and onDestroy releases the player.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.record.RecordConstants;
import com.youku.app.wanju.record.bean.FaceRecordRole;
import com.youku.app.wanju.record.bean.RecordData;
import com.youku.app.wanju.record.bean.RecordFilePropery;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.record.cache.LyricListCache;
import com.youku.app.wanju.record.lyric.LyricBean;
import com.youku.app.wanju.record.lyric.LyricParse;
import com.youku.app.wanju.record.player.CorePlayer;
import com.youku.app.wanju.record.player.IPlayer;
import com.youku.app.wanju.record.utils.MaterialFaceParseUtils;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.ykvideoeditor.YKVideoEditorClip;
import com.youku.ykvideoeditor.YKVideoEditorProgram;
import com.youku.ykvideoeditor.YKVideoEditorSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.annotation.view.ViewInjector;

/** 预览录制视频 **/
public class PreviewRecordActivity extends BaseToolsActivity{
	
    @ViewInject(id = R.id.surface)
	private YKVideoEditorSurfaceView mSurfaceView;
	private RecordOutput mRecordOutput;
	private RecordFilePropery mPropery;
	private CorePlayer mPlayer;
	@ViewInject(id = R.id.iv_video_bg)
	private ImageView mIvVideoBg;
	private List<LyricBean> mLyricList;
	/**
	 * True until the first focus change; the prepared callback reads it to tell whether focus has
	 * already arrived.
	 */
	private boolean mIsFirst = true;
	/**
	 * Set on the UI thread once the player reports it is prepared, so the first focus change knows
	 * whether it may start playback.
	 */
	private boolean mIsPrepared = false;
	
	/**
	 * Takes the output to preview as the "output" extra; initIntent reads it back under the same
	 * key.
	 */
	public static void launch(Context context, RecordOutput recordOutput) {
		Intent intent = new Intent(context, PreviewRecordActivity.class);
		intent.putExtra("output", recordOutput);
		if (!(context instanceof Activity)) {// 如果Context不是一个Activity，则设置此Activity为新任务栈
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the screen awake for the whole preview, since nothing else touches the screen
		// during playback.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_record);
		ViewInjector.initInjectedView(this);	

		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.dimAmount = 0.8f;
		mWindow.setAttributes(lp);
		
		initIntent();
		initPlayer();
	}

	@Override
	public void onMenuClick(View v) {
	}

	/**
	 * Prefers the cached lyric list and parses the material's lyric file only when the cache
	 * returns null.
	 */
	private void initIntent() {
		mRecordOutput = (RecordOutput) getIntent().getSerializableExtra("output");
		mPropery = MaterialFaceParseUtils.parseFileFolder(mRecordOutput.getProperyPath());
		mLyricList = LyricListCache.getInstance().getLyricList();
		if (mLyricList == null) {
			mLyricList = LyricParse.parseFile(mPropery.getLyric());
		}
	}
	
	private void initPlayer(){
		mSurfaceView.setZOrderOnTop(true);
		mPlayer = new CorePlayer();
		mPlayer.init(mSurfaceView, mRecordOutput.getVideoPath());
		// Durations arrive in milliseconds and the editor takes seconds, so 15000 becomes 15.0.
		mPlayer.getVideoClip().setDuration(mRecordOutput.getRecordDuration() / 1000.0f);
		if(!TextUtils.isEmpty(mRecordOutput.getBgmPath())){
			mPlayer.addVideoBgm(mRecordOutput.getBgmPath());
		}
		YKVideoEditorProgram mProgram = mPlayer.getProgram();
		ArrayList<RecordData> datas = mRecordOutput.getRecordDataList();
		if(datas != null && !datas.isEmpty())		
			for (RecordData data : datas) {
				 // Each recorded segment becomes an overlay clip that uses the shared mask file,
				 // the first role's overlay image and its face location data.
				 YKVideoEditorClip clipElement = new YKVideoEditorClip(data.getFilePath(),
				            66561);

				 if (clipElement != null) {
					 	FaceRecordRole role = (FaceRecordRole) mPropery.getRoleOne();
				        String maskPath = RecordConstants.MASK_PATH;
				        File maskFile = new File(maskPath);
				        // Without the mask file the activity shows an error and returns at once,
				        // so the subtitles, listeners and prepare call are never set up.
				        if (!maskFile.exists()) {
				            ToastUtil.showError("系统出错，请重试");
				            finish();
				            return;
				        }
				        clipElement.setClipPropertyWithName("Element-Mask", maskPath);
				        clipElement.setClipPropertyWithName(
				                "Element-Overlay",role.getMaskPath());
				        clipElement.setClipPropertyWithName(
				                "Element-Matrix-Data",role.getFaceLocation());
				        
				        // Places the segment on the timeline by its own start and length, for
				        // example a start of 3200 ms and a duration of 1800 ms give 3.2 s and 1.8
				        // s.
				        clipElement.setPosition(data.getStartPosition() / 1000.0f);
					    clipElement.setDuration(data.getDuration() / 1000.0f);					    
						mProgram.addClip(clipElement);
					}
			}
		/** 加字幕**/
		if(mLyricList != null && !mLyricList.isEmpty()){
			Log.e("DD", "add lyric");
			Paint mSubTitlePaint = new Paint();
			 mSubTitlePaint.setAntiAlias(true);
			 mSubTitlePaint.setColor(Color.WHITE);
		     WindowManager wm = (WindowManager) YoukuApplication.getInstance().getApplicationContext().getSystemService(
		                Context.WINDOW_SERVICE);
		     final int width = wm.getDefaultDisplay().getWidth();
		     // Integer division scales the text to the screen width, so a 1080-pixel-wide screen
		     // gives a size of 45.
		     mSubTitlePaint.setTextSize(width / 24);
		     Typeface t = Typeface.DEFAULT;    
		     mSubTitlePaint.setTypeface(t); 
			for (LyricBean lric : mLyricList) {
				YKVideoEditorClip ccc = new YKVideoEditorClip(lric.getInfo(), 66049);
				ccc.setPosition(lric.getStartTime() / 1000.0F);
				// The clip length is the gap between the line's end and start, so a line from 2000
				// to 5500 ms shows for 3.5 s.
				ccc.setDuration((lric.getEndTime() - lric.getStartTime()) / 1000.0F);
				ccc.setClipPropertyWithName("Subtitle-Attributes", mSubTitlePaint);
				mProgram.addClip(ccc);
			}
		}	  
		mPlayer.setOnVideoCompleteListener(new IPlayer.OnVideoCompleteListener() {
			
			@Override
			public void onVideoComplete() {
				finish();
			}
		});
		mPlayer.setOnVideoPreparedListener(new IPlayer.OnVideoPreparedListener() {
			
			@Override
			public void onVideoPrepared() {
				// The callback may run off the UI thread, so the view and flag changes are posted
				// to it.
				PreviewRecordActivity.this.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						mIvVideoBg.setVisibility(View.GONE);
						mIsPrepared = true;
						// Starts playback only if focus has already come and gone through its
						// first change; otherwise onWindowFocusChanged starts it.
						if(!mIsFirst && !mPlayer.isPlaying())
							play();
					}
				});
			}
		});
		mPlayer.prepared();
	}


	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Handles only the first focus change, and plays there only if the player is already
		// prepared.
		if(mIsFirst){
			mIsFirst = false;
			Log.e("DD", "==============width="+mSurfaceView.getMeasuredWidth() +",height="+mSurfaceView.getMeasuredHeight());
			if(mIsPrepared)
				play();
		}
	}
	
	private void play(){
		if(mPlayer != null)
			mPlayer.play(IPlayer.PLAY_TYPE.TYPE_VIDEO);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends the preview instead of pausing it, and onDestroy then releases
		// the player.
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against the player not having been created.
		if(mPlayer != null)
			mPlayer.destroy();
	}
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
