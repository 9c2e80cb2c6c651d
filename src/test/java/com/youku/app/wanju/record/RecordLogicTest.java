/*
 * Checks RecordLogic's timeline on its own: how a recorded segment's start and length come from
 * start and the positions fed in, how reset clears segments, files and flags, and that reset ends
 * a recording in progress. The logic helper builds an instance on a RecordFilePropery that carries
 * only a name.
 */
package com.youku.app.wanju.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.youku.app.wanju.record.bean.RecordData;
import com.youku.app.wanju.record.bean.RecordFilePropery;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordLogicTest {

    private static RecordLogic logic() {
        RecordFilePropery material = new RecordFilePropery();
        material.setName("城墙上的告白");
        return new RecordLogic(material);
    }

    @Test
    public void aSegmentRunsFromItsStartToTheLastPositionSeenWhileRecording() throws Exception {
        RecordLogic logic = logic();
        logic.setCurPosition(5000);
        // A position set while not recording leaves the maximum duration at 0.
        assertEquals(0, logic.getRecordMaxDuration());

        logic.start(1000);
        assertTrue(logic.isRecord());
        logic.setCurPosition(4000);
        Thread.sleep(50);
        // stop is given 9000, but the segment ends at 4000, the last position seen while
        // recording, so its length is 4000 - 1000 = 3000. The repeated stop adds no segment, and
        // the position of 8000 set afterwards leaves the maximum at 4000.
        logic.stop(9000);
        logic.stop(9000);
        logic.setCurPosition(8000);

        assertFalse(logic.isRecord());
        assertEquals(4000, logic.getRecordMaxDuration());
        assertEquals(1, logic.getRecordDataList().size());
        RecordData segment = logic.getRecordDataList().get(0);
        assertEquals(1000, segment.getStartPosition());
        assertEquals(3000, segment.getDuration());
        assertTrue(new File(segment.getFilePath()).length() > 0);
    }

    @Test
    public void resetDiscardsTheSegmentsTheirFilesAndTheTimeline() throws Exception {
        RecordLogic logic = logic();
        logic.start(0);
        logic.setCurPosition(2000);
        logic.stop(2000);
        // Setting complete before the reset checks that reset clears that flag as well.
        logic.setComplete(true);
        File file = new File(logic.getRecordDataList().get(0).getFilePath());

        logic.reset();

        assertFalse(file.exists());
        assertTrue(logic.getRecordDataList().isEmpty());
        assertEquals(0, logic.getRecordMaxDuration());
        assertFalse(logic.isComplete());
    }

    @Test
    public void aResetWhileRecordingEndsTheRecordingSoALaterStopAddsNoSegment() {
        RecordLogic logic = logic();
        logic.start(0);
        logic.setCurPosition(2000);

        // A reset during a recording ends it, so the stop at 3000 finds nothing being recorded and
        // the list stays empty.
        logic.reset();
        assertFalse(logic.isRecord());
        logic.stop(3000);

        assertTrue(logic.getRecordDataList().isEmpty());
    }
}
