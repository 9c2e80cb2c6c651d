/*
 * Tests the drafts list. setUp saves one recording of material 101 from the finishing screen, then
 * opens the list from the home screen, and each test acts on that list. The fields share the DAO,
 * the voice file, the recording and the list between setUp and the tests. The draft table is
 * emptied before and after each test so that each one sees only its own draft.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.StandIn;
import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.api.response.ApiResponse;
import com.youku.app.wanju.api.response.MaterialResponse;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.record.RecordActivity;
import com.youku.app.wanju.record.bean.RecordData;
import com.youku.app.wanju.record.bean.RecordOutput;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Drafts: a dubbing saved on the finishing screen, then the drafts list from the home screen's "mine" tab. */
@RunWith(RobolectricTestRunner.class)
public class DraftJobsTest {
    /**
     * DAO over the app's database, used to empty and count drafts.
     */
    private final RecordOutputDao drafts = new RecordOutputDao(RuntimeEnvironment.getApplication());
    /**
     * The voice file the saved draft refers to; deleting the draft is expected to remove it.
     */
    private File voice;
    /**
     * Kept so that a test can save the same recording again.
     */
    private RecordOutput recording;
    /**
     * The drafts list activity that setUp opened.
     */
    private Activity list;

    @Before
    public void setUp() throws Exception {
        // Storage is mounted and write permission granted, so code checking either finds external
        // storage usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Removes drafts left by earlier work, so the list shows only the one saved below.
        drafts.delete(drafts.queryAll("id", true));
        Activity home = AppDriver.next(AppDriver.launch(), 100);

        // The finishing screen, as the render screen opens it after a dubbing of material 101.
        StandIn.Answer<ApiResponse<MaterialResponse>> answer = new StandIn.Answer<>();
        // body() waits for the host's answer to the material request and throws if the call
        // failed.
        ApiServiceManager.getInstance().getCommonDataSource().getMaterialDetails(101, answer);
        Material material = answer.body().data.materialList.get(0);
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        voice = new File(dir, "voice.pcm");
        // 3200 zero bytes; the content is never checked.
        Files.write(voice.toPath(), new byte[3200]);
        RecordData clip = new RecordData();
        clip.setFilePath(voice.getPath());
        // Durations are in milliseconds: a 3000 ms clip, and a recording of 15000 ms, which the
        // list shows as "00:15".
        clip.setDuration(3000);
        recording = new RecordOutput();
        recording.setMaterial(material);
        recording.setTitle(material.getTitle());
        recording.setRecordType(1);
        recording.setVideoPath(new File(dir, "video.mp4").getPath());
        recording.setDuration(15000);
        // The single clip is copied into an ArrayList, so the screen receives a list it can
        // change.
        recording.setRecordDataList(new ArrayList<>(Collections.singletonList(clip)));
        Activity complete = AppDriver.start(new Intent(home, CompleteFaceRecordActivity.class).putExtra("output", recording));
        // Saving is expected to finish the screen, checked as a precondition for the tests.
        complete.findViewById(R.id.txt_save).performClick();
        assertTrue(complete.isFinishing());

        // Switches the home screen to the view with id 4. Ten steps let it settle before the
        // draft-count entry is clicked.
        home.findViewById(4).performClick();
        AppDriver.settle(10);
        home.findViewById(R.id.mine_item_draft_count).performClick();
        // This is null if no activity starts within 50 steps, and the tests then fail on it.
        list = AppDriver.next(home, 50);
    }

    /** The database outlives the test (its helper is kept in a static field): the next tests find no drafts. */
    @After
    public void tearDown() throws Exception {
        drafts.delete(drafts.queryAll("id", true));
    }

    @Test
    public void aSavedRecordingIsListedInTheDrafts() {
        // The list must show the title of material 101 and the 15000 ms duration as
        // minutes:seconds.
        assertTrue(AppDriver.visibleTexts(list).containsAll(Arrays.asList("城墙上的告白", "00:15")));
    }

    @Test
    public void aDraftOpensAgainInItsEditor() {
        // With one draft, the first ll_content found is its row.
        list.findViewById(R.id.ll_content).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), open.getComponent().getClassName());
        // The editor must be told it opens a draft, and must be given the saved RecordOutput.
        assertTrue(open.getBooleanExtra("isDraft", false));
        assertEquals("城墙上的告白", ((RecordOutput) open.getSerializableExtra("record")).getTitle());
    }

    @Test
    public void aDraftIsDeletedWithItsVoiceFiles() throws Exception {
        list.findViewById(R.id.material_item_view_delete_container).performClick();
        // Confirms the delete dialog by clicking its shown text "是".
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        AppDriver.settle(5);
        assertTrue(AppDriver.visibleTexts(list).contains("暂无草稿"));
        assertEquals(0, drafts.countOf());
        // Deleting the draft must also delete its voice file from disk.
        assertFalse(voice.exists());
    }

    @Test
    public void aDraftSavedAfterTheListEmptiedOpensItsEditor() throws Exception {
        list.findViewById(R.id.material_item_view_delete_container).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        // The list is paused and resumed while empty. Then a second copy of the recording is saved
        // while the list is paused, as when the user leaves the list and returns.
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(list);
        android.callActivityOnResume(list);
        android.callActivityOnPause(list);
        AppDriver.start(new Intent(list, CompleteFaceRecordActivity.class).putExtra("output", recording)).findViewById(R.id.txt_save).performClick();
        // The resumed list is expected to show the new draft, whose row is clicked below.
        android.callActivityOnResume(list);
        AppDriver.settle(5);
        list.findViewById(R.id.ll_content).performClick();
        assertEquals(new ComponentName(list, RecordActivity.class), shadowOf(list).getNextStartedActivity().getComponent());
    }

    /**
     * Searches depth first for the first shown TextView whose text equals text. It clicks that
     * view and stops, and returns false when none is found.
     */
    private static boolean click(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (click(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
