/*
 * Tests face recording over material 202. recorded() starts the screen from home, taps record and
 * polls until the finishing screen is started, then starts that screen. One test saves the result
 * and checks the draft. The other opens the preview and waits for it to close itself.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.record.Dubbing;
import com.youku.app.wanju.record.bean.RecordOutput;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceRecordActivityTest {

    /** Records the face over the whole face-show material (202); the finishing screen it goes on to. */
    private static Activity recorded() throws Exception {
        Activity home = Dubbing.home();
        FaceRecordActivity.luanch(home, Dubbing.downloaded(202));
        Activity face = Dubbing.next(home);
        // Recording runs on virtual time. The loop waits up to 600 steps of 100 ms, that is 60 s,
        // for the finishing screen's intent.
        Dubbing.click(face, R.id.iv_record);
        for (int i = 0; i < 600; i++) {
            AppDriver.settle(1);
            Intent complete = shadowOf(face).getNextStartedActivity();
            // Only an explicit intent counts; one without a component is skipped.
            if (complete != null && complete.getComponent() != null) {
                return Dubbing.start(complete);
            }
        }
        // Null means no finishing screen started within 60 s, and the calling test then fails.
        return null;
    }

    @Test
    public void recordsTheFaceAndSavesItAsADraft() throws Exception {
        Activity complete = recorded();
        Dubbing.click(complete, R.id.txt_save);

        assertTrue(complete.isFinishing());
        List<RecordOutput> drafts = new RecordOutputDao(RuntimeEnvironment.getApplication()).getRecordListByMaterial("202");
        RecordOutput draft = drafts.get(drafts.size() - 1);
        // A face recording is expected to be saved as type 2, as one clip of 8000 ms whose file
        // exists.
        assertEquals(2, draft.getRecordType());
        assertEquals(8000, draft.getRecordDataList().get(0).getDuration());
        assertTrue(new File(draft.getRecordDataList().get(0).getFilePath()).exists());
    }

    @Test
    public void previewsTheRecordingToItsEnd() throws Exception {
        Activity complete = recorded();
        Dubbing.click(complete, R.id.btn_preview);
        Activity preview = Dubbing.next(complete);

        assertTrue(preview instanceof PreviewRecordActivity);
        assertFalse(preview.isFinishing());
        // After 100 steps, that is 10 s of virtual time, the preview is expected to have finished
        // itself.
        AppDriver.settle(100);
        assertTrue(preview.isFinishing());
    }
}
