/*
 * Builds a video-editor program from a finished recording, picking one of three builders by the
 * output's record type. Each builder creates a fresh program from the default manager and adds the
 * source video first. It then adds recorded audio clips, element clips or both, optional lyric
 * subtitle clips, and an optional trailing overlay animation that shows the current user's
 * nickname from LoginManager. Timings stored in milliseconds on RecordOutput, RecordData and
 * LyricBean are converted to seconds when set on clips. Callers may pass a two-slot array that
 * receives the source video's width and height.
 */
package com.youku.app.wanju.record.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.record.RecordConstants;
import com.youku.app.wanju.record.anim.OverlayAnimGenerator;
import com.youku.app.wanju.record.bean.FaceRecordRole;
import com.youku.app.wanju.record.bean.RecordData;
import com.youku.app.wanju.record.bean.RecordFilePropery;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.record.cache.LyricListCache;
import com.youku.app.wanju.record.lyric.LyricBean;
import com.youku.app.wanju.record.lyric.LyricParse;
import com.youku.app.wanju.record.player.ISubTitlePlayer;
import com.youku.app.wanju.utils.AssetsUtils;
import com.youku.app.wanju.widget.dialog.ToastUtil;
import com.youku.ykvideoeditor.YKVideoEditorClip;
import com.youku.ykvideoeditor.YKVideoEditorProgram;
import com.youku.ykvideoeditor.YKVideoEditorProgramManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProgramFactory {

    // record types: 1 = dub, 2 = face, 3 = dub + face
    public static YKVideoEditorProgram create(RecordOutput output, boolean useLyric,boolean useOverlay) {
        // Any record type other than 1, 2 or 3 falls through to null, and the size the builders
        // write into the fresh int[2] is thrown away.
        if(output.getRecordType() == 1){
            return createDub(output,useLyric,useOverlay,new int[2]);
        }else if(output.getRecordType() == 2){
            return createFace(output,useLyric,useOverlay,new int[2]);
        }else if(output.getRecordType() == 3){
            return createDubFace(output,useLyric,useOverlay,new int[2]);
        }
        return null;
    }

    /**
     * Same dispatch as above, except that sizes receives the width at index 0 and the height at
     * index 1. It must hold at least two slots when non-null, and null skips the size report. An
     * unknown type returns null without touching sizes.
     */
    public static YKVideoEditorProgram create(RecordOutput output, boolean useLyric,boolean useOverlay,int[] sizes) {
        if(output.getRecordType() == 1){
            return createDub(output,useLyric,useOverlay,sizes);
        }else if(output.getRecordType() == 2){
            return createFace(output,useLyric,useOverlay,sizes);
        }else if(output.getRecordType() == 3){
            return createDubFace(output,useLyric,useOverlay,sizes);
        }
        return null;
    }

    /**
     * Builds the dub-only program, in which only the background music at output.getBgmVolume() and
     * the user's recorded segments at output.getUseVolume() are audible over the silent source
     * picture.
     */
    private static YKVideoEditorProgram createDub(RecordOutput output, boolean useLyric,boolean useOverlay,int[] size){
        YKVideoEditorProgram program = YKVideoEditorProgramManager.defaultProgramManager().createProgram();
        String videoPath = output.getVideoPath();
        String bgmPath = output.getBgmPath();
        ArrayList<RecordData> datas = output.getRecordDataList();
        // source video, muted
        YKVideoEditorClip originalClip = new YKVideoEditorClip(videoPath, 65793);
        program.addClip(originalClip);
        originalClip.setMuted(true);
        // Width and height are read from the source clip itself, not from the RecordOutput.
        if(size != null){
            size[0] =(int) originalClip.getClipSizeWithName("Width");
            size[1] =(int)originalClip.getClipSizeWithName("Height");
        }

        // background music
        YKVideoEditorClip bgmClip = new YKVideoEditorClip(bgmPath,131585);
        bgmClip.setVolume(output.getBgmVolume());
        program.addClip(bgmClip);
        //video duration
        int videoDuration = output.getDuration();
        //add record audios, clipped to the video duration
        for(int i = 0; i < datas.size(); i++ ){
            RecordData data = datas.get(i);
            YKVideoEditorClip clip = new YKVideoEditorClip(data.getFilePath(), 132097);
            // The trimmed duration is written back into the RecordData, so the stored output stays
            // trimmed after this call. For example, a start of 5000 ms with a duration of 4000 ms
            // against an 8000 ms video becomes a duration of 3000 ms.
            if((data.getStartPosition()+data.getDuration()) > videoDuration){
                data.setDuration(videoDuration - data.getStartPosition());
            }

            // Milliseconds become seconds as a double, so a start of 1500 ms is placed at 1.5 s.
            clip.setPosition((data.getStartPosition() / 1000.0));
            clip.setDuration((data.getDuration() / 1000.0));
            Log.e("DD", "addClip,file exit=" + (new File(data.getFilePath())).exists()+",path="+ data.getFilePath() + ",position=" + data.getStartPosition() + ",duration=" + data.getDuration()+",endtime="+(data.getStartPosition()+data.getDuration()));
            clip.setVolume(output.getUseVolume());

            program.addClip(clip);
        }
        // Subtitles are skipped when the lyric type is TYPE_NONE. Otherwise the preloaded list is
        // preferred, and the lyric file is parsed only when that list is null or empty.
        if(useLyric && output.getLyricType() != ISubTitlePlayer.LYRIC_TYPE.TYPE_NONE){
            ArrayList<LyricBean> mLyricList = output.getLyricList();
            if(mLyricList == null || mLyricList.isEmpty()){
                String lyricPath = output.getmLyricPath();
                mLyricList = LyricParse.parseFile(lyricPath);
            }
            // A parse that yields null or an empty list leaves the program without subtitles
            // instead of failing.
            if(mLyricList != null && !mLyricList.isEmpty()){
                Log.e("DD", "add lyric");
                Paint mSubTitlePaint = new Paint();
                mSubTitlePaint.setAntiAlias(true);
                mSubTitlePaint.setColor(Color.WHITE);
                // Text size is one twenty-fourth of the video width, so a 720-pixel-wide source
                // gets 30-pixel text. exportSize is computed only for the log line.
                int exportSize = (int)originalClip.getClipSizeWithName("Width")/24;
                Log.e("DD", "========exportSize=" + exportSize + ",videoSize=" + originalClip.getClipSizeWithName("Width"));
                mSubTitlePaint.setTextSize(originalClip.getClipSizeWithName("Width") /24);
                // Any lyric type outside the three named styles keeps the default typeface.
                Typeface t=Typeface.DEFAULT;
                if(output.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_NORMAL){
                    t = Typeface.DEFAULT;
                }else if(output.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_GUFENG){
                    //古风
                    t=Typeface.createFromAsset(YoukuApplication.getInstance().getAssets(), "font/gufeng.ttf" );
                }else if(output.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_KEAI){
                    //可爱
                    t=Typeface.createFromAsset(YoukuApplication.getInstance().getAssets(), "font/keai.ttf" );
                }else if(output.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_QINGXIU){
                    //清秀
                    t=Typeface.createFromAsset(YoukuApplication.getInstance().getAssets(), "font/qingxiu.ttf" );
                }
                mSubTitlePaint.setTypeface(t);
                // one subtitle clip per lyric line
                for(LyricBean lyric : mLyricList){
                    YKVideoEditorClip ccc = new YKVideoEditorClip(lyric.getInfo(), 66049);
                    ccc.setPosition(lyric.getStartTime() / 1000f);
                    // Duration is end minus start, so a line from 12000 ms to 15500 ms shows for
                    // 3.5 s. One Paint instance is shared by every subtitle clip.
                    ccc.setDuration((lyric.getEndTime() - lyric.getStartTime()) / 1000f);
                    ccc.setClipPropertyWithName("Subtitle-Attributes", mSubTitlePaint);
                    program.addClip(ccc);
                }
            }

        }
        // The overlay requires LoginManager to return user info for the nickname, and its
        // generator is sized to the source video.
        if(useOverlay){
            int videoWidth = (int)originalClip.getClipSizeWithName("Width");
            int videoHeight = (int)originalClip.getClipSizeWithName("Height");
            OverlayAnimGenerator generator = new OverlayAnimGenerator(YoukuApplication.getInstance(),LoginManager.getInstance().getUserInfo().nickName,videoWidth,videoHeight);
            // overlay animation appended after the video
            YKVideoEditorClip overlay = new YKVideoEditorClip(generator,
                    67585);
            program.addClip(overlay);
            // The position is the source clip's own duration rather than output.getDuration(), so
            // the animation begins where the clip ends.
            overlay.setPosition(originalClip.duration());
        }
        return program;
    }

    /**
     * Builds the face program. The video is not muted and is cut to the recording duration, and
     * each recorded file becomes an element clip that is masked and placed using the first role of
     * the material's property folder.
     */
    private static YKVideoEditorProgram createFace(RecordOutput output, boolean useLyric,boolean useOverlay,int[] size){
        YKVideoEditorProgram program = YKVideoEditorProgramManager.defaultProgramManager().createProgram();
        YKVideoEditorClip mp4 = new YKVideoEditorClip(output.getVideoPath(),
                65793);
        // getRecordDuration is in milliseconds, so 9000 gives a 9 s video clip.
        mp4.setDuration(output.getRecordDuration() / 1000f);
        program.addClip(mp4);
        if(size != null){
            size[0] =(int) mp4.getClipSizeWithName("Width");
            size[1] =(int)mp4.getClipSizeWithName("Height");
        }
        ArrayList<RecordData> datas = output.getRecordDataList();
        if (null != datas && !datas.isEmpty()) {
            for (RecordData data : datas) {
                // face element clip
                YKVideoEditorClip clip = new YKVideoEditorClip(
                        data.getFilePath(),
                        66561);
                if (null != clip) {
                    // The property folder is parsed again for every recorded item. Its first role
                    // supplies the overlay image and the face matrix for each element clip.
                    RecordFilePropery property = MaterialFaceParseUtils.parseFileFolder(output.getProperyPath());

                    final FaceRecordRole role = (FaceRecordRole)property.getRoleOne();
                    // The default mask lives at a fixed storage path. If it is absent it is copied
                    // from the bundled asset, and if the file still does not exist an error toast
                    // is shown and null is returned, dropping the partly built program.
                    String defaultMask = RecordConstants.MASK_PATH;
                    if(!new File(defaultMask).exists()){
                        AssetsUtils.copyToSdCard(YoukuApplication.getInstance(), "head_shot_mask.png",defaultMask);
                    }
                    if(!new File(defaultMask).exists()){
                        ToastUtil.showError("系统出错，请重试");
                        return null;
                    }
                    clip.setClipPropertyWithName("Element-Mask", defaultMask);

                    clip.setClipPropertyWithName("Element-Overlay",role.getMaskPath());
                    clip.setClipPropertyWithName("Element-Matrix-Data",role.getFaceLocation());
                    clip.setPosition((data.getStartPosition() / 1000f));
                    clip.setDuration((data.getDuration()) / 1000f);

                    program.addClip(clip);

                }
            }
        }
        // Here lyric inclusion depends only on useLyric, and the lyric type only chooses the
        // typeface. The lookup order is the output's list, then the shared LyricListCache, then
        // parsing a file.
        if(useLyric){
            ArrayList<LyricBean> mLyricList = output.getLyricList();
            if(mLyricList == null || mLyricList.isEmpty()){
                mLyricList = LyricListCache.getInstance().getLyricList();
            }
            // A file is parsed only when the cache returned null, not when it returned an empty
            // list. An empty lyric path falls back to the lyric named in the material's property
            // folder.
            if(mLyricList == null){
                String lyricPath = output.getmLyricPath();
                if(TextUtils.isEmpty(lyricPath)){
                    RecordFilePropery property = MaterialFaceParseUtils.parseFileFolder(output.getProperyPath());
                    lyricPath = property.getLyric();
                }
                mLyricList = LyricParse.parseFile(lyricPath);
            }
            if(mLyricList != null && !mLyricList.isEmpty()){
                Log.e("DD", "add lyric");
                Paint mSubTitlePaint = new Paint();
                mSubTitlePaint.setAntiAlias(true);
                mSubTitlePaint.setColor(Color.WHITE);
                // Uses the same width/24 text sizing as the dub path, taken from this builder's
                // video clip.
                mSubTitlePaint.setTextSize(mp4.getClipSizeWithName("Width") / 24);
                Typeface t=Typeface.DEFAULT;
                if(output.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_NORMAL){
                    t = Typeface.DEFAULT;
                }else if(output.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_GUFENG){
                    //古风
                    t=Typeface.createFromAsset(YoukuApplication.getInstance().getAssets(), "font/gufeng.ttf" );
                }else if(output.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_KEAI){
                    //可爱
                    t=Typeface.createFromAsset(YoukuApplication.getInstance().getAssets(), "font/keai.ttf" );
                }else if(output.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_QINGXIU){
                    //清秀
                    t=Typeface.createFromAsset(YoukuApplication.getInstance().getAssets(), "font/qingxiu.ttf" );
                }
                mSubTitlePaint.setTypeface(t);

                for(LyricBean lyric : mLyricList){
                    YKVideoEditorClip ccc = new YKVideoEditorClip(lyric.getInfo(), 66049);
                    ccc.setPosition(lyric.getStartTime() / 1000f);
                    ccc.setDuration((lyric.getEndTime() - lyric.getStartTime()) / 1000f);
                    ccc.setClipPropertyWithName("Subtitle-Attributes", mSubTitlePaint);

                    program.addClip(ccc);
                }
            }

        }
        if(useOverlay){
            int videoWidth = (int)mp4.getClipSizeWithName("Width");
            int videoHeight = (int)mp4.getClipSizeWithName("Height");

            OverlayAnimGenerator generator = new OverlayAnimGenerator(YoukuApplication.getInstance(), LoginManager.getInstance().getUserInfo().nickName, videoWidth, videoHeight);
            YKVideoEditorClip overlay = new YKVideoEditorClip(generator,
                    67585);
            program.addClip(overlay);
            // The overlay starts at the recording duration, which is the point where the cut video
            // clip ends.
            overlay.setPosition(output.getRecordDuration() / 1000f);
        }
        return program;

    }
    /**
     * Combines the dub layout (muted source, background music and trimmed audio segments) with
     * camera recordings laid in as element clips.
     */
    private static YKVideoEditorProgram createDubFace(RecordOutput output, boolean useLyric,boolean useOverlay,int[] size){
        YKVideoEditorProgram program = YKVideoEditorProgramManager.defaultProgramManager().createProgram();
        String videoPath = output.getVideoPath();
        String bgmPath = output.getBgmPath();

        YKVideoEditorClip originalClip = new YKVideoEditorClip(videoPath, 65793);
        program.addClip(originalClip);
        originalClip.setMuted(true);
        if(size != null){
            size[0] =(int) originalClip.getClipSizeWithName("Width");
            size[1] =(int)originalClip.getClipSizeWithName("Height");
        }
        YKVideoEditorClip bgmClip = new YKVideoEditorClip(bgmPath,131585);
        bgmClip.setVolume(output.getBgmVolume());
        program.addClip(bgmClip);
        //video duration
        int videoDuration = output.getDuration();
        ArrayList<RecordData> datas = output.getRecordDataList();
        for(int i = 0; i < datas.size(); i++ ){
            RecordData data = datas.get(i);
            YKVideoEditorClip clip = new YKVideoEditorClip(data.getFilePath(), 132097);
            // This is the same in-place trim as in createDub: the stored RecordData duration is
            // overwritten when the segment runs past the video end.
            if((data.getStartPosition()+data.getDuration()) > videoDuration){
                data.setDuration(videoDuration - data.getStartPosition());
            }

            clip.setPosition((data.getStartPosition() / 1000.0));
            clip.setDuration((data.getDuration() / 1000.0));
            Log.e("DD", "addClip,file exit=" + (new File(data.getFilePath())).exists()+",path="+ data.getFilePath() + ",position=" + data.getStartPosition() + ",duration=" + data.getDuration()+",endtime="+(data.getStartPosition()+data.getDuration()));
            clip.setVolume(output.getUseVolume());
            program.addClip(clip);
        }
        if(useLyric && output.getLyricType() != ISubTitlePlayer.LYRIC_TYPE.TYPE_NONE){
            // When the preloaded list is null or empty, an empty lyric path falls back to the
            // property folder's lyric before parsing. The LyricListCache used by createFace is not
            // consulted here.
            String lyricPath = output.getmLyricPath();
            ArrayList<LyricBean> mLyricList = output.getLyricList();
            if(mLyricList == null || mLyricList.isEmpty()){
                if(TextUtils.isEmpty(lyricPath)){
                    RecordFilePropery property = MaterialFaceParseUtils.parseFileFolder(output.getProperyPath());
                    lyricPath = property.getLyric();
                }
                mLyricList = LyricParse.parseFile(lyricPath);
            }
            if(mLyricList != null && !mLyricList.isEmpty()){
                Log.e("DD", "add lyric");
                Paint mSubTitlePaint = new Paint();
                mSubTitlePaint.setAntiAlias(true);
                mSubTitlePaint.setColor(Color.WHITE);
                int exportSize = (int)originalClip.getClipSizeWithName("Width")/24;
                Log.e("DD", "========exportSize=" + exportSize + ",videoSize=" + originalClip.getClipSizeWithName("Width"));
                mSubTitlePaint.setTextSize(originalClip.getClipSizeWithName("Width") /24);
                Typeface t=Typeface.DEFAULT;
                if(output.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_NORMAL){
                    t = Typeface.DEFAULT;
                }else if(output.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_GUFENG){
                    //古风
                    t=Typeface.createFromAsset(YoukuApplication.getInstance().getAssets(), "font/gufeng.ttf" );
                }else if(output.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_KEAI){
                    //可爱
                    t=Typeface.createFromAsset(YoukuApplication.getInstance().getAssets(), "font/keai.ttf" );
                }else if(output.getLyricType() == ISubTitlePlayer.LYRIC_TYPE.TYPE_QINGXIU){
                    //清秀
                    t=Typeface.createFromAsset(YoukuApplication.getInstance().getAssets(), "font/qingxiu.ttf" );
                }
                mSubTitlePaint.setTypeface(t);

                for(LyricBean lyric : mLyricList){
                    YKVideoEditorClip ccc = new YKVideoEditorClip(lyric.getInfo(), 66049);
                    ccc.setPosition(lyric.getStartTime() / 1000f);
                    ccc.setDuration((lyric.getEndTime() - lyric.getStartTime()) / 1000f);
                    ccc.setClipPropertyWithName("Subtitle-Attributes", mSubTitlePaint);
                    program.addClip(ccc);
                }
            }

        }
        // camera recordings as element clips
        List<RecordData> cameraDatas = output.getCameraDataList();
        // Camera clips get only a position and a duration. No mask, overlay or matrix property is
        // set on them, and a null list adds nothing.
        if (null != cameraDatas) {
            for (RecordData data : cameraDatas) {
                YKVideoEditorClip clip = new YKVideoEditorClip(
                        data.getFilePath(),
                        66561);
                clip.setPosition((data.getStartPosition() / 1000f));
                clip.setDuration((data.getDuration()) / 1000f);
                program.addClip(clip);
            }
        }
        if(useOverlay){
            int videoWidth = (int)originalClip.getClipSizeWithName("Width");
            int videoHeight = (int)originalClip.getClipSizeWithName("Height");

            OverlayAnimGenerator generator = new OverlayAnimGenerator(YoukuApplication.getInstance(),LoginManager.getInstance().getUserInfo().nickName,videoWidth,videoHeight);
            YKVideoEditorClip overlay = new YKVideoEditorClip(generator,
                    67585);
            program.addClip(overlay);
            overlay.setPosition(originalClip.duration());
        }
        return program;
    }
}
