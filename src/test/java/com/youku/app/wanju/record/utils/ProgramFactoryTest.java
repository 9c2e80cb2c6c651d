/*
 * Checks how ProgramFactory.create turns a RecordOutput into an editor program: where voice and
 * subtitle clips sit and how long they last, in seconds, and that no subtitle clips are made when
 * the lyric type is TYPE_NONE. The dubbing helper builds the output from files written to the
 * app's files directory, with the video file made by Mp4Header.of. The clips helper picks out a
 * program's clips of one type.
 */
package com.youku.app.wanju.record.utils;

import static org.junit.Assert.assertEquals;

import com.youku.app.wanju.record.bean.RecordData;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.record.lyric.LyricBean;
import com.youku.app.wanju.record.player.ISubTitlePlayer;
import com.youku.ykvideoeditor.YKVideoEditorClip;
import com.youku.ykvideoeditor.YKVideoEditorConstants;
import com.youku.ykvideoeditor.YKVideoEditorProgram;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Mp4Header;

@RunWith(RobolectricTestRunner.class)
public class ProgramFactoryTest {

    /**
     * Files.write truncates an existing file, so each call replaces whatever an earlier test wrote
     * under that name.
     */
    private static String file(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }

    /** A 10 s dubbing with a 2 s voice from 9 s and one subtitle line from 1.2 s to 3.7 s. */
    private static RecordOutput dubbing(ISubTitlePlayer.LYRIC_TYPE lyricType) throws Exception {
        RecordOutput output = new RecordOutput();
        output.setRecordType(1);
        output.setVideoPath(file("video.mp4", Mp4Header.of(10000, 640, 360)));
        output.setBgmPath(file("bgm.mp3", new byte[16]));
        // The output's duration matches the 10000 passed to Mp4Header.of, which the assertion on
        // the program's length expects.
        output.setDuration(10000);
        RecordData voice = new RecordData();
        // The voice is set to run from 9 s to 11 s, past the 10 s end of the video.
        voice.setStartPosition(9000);
        voice.setDuration(2000);
        voice.setFilePath(file("voice.aac", new byte[88200]));
        output.setRecordDataList(new ArrayList<>(Collections.singletonList(voice)));
        LyricBean line = new LyricBean();
        line.setStartTime(1200);
        line.setEndTime(3700);
        line.setInfo("我没有珍惜");
        output.setLyricList(new ArrayList<>(Collections.singletonList(line)));
        output.setLyricType(lyricType);
        return output;
    }

    /**
     * The list keeps the order that allClips gives, so get(0) in the tests is the first clip of
     * that type.
     */
    private static List<YKVideoEditorClip> clips(YKVideoEditorProgram program, int type) {
        List<YKVideoEditorClip> found = new ArrayList<>();
        for (YKVideoEditorClip clip : program.allClips()) {
            if (clip.clipType() == type) {
                found.add(clip);
            }
        }
        return found;
    }

    @Test
    public void voicesAndSubtitlesSitAtTheirTimesInSecondsWithinTheVideo() throws Exception {
        YKVideoEditorProgram program = ProgramFactory.create(dubbing(ISubTitlePlayer.LYRIC_TYPE.TYPE_NORMAL), true, false);

        YKVideoEditorClip voice = clips(program, YKVideoEditorConstants.YKVideoEditorClipDubbing).get(0);
        assertEquals(9.0, voice.position(), 0.001);
        // Times in milliseconds become seconds. The voice's 2 s is cut to 1.0 because it starts at
        // 9 s in a 10 s program, and the subtitle's 1200–3700 ms becomes position 1.2 with
        // duration 2.5.
        assertEquals(1.0, voice.duration(), 0.001);
        YKVideoEditorClip subtitle = clips(program, YKVideoEditorConstants.YKVideoEditorClipSubtitle).get(0);
        assertEquals(1.2, subtitle.position(), 0.001);
        assertEquals(2.5, subtitle.duration(), 0.001);
        assertEquals(10.0, program.duration(), 0.001);
    }

    @Test
    public void aDubbingWithoutSubtitlesGetsNoSubtitleClips() throws Exception {
        YKVideoEditorProgram program = ProgramFactory.create(dubbing(ISubTitlePlayer.LYRIC_TYPE.TYPE_NONE), true, false);

        // The same output with TYPE_NONE still has the subtitle line in its lyric list, yet that
        // line yields no clips.
        assertEquals(0, clips(program, YKVideoEditorConstants.YKVideoEditorClipSubtitle).size());
    }
}
