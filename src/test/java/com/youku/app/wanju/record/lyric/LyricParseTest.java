/*
 * Checks LyricParse on a two-cue SRT text written to the app's files directory: times parsed into
 * milliseconds, the speaker split from the text, and a round trip through writeFile that keeps the
 * times and takes the edited text.
 */
package com.youku.app.wanju.record.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LyricParseTest {
    /**
     * The first cue's text starts with a speaker and the 》 mark, and the second has none. The
     * second cue's end time of over an hour checks that hours are counted: 1 h + 40 ms = 3600040
     * ms.
     */
    private static final String SRT = "1\n00:00:01,000 --> 00:00:03,500\n至尊宝》曾经有一份真挚的感情\n\n"
            + "2\n00:01:02,500 --> 01:00:00,040\n我没有珍惜\n\n";

    private static File file(String name, String text) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void readsEachLinesTimesInMillisecondsAndItsSpeaker() throws Exception {
        ArrayList<LyricBean> lines = LyricParse.parseFile(file("a.srt", SRT).getPath());

        assertEquals(2, lines.size());
        assertEquals(1000, lines.get(0).getStartTime());
        assertEquals(3500, lines.get(0).getEndTime());
        assertEquals("至尊宝", lines.get(0).getSpeaker());
        assertEquals("曾经有一份真挚的感情", lines.get(0).getInfo());
        // 00:01:02,500 is 60000 + 2000 + 500 = 62500 ms.
        assertEquals(62500, lines.get(1).getStartTime());
        assertEquals(3600040, lines.get(1).getEndTime());
        // The assertions expect a line without its own speaker to have none, with the earlier
        // line's speaker offered only as a hint.
        assertEquals("至尊宝", lines.get(1).getSpeakerHint());
        assertEquals(null, lines.get(1).getSpeaker());
    }

    @Test
    public void writingKeepsTheTimesAndReplacesTheText() throws Exception {
        File source = file("b.srt", SRT);
        ArrayList<LyricBean> lines = LyricParse.parseFile(source.getPath());
        lines.get(0).setInfo("曾经有一份真挚的配音");
        // The edited directory is not created by the test, so writeFile must handle a missing
        // parent directory to return true.
        File out = new File(source.getParent(), "edited/b.srt");

        assertTrue(LyricParse.writeFile(source.getPath(), out.getPath(), lines));
        ArrayList<LyricBean> again = LyricParse.parseFile(out.getPath());
        assertEquals("至尊宝", again.get(0).getSpeaker());
        assertEquals("曾经有一份真挚的配音", again.get(0).getInfo());
        assertEquals(62500, again.get(1).getStartTime());
    }
}
