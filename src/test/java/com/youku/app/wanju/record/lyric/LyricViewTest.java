/*
 * Checks which lyric line LyricView marks as current for a given play position, and that the
 * recorded position only grows while recording. The view helper builds three lines at 1000–3500,
 * 4000–6500 and 7000–9500 ms.
 */
package com.youku.app.wanju.record.lyric;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LyricViewTest {

    private static LyricView view() {
        List<LyricBean> lines = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            LyricBean line = new LyricBean();
            line.setStartTime(1000 + 3000 * i);
            line.setEndTime(3500 + 3000 * i);
            line.setInfo("line " + i);
            lines.add(line);
        }
        LyricView view = new LyricView(RuntimeEnvironment.getApplication());
        view.setSource(lines, null);
        return view;
    }

    @Test
    public void thePlayPositionPicksTheLineSpokenOrNextToBe() {
        LyricView view = view();
        view.setPlayPosition(5000, false);
        assertEquals(1, view.getCurIndex());
        view.setPlayPosition(6700, false);
        assertEquals(2, view.getCurIndex());
        view.setPlayPosition(500, false);
        assertEquals(0, view.getCurIndex());
        view.setPlayPosition(12000, false);
        assertEquals(2, view.getCurIndex());
    }

    @Test
    public void theRecordedPositionOnlyMovesForwardWhileRecording() {
        LyricView view = view();
        view.setPlayPosition(3000, false);
        // Before setRecord(true), play positions do not move the recorded position.
        assertEquals(0, view.getRecordPosition());
        view.setRecord(true);
        view.setPlayPosition(6000, false);
        // Going back to 2000 while recording leaves the recorded position at 6000.
        view.setPlayPosition(2000, false);
        assertEquals(6000, view.getRecordPosition());
    }
}
