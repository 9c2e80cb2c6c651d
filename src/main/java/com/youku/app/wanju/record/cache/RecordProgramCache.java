/*
 * Singleton that turns a recording's output into an editor program. init builds a fresh program
 * holding a muted video clip and a background-music clip, and getProgram returns it afterwards, or
 * null before the first init.
 */
package com.youku.app.wanju.record.cache;

import android.app.Activity;

import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.ykvideoeditor.YKVideoEditorClip;
import com.youku.ykvideoeditor.YKVideoEditorProgram;
import com.youku.ykvideoeditor.YKVideoEditorProgramManager;

public class RecordProgramCache {
	
	/**
	 * volatile works with the double-checked lock in getInstance, so other threads see a fully
	 * constructed instance.
	 */
	private static volatile RecordProgramCache sInstance = null;
	
	private Activity mCreateActivity;
	
	private YKVideoEditorProgram mProgram;
	
	private int mStatus = 1024;
	
	private RecordProgramCache(){
	}
	
	public static RecordProgramCache getInstance(){
		if(sInstance == null){
			synchronized (RecordProgramCache.class) {
				if(sInstance == null){
					sInstance = new RecordProgramCache();
				}
			}
		}
		return sInstance;
	}
	
	public void init(RecordOutput output) {
		// Each call replaces any earlier program reference with a newly created one.
		mProgram = YKVideoEditorProgramManager.defaultProgramManager().createProgram();
		YKVideoEditorClip videoClip = new YKVideoEditorClip(output.getVideoPath(), 65793);
		mProgram.addClip(videoClip);
		videoClip.setMuted(true);
		YKVideoEditorClip bgmClip = new YKVideoEditorClip(output.getBgmPath(), 131585);
		mProgram.addClip(bgmClip);
	}
	
	public void setInitActivity(Activity activity){
		mCreateActivity = activity;
	}
	
	public YKVideoEditorProgram getProgram(){
		return mProgram;
	}
	

}
