package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.record.Dubbing;
import com.youku.app.wanju.record.bean.RecordOutput;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
public class FaceRecordActivityTest {

    @Before
    public void frontCamera() {
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(front).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.PRIVATE, new Size(1280, 720)).build());
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("1", front);
    }

    /** Records the face over the whole face-show material (202); the finishing screen it goes on to. */
    private static Activity recorded() throws Exception {
        Activity home = Dubbing.home();
        FaceRecordActivity.luanch(home, Dubbing.downloaded(202));
        Activity face = Dubbing.next(home);
        Dubbing.click(face, R.id.iv_record);
        for (int i = 0; i < 600; i++) {
            AppDriver.settle(1);
            Intent complete = shadowOf(face).getNextStartedActivity();
            if (complete != null && complete.getComponent() != null) {
                return Dubbing.start(complete);
            }
        }
        return null;
    }

    @Test
    public void recordsTheFaceAndSavesItAsADraft() throws Exception {
        Activity complete = recorded();
        Dubbing.click(complete, R.id.txt_save);

        assertTrue(complete.isFinishing());
        List<RecordOutput> drafts = new RecordOutputDao(RuntimeEnvironment.getApplication()).getRecordListByMaterial("202");
        RecordOutput draft = drafts.get(drafts.size() - 1);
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
        AppDriver.settle(100);
        assertTrue(preview.isFinishing());
    }
}
