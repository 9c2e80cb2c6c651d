/*
 * Drives the record screen through the Dubbing helpers on material 101: choosing roles, recording
 * with a pause and a re-record, the camera toggle, and a headset unplug early on. Each test
 * reaches home with storage mounted and permissions granted, then downloads the material through
 * the app's download manager and opens RecordActivity. The result is read from the intent the
 * screen starts RecordRenderActivity with, whose record extra is a serialized RecordOutput.
 */
package com.youku.app.wanju.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.RecordRenderActivity;
import com.youku.app.wanju.record.bean.RecordData;
import com.youku.app.wanju.record.bean.RecordOutput;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    @Test
    public void recordsPausesRerecordsAnotherRoleAndGoesOnWhenTheVideoEnds() throws Exception {
        Activity home = Dubbing.home();
        RecordActivity.launch(home, Dubbing.downloaded(101));
        Activity record = Dubbing.next(home);
        // Before any role is chosen, the screen lists the both-roles option and each role's name
        // from the material.
        assertTrue(AppDriver.visibleTexts(record).containsAll(Arrays.asList("双人", "至尊宝", "紫霞")));

        Dubbing.click(record, R.id.ll_double_speaker);
        Dubbing.click(record, R.id.ll_record);
        AppDriver.settle(15);
        // Fifteen settle steps after record is tapped, the countdown image is shown and the clock
        // still reads zero.
        assertEquals(View.VISIBLE, record.findViewById(R.id.iv_ready_number).getVisibility());
        assertTrue(AppDriver.visibleTexts(record).contains("00:00 / 00:15"));
        AppDriver.settle(35);
        // The second tap on record pauses: the 35 extra steps have moved the clock to two seconds,
        // and the button offers to start again.
        Dubbing.click(record, R.id.ll_record);
        assertTrue(AppDriver.visibleTexts(record).containsAll(Arrays.asList("00:02 / 00:15", "开始配音")));

        Dubbing.click(record, R.id.txt_reselect_speaker);
        // Choosing the role again asks for confirmation, and the left dialog button is what lets
        // the test go on to pick the second speaker.
        Dubbing.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left));
        Dubbing.click(record, R.id.ll_speaker_two);
        Dubbing.click(record, R.id.ll_record);
        // Two hundred steps are enough for the 15 s video to end, after which the screen starts
        // the editing screen by itself.
        AppDriver.settle(200);

        Intent next = shadowOf(record).getNextStartedActivity();
        assertEquals(RecordRenderActivity.class.getName(), next.getComponent().getClassName());
        RecordOutput output = (RecordOutput) next.getSerializableExtra("record");
        assertEquals(3, output.getRoleType());
        // Only one segment remains, starting at 0 and spanning the whole video to within 100 ms,
        // so the two-second take before the role change was not kept.
        assertEquals(1, output.getRecordDataList().size());
        RecordData dub = output.getRecordDataList().get(0);
        assertEquals(0, dub.getStartPosition());
        assertEquals(15000, dub.getDuration(), 100);
        assertTrue(new File(dub.getFilePath()).length() > 0);
    }

    @Test
    public void recordsTheCameraWithTheDubbingWhenItIsOn() throws Exception {
        Activity home = Dubbing.home();
        Activity record = Dubbing.bothRoles(home, 101);
        TextView toggle = (TextView) record.findViewById(R.id.txt_check_camera);
        // Two taps bring the toggle to off with the camera view gone and a third turns it on, so
        // the test knows the toggle's state whatever it started as.
        Dubbing.click(toggle);
        Dubbing.click(toggle);
        assertEquals("边配边演off", toggle.getText().toString());
        assertEquals(View.GONE, record.findViewById(R.id.cameraview).getVisibility());
        Dubbing.click(toggle);
        assertTrue(toggle.isSelected());
        assertEquals(View.VISIBLE, record.findViewById(R.id.cameraview).getVisibility());

        Dubbing.click(record, R.id.ll_record);
        AppDriver.settle(200);

        // Unlike the first test, which only reads the intent, this one builds the started screen
        // and focuses its window through Dubbing.next.
        Activity render = Dubbing.next(record);
        assertTrue(render instanceof RecordRenderActivity);
        RecordOutput output = (RecordOutput) render.getIntent().getSerializableExtra("record");
        assertEquals(1, output.getRecordDataList().size());
        // With the camera on, a camera segment of about 15 s sits alongside the single voice
        // segment.
        assertEquals(1, output.getCameraDataList().size());
        assertEquals(15000, output.getCameraDataList().get(0).getDuration(), 100);
    }

    @Test
    public void aHeadsetUnpluggedBeforeTheVideoIsReadyLeavesTheScreenOpen() throws Exception {
        Activity home = Dubbing.home();
        RecordActivity.launch(home, Dubbing.downloaded(101));
        // AppDriver.next here neither focuses the window nor settles, as Dubbing.next would, which
        // keeps the screen in its early state when the broadcast arrives.
        Activity record = AppDriver.next(home, 10);

        record.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppDriver.settle(1);

        assertFalse(record.isFinishing());
    }
}
