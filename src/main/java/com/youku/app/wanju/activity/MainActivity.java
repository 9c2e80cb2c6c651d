/*
 * Builds a video-editing program at startup from a video track, a background-music track and a
 * dubbing track, wraps it in a player drawn by a surface view, and drives playback from buttons
 * and a seek bar. onCreate gets a program from the default manager and fills it through
 * loadListener before constructing the player, then wires the layout. The seek bar maps progress
 * 0–100 onto seconds of program duration, and a handler runnable refreshes the current-time label
 * roughly once a second. play1 and play2 both rewind to zero, then after one second switch which
 * tracks are enabled or muted and start playback, so the same program is heard either dubbed or
 * with its original audio. export builds a separate program and writes it to a timestamped file,
 * reporting through its own delegate.
 */
package com.youku.app.wanju.activity;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.youku.app.wanju.R;
import com.youku.app.wanju.record.bean.RecordData;
import com.youku.ykvideoeditor.YKVideoEditorClip;
import com.youku.ykvideoeditor.YKVideoEditorNativeLib;
import com.youku.ykvideoeditor.YKVideoEditorPlayer;
import com.youku.ykvideoeditor.YKVideoEditorProgram;
import com.youku.ykvideoeditor.YKVideoEditorProgramManager;
import com.youku.ykvideoeditor.YKVideoEditorSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	
    /**
     * Created in onCreate once the program already holds its clips; the button handlers, the seek
     * listener and the refresh runnable all call it after that point.
     */
    private YKVideoEditorPlayer player = null;
    private static final String filepath = Environment.getExternalStorageDirectory()
            .getAbsolutePath().toString() + "/DCIM/Camera/VID_20160227_140554.mp4";
    private static final String filepath2 = Environment.getExternalStorageDirectory()
            .getAbsolutePath().toString() + "/Movies/Starry_Night.mp4";
    /**
     * Only logged at startup; export() writes to its own timestamped path instead.
     */
    private String path = Environment.getExternalStorageDirectory().getAbsolutePath().toString() + "/Export.mp4";
    /**
     * Gates both the label updates while dragging and the seek issued when the drag ends.
     */
    private boolean isSeekEnabled = true;
    
    private SeekBar seekBar;
    private Button playBtn,exportBtn,seekBtn;
    private TextView myTextView;
    /**
     * Seconds derived from the latest seek-bar progress; written on every progress change and
     * consumed when the drag is released.
     */
    private double seekTime;
    
    private TextView mCurrentTimeTV, mTotalTimeTV;
    private final Handler mHandler = new Handler();
    /**
     * True while the user holds the thumb; setProgress then leaves the time label alone so
     * playback ticks don't overwrite the dragged value.
     */
    private boolean mDragging = false;

    /**
     * videoClip, bgmClip and dubClip are filled by loadListener and are the tracks play1 and play2
     * toggle; the others are used by the alternative setup methods.
     */
    private YKVideoEditorClip clip1, clip2, clip3, clip4, clip5, clipbgm,bgmClip,dubClip;
    YKVideoEditorClip bgmClip1;
    private YKVideoEditorClip clipImage ;
    private YKVideoEditorClip videoClip;

    private YKVideoEditorProgram.YKVideoEditorProgramDelegate delegate;

    /**
     * Ends with a separator so file names can be appended directly.
     */
    private String root_path = Environment.getExternalStorageDirectory().toString() + "/";
    String video1 = "c63944951f9687bae536fe46eaceb353.mp4";
    String video2 = "c7be8898964d37afd98fcdd8cb30b209.mp4";
    String bmg = "1.mp3";

    private  YKVideoEditorSurfaceView mVideoSurfaceView = null;
    private boolean usingGLSurfaceView = true;


    /**
     * Clips are read from, and exports written to, external storage.
     */
    static final String[] PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};

    boolean isX = false;
    boolean iss = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on for the whole activity so it doesn't sleep during playback.
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
                LayoutParams.FLAG_KEEP_SCREEN_ON);

        file = this.getCacheDir();

        // From API 23 storage access must be granted at runtime; the call returns before the user
        // answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSIONS, 0);
        }
        Log.e("DD", "version ======================" +  YKVideoEditorNativeLib.NativeVersion()  );
        manager = YKVideoEditorProgramManager.defaultProgramManager();
        program = manager.createProgram();
        Log.i("path", path);
        Log.i("Program Info.Duration", String.format("%f", program.duration()));
        Log.i("Program Info.ClipsCount", String.format("%d", program.allClips().size()));

        // Must run before the player is built so the player wraps a program that already has its
        // three tracks.
        loadListener();
        
        player = new YKVideoEditorPlayer(program);
        // The player delegate moves the seek bar during playback; the program delegate only logs
        // export events.
        player.setDelegate(new PlayerDelegeate());
        program.setDelegate(new ProgramDelegate());
        Log.i("Player", "create player");
        
        // Now Add Control View
        setContentView(R.layout.activity_main);
        playBtn = (Button)findViewById(R.id.play);
        exportBtn = (Button)findViewById(R.id.export);
        seekBtn = (Button)findViewById(R.id.seek);

        SeekBar.OnSeekBarChangeListener mSeekBarListener =  new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Example: progress 50 with a 120 s program gives 50 * 120 / 100 = 60.0 s, shown
				// as 01:00. Programmatic setProgress calls from the player delegate also land
				// here.
				seekTime = (double) progress * program.duration() / 100.0;
				if (isSeekEnabled) {
					myTextView.setText("当前值 为: " + progress + " " + ", seekTime is " + seekTime);
					mCurrentTimeTV.setText(stringForTime(seekTime));
				} 
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				mDragging = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				// The seek is issued only on release, so a drag produces one seek rather than one
				// per progress step.
				mDragging = false;
				Log.e("DD","onseek,enable="+isSeekEnabled);
				if (null != player && isSeekEnabled) {
					player.seek(seekTime);
				}
			}
        } ;
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(mSeekBarListener);
        int prog = 0;
		seekBar.setProgress(prog);
		// Max of 100 matches the division by 100.0 in the listener and the scaling by 100 in the
		// player delegate.
		seekBar.setMax(100);
		
		myTextView = (TextView)findViewById(R.id.myTextView);
		myTextView.setText("当前值 为: " + prog);

        mCurrentTimeTV = (TextView)findViewById(R.id.currenttime);
        mTotalTimeTV = (TextView)findViewById(R.id.totalTime);

        mCurrentTimeTV.setText(stringForTime(0));
        // Reads the duration after loadListener has added the clips.
        mTotalTimeTV.setText(stringForTime(program.duration()));

        // Starts the refresh loop; onDestroy removes it.
        mHandler.post(mProgress);

        mVideoSurfaceView = (YKVideoEditorSurfaceView)findViewById(R.id.ykvideoeditorsurfaceview);
        // Binds the rendering surface to the player so playback has somewhere to draw.
        mVideoSurfaceView.init(player);

        playBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (player != null) {
				}
                // Plays the dubbed mix: video muted, background music and dubbing enabled.
                play1();
				
			}
        });
        
        exportBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                // Despite the button's id, this replays the program with the original video audio
                // only; it does not export.
                play2();

			}
        });

        seekBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Despite the button's id, this pauses playback.
                player.pause();
            }
        });
        
        if (player != null) {
            Log.i("Player", "before play");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the refresh runnable so it doesn't keep posting itself once the activity is gone.
        mHandler.removeCallbacks(mProgress);
        super.onDestroy();
    }
    
    /**
     * Fractions are truncated, and hours appear only when non-zero. Example: 3725.9 → 3725 → 1 h,
     * 62 % 60 = 2 min, 5 s → "1:02:05"; 75 → "01:15".
     */
    protected String stringForTime(double timeInSecond) {
        int totalSeconds = (int)timeInSecond;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : String.format("%02d:%02d", minutes, seconds).toString();
    }

    // Refreshes the current-time label, rescheduled at the next whole second of playback
    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            // pos is in milliseconds, so the delay lands the next run on the next whole second of
            // playback: pos 2300 → 1000 − 300 = 700 ms. While dragging pos is 0, giving a plain
            // 1000 ms wait.
            int pos = setProgress();
            mHandler.postDelayed(mProgress, 1000 - (pos % 1000));
        }
    };

    private int setProgress() {
        if (mDragging) {
            return 0;
        }

        // Playback position can reach or pass the duration at the end, so the label is clamped to
        // the duration.
        double position = this.player.getCurrentTime();
        double duration = this.program.duration();
        if (position < duration) {
            mCurrentTimeTV.setText(stringForTime(position));
        } else {
            mCurrentTimeTV.setText(stringForTime(duration));
        }

        // Converts seconds to milliseconds for the scheduling arithmetic in mProgress.
        return (int) (position * 1000);
    }
    
    /**
     * Copies top-level assets to the root of external storage under the same names. Only names
     * containing .mp3, .mp4, .jpg or .m4a are copied, and a name that merely contains one of these
     * also matches. Each file fails on its own: the error is logged and the loop moves on, and
     * both streams are closed in finally.
     */
    private void copyAssets() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            // On failure files stays null and nothing is copied.
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        if (files != null) for (String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            try {
                if (filename.contains(".mp3") || filename.contains(".mp4") || filename.contains(".jpg") || filename.contains(".m4a")) {
                    Log.i("Asset", "filaname: " + filename);
                    in = assetManager.open(filename);
                    File outFile = new File(Environment.getExternalStorageDirectory().toString(), filename);
                    out = new FileOutputStream(outFile);
                    copyFile(in, out);
                }
            } catch(IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // NOOP
                    }
                }
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1; closing the streams is left to the caller.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
    
    /**
     * Lays four clips end to end: each clip's position is the previous clip's position plus its
     * duration. For example, if clipImage starts at 0 and lasts 3, clip1 starts at 3. The two
     * video clips are muted, so only sound from other tracks would play.
     */
    private void test() {
        clipImage = new YKVideoEditorClip(getAssets(),root_path + "test/915676199176068439.jpg",65794);
        if (clipImage != null) {
            program.addClip(clipImage);
        }
        clip1 = new YKVideoEditorClip(getAssets(),root_path + "test/A4D2CA5B70F231B4CE55EB0E10738F7A.png",65794);
        if (clip1 != null) {
            program.addClip(clip1);
        }
        if (clipImage != null && clip1 != null) {
            double nextPos = clipImage.position() + clipImage.duration();
            clip1.setPosition(nextPos);
        }

        clip2 = new YKVideoEditorClip(getAssets(),root_path + "test/c7be8898964d37afd98fcdd8cb30b209.mp4",65793);
        if (clip2 != null) {
            program.addClip(clip2);
        }
        clip2.setMuted(true);
        if (clip1 != null && clip2 != null) {
            double nextPos = clip1.position() + clip1.duration();
            clip2.setPosition(nextPos);
        }
        
        clip3 = new YKVideoEditorClip(getAssets(),root_path + "test/c63944951f9687bae536fe46eaceb353.mp4",65793);
        if (clip3 != null) {
            program.addClip(clip3);
        }
        clip3.setMuted(true);
        if (clip2 != null && clip3 != null) {
            double nextPos = clip2.position() + clip2.duration();
            clip3.setPosition(nextPos);
        }

        clip4 = new YKVideoEditorClip(getAssets(),root_path + "test/FE2357F9F369A9F602EF585B777B457E.png",65794);
        if (clip4 != null) {
            program.addClip(clip4);
        }

        if (clip3 != null && clip4 != null) {
            double nextPos = clip3.position() + clip3.duration();
            clip4.setPosition(nextPos);
        }
    }

    private void localTest() {
        if (program != null) {

            // Type 65793 is what checkType reports as "video".
            clip1 = new YKVideoEditorClip(Environment.getExternalStorageDirectory() + "/test/dingdang/视频/叮当03-去字幕.mp4",65793);
            if (clip1 != null) {
                program.addClip(clip1);
            }
        }
    }

    /**
     * Expects clip1 to be set already, as localTest does; muting it leaves the added background
     * track (type "bgm" per checkType) as the only audio.
     */
    private void addBgm() {
        clip1.setMuted(true);
        clipbgm = new YKVideoEditorClip(Environment.getExternalStorageDirectory() + "/test/dingdang/角色一/叮当03-角色一背景音.mp3",131585);
        if (clipbgm != null) {
            program.addClip(clipbgm);
        }
    }
    
    /**
     * Assembles a dubbing show: the main video is muted and colour-mapped through a lookup image,
     * the background track is added at volume 0, and two voice clips follow. The second voice is
     * positioned at the first one's duration so they play back to back.
     */
    private void LoadDubbingShowTest() {
        if (program != null) {
            clipImage = new YKVideoEditorClip(root_path + "MainVideo.mp4",65793);
            clipImage.setLooupTableFile(root_path + "lookup.png");
            clipImage.setMuted(true);
            program.addClip(clipImage);

            clipbgm = new YKVideoEditorClip(root_path + "Background.mp3",131585);
            if (clipbgm != null) {
                program.addClip(clipbgm);
                clipbgm.setVolume(0);
            }

            clip1 = new YKVideoEditorClip(root_path + "Vioce1.m4a",132097);
            if (clip1 != null) {
                program.addClip(clip1);
            }

            clip2 = new YKVideoEditorClip(root_path + "Vioce2.m4a",132097);
            if (clip2 != null) {	
                program.addClip(clip2);
            }

            if (clip1 != null) {
                clip2.setPosition(clip1.duration());
            }
        }
    }

    /**
     * Same video and background pairing as loadListener, without a dubbing clip.
     */
    private void myTest() {
        clip1 = new YKVideoEditorClip(Environment.getExternalStorageDirectory() + "/test/huanle13/视频/欢乐颂13-去字幕.mp4",65793);
        clip1.setMuted(true);
         program.addClip(clip1);

        bgmClip1 = new YKVideoEditorClip(Environment.getExternalStorageDirectory() + "/test/huanle13/角色一/欢乐颂13-角色一背景音.mp3",131585);
        program.addClip(bgmClip1);
    }

    /**
     * Seeded once by the static block; addClip reads entries from it by index.
     */
    static List<RecordData>  dataList = new ArrayList<>();


    static {
        RecordData data = new RecordData();
        data.setStartPosition(2941);
        data.setDuration(11693);
        data.setFilePath("/storage/emulated/0/test/record/ask_phone_number/1467115593717.aac");
        dataList .add(data);
    }

    static int  index = 0;
    /**
     * Builds a dubbing clip from the entry at index, copying the record's duration and start
     * position into the clip's duration and start time, then appends it to the player's program.
     */
    public void addClip(View v) {
        if (index < dataList.size()) {
            RecordData data = dataList.get(index);
            Log.e("DD","addClip,path="+data.getFilePath());
            YKVideoEditorClip clip = new YKVideoEditorClip(data.getFilePath(),132097);
            clip.setDuration(data.getDuration());
            clip.setStartTime( data.getStartPosition());
            program.addClip(clip);
        }
    }

    /**
     * bgmClick enables the background track at volume 0 and adds one recording at full volume;
     * luyin1 runs an export; luyin2 adds two recordings at positions 3 and 4.2, each lasting 3, so
     * they overlap from 4.2 to 6.
     */
    public void viewClick(View view) {
        switch (view.getId()) {
            case R.id.bgmClick:
                bgmClip.setEnabled(true);
                bgmClip.setVolume(0);
                Log.e("DD","addClip");
                c1 = new YKVideoEditorClip("/mnt/sdcard/miui/sound_recorder/jiao.mp3",132097);
                c1.setVolume(1);
                program.addClip(c1);
                break;
            case R.id.luyin1:
                export();
                break;
            case R.id.luyin2:
                bgmClip.setEnabled(true);
                bgmClip.setVolume(0);
                Log.e("DD","addClip");
                c1 = new YKVideoEditorClip("/mnt/sdcard/miui/sound_recorder/jiao.mp3",132097);
                c1.setPosition(3);
                c1.setDuration(3);
                c1.setVolume(1);
                program.addClip(c1);
                c2 = new YKVideoEditorClip("/mnt/sdcard/miui/sound_recorder/wei.mp3",132097);
                c2.setPosition(4.2);
                c2.setDuration(3);
                c2.setVolume(1);
                program.addClip(c2);
                break;
            default:
                break;
        }
    }

    YKVideoEditorClip c1;
    YKVideoEditorClip c2;
    
	/**
	 * Works on a fresh program from the manager, independent of the one the player shows. It holds
	 * a muted video, the background track and a recording. Export progress and completion reach
	 * only the delegate set here.
	 */
	private void export() {
        YKVideoEditorProgramManager manager = YKVideoEditorProgramManager.defaultProgramManager();
        YKVideoEditorProgram program = manager.createProgram();
        YKVideoEditorClip clip = new YKVideoEditorClip(Environment.getExternalStorageDirectory() + "/test/huanle13/视频/欢乐颂13-去字幕.mp4",65793);
        clip.setMuted(true);
        program.addClip(clip);

        YKVideoEditorClip  bgm = new YKVideoEditorClip(Environment.getExternalStorageDirectory() + "/test/huanle13/角色一/欢乐颂13-角色一背景音.mp3",131585);
        program.addClip(bgm);
        
        YKVideoEditorClip  c = new YKVideoEditorClip(Environment.getExternalStorageDirectory() + "/miui/sound_recorder/jiao.mp3",132097);
        program.addClip(c);
        
        Log.e("DD","xxxxxx");
        program.setDelegate(new YKVideoEditorProgram.YKVideoEditorProgramDelegate() {
            @Override
            public void programWillExportTo(String targetPath) {
                Log.e("DD","will export,path="+targetPath);
            }

            @Override
            public void programIsExportingTo(final String targetPath, final float progress) {
                Log.e("DD","export,path="+targetPath+",progress="+progress);
                // Hands the progress to the UI thread, where it is only logged as a percentage:
                // 0.37 → 37.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("DD","setProgress="+(int)(progress*100));
                    }
                });
            }

            @Override
            public void programDidExportTo(String targetPath, int errorCode) {
                // Logs every completion under the same message, together with the reported code.
                Log.e("DD","export error,path="+targetPath+",errorCode="+errorCode);
            }

            @Override
            public void programImageGeneratorGetThumb(int index, int w, int h, byte[] data, int ret) {

            }
        });
        Log.e("DD","export,size="+program.allClips().size());
        // A millisecond timestamp gives each export its own file name; any file already at that
        // path is deleted first.
        String path = Environment.getExternalStorageDirectory()+"/test/export/"+System.currentTimeMillis()+".mp4";
        File file = new File(path);
        if(file.exists()){
            file.delete();
        }
        program.exportTo(file.toString());
    }

    /**
     * Creates the three tracks the player starts with: the video, the background music, and a
     * dubbing recording at full volume placed at position 2.
     */
    private void loadListener() {
        videoClip = new YKVideoEditorClip(Environment.getExternalStorageDirectory() + "/test/huanle13/视频/欢乐颂13-去字幕.mp4",65793);
        program.addClip(videoClip);

        bgmClip = new YKVideoEditorClip(Environment.getExternalStorageDirectory() + "/test/huanle13/角色一/欢乐颂13-角色一背景音.mp3",131585);
        program.addClip(bgmClip);

        dubClip = new YKVideoEditorClip(Environment.getExternalStorageDirectory() + "/test/record/熊猫05/1468413023374.aac",132097);
        dubClip.setVolume(1);
        dubClip.setPosition(2);
        program.addClip(dubClip);
    }
    
    private void play1() {
        // Rewinds first; one second later it mutes the video audio, enables music and dubbing, and
        // plays.
        player.seek(0);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoClip.setMuted(true);
                bgmClip.setEnabled(true);
                dubClip.setEnabled(true);
                player.play();
            }
        }, 1*1000);
    }
    
    /**
     * Mirror of play1: after rewinding and a one-second delay it turns off the dubbing and music,
     * unmutes the video and plays.
     */
    private void play2() {
        player.seek(0);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dubClip.setEnabled(false);
                videoClip.setMuted(false);
                bgmClip.setEnabled(false);
                player.play();
            }
        }, 1*1000);
    }

    /**
     * Logs each clip's index, type label, enabled flag and muted flag on one line.
     */
    private void printClip() {
        ArrayList<YKVideoEditorClip> clipList = program.allClips();
        StringBuffer sbf = new StringBuffer();
        sbf.append("size=" + clipList.size());
        for (int i = 0; i < clipList.size(); i++) {
            YKVideoEditorClip cl = clipList.get(i);
            sbf.append("[index=" + i + ",type=" + checkType(cl) + ",enable=" + cl.isEnabled() + ",isMuted=" + cl.isMuted() + "]");
        }
        Log.e("DD","play clip:" + sbf.toString());
    }

    private String checkType(YKVideoEditorClip clip) {
        int type = clip.clipType();
        // Any other code, such as 65794 used for images in test(), prints as "unknown".
        return type == 65793 ? "video" : type == 131585 ? "bgm" : type == 132097 ? "dubbing" : "unknown";
    }

	/**
	 * Created in onCreate before any other use; most methods dereference it without a check.
	 */
	private YKVideoEditorProgram program;
	private YKVideoEditorProgramManager manager;
    private File file;
    /**
     * Only logs. It is attached to the player's program, while export() registers its own delegate
     * on a separate program.
     */
    private class ProgramDelegate implements YKVideoEditorProgram.YKVideoEditorProgramDelegate {
		@Override
		public void programIsExportingTo(String targetPath, float progress) {
			Log.i("ProgramExport", "program is export to :" + targetPath);
			Log.i("ProgramExport", "program export progress :" + progress);
		}

		@Override
		public void programDidExportTo(String targetPath, int errorCode) {
			Log.i("ProgramExport", "program did export to : " + targetPath);
		}

		@Override
		public void programWillExportTo(String targetPath) {
			Log.i("ProgramExport", "program will export to :" + targetPath);
		}

        @Override
        public void programImageGeneratorGetThumb(int index, int w, int h, byte[] data, int ret) {

        }

    }
 
    private class PlayerDelegeate implements YKVideoEditorPlayer.YKVideoEditorPlayerDelegate {

        @Override
        public void mediaPlayInProgress(float progress) {
            Log.i("PlayerDelegate", "JAVA current progress is " + progress);
            // Scales the reported fraction onto the 0–100 bar: 0.25 → 25. Setting progress fires
            // onProgressChanged, which also updates seekTime and the labels.
            int i_progress = (int) (progress * 100);
            seekBar.setProgress(i_progress);
        }

        @Override
        public void mediaPlayDidPaused() {
            Log.i("PlayerDelegate", "JAVA Player Did Pause");
        }

        @Override
        public void mediaPlayDidStarted() {
            Log.i("PlayerDelegate", "JAVA Player Did Started");
        }

        @Override
        public void mediaPlaySeekDone(double position) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 0);
        }

        @Override
        public void mediaPlayOnPrepared() {

        }

        @Override
        public void mediaPlayDidEndWithError(int errCode) {

        }
    }

}
