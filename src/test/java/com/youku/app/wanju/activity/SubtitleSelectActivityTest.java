/*
 * Follows a subtitle from choice to recording. The record screen for item 101 with both roles
 * opens the subtitle selection, which must show the title and its lines. Clicking the entry and
 * then the dialog's left button opens the line editor, where the first line is rewritten and
 * saved. Each result is handed back by hand, first from the editor to the selection and then from
 * the selection to the record screen. Both use the intents peeked when those screens started.
 * Finally the record screen's next step must carry the edited line, and the chosen subtitle's
 * title, in its RecordOutput.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.record.Dubbing;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.record.bean.SubtitleData;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubtitleSelectActivityTest {

    @Test
    public void choosesASubtitleEditsALineAndTheRecordScreenTakesIt() throws Exception {
        Activity home = Dubbing.home();
        Activity record = Dubbing.bothRoles(home, 101);
        Dubbing.click(record, R.id.iv_edit_lyric);
        // peek leaves the intent in place for Dubbing.next to take, and the copy kept here is what
        // the selection's result is later delivered against.
        Intent select = shadowOf(record).peekNextStartedActivity();
        Activity subtitles = Dubbing.next(record);
        assertTrue(AppDriver.visibleTexts(subtitles).toString(), AppDriver.visibleTexts(subtitles).containsAll(Arrays.asList(
                "城墙上的告白", "曾经有一份真挚的感情摆在我的面前\n我没有珍惜\n等到失去的时候才后悔莫及")));

        Dubbing.click(subtitles, R.id.ll_rootview);
        AppDriver.settle(20);
        Dubbing.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left));
        Intent edit = shadowOf(subtitles).peekNextStartedActivity();
        Activity editor = Dubbing.next(subtitles);
        EditText first = (EditText) editor.findViewById(R.id.lyric_editview);
        // The text is set between gaining and losing focus, as a user typing into the field would
        // do it.
        first.requestFocus();
        first.setText("曾经有一份真挚的配音");
        first.clearFocus();
        Dubbing.click(editor, R.id.common_head_btn_right);

        shadowOf(subtitles).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        SubtitleData edited = (SubtitleData) shadowOf(subtitles).getResultIntent().getSerializableExtra("data");
        assertEquals("曾经有一份真挚的配音", edited.getLyricList().get(0).getInfo());
        // The line's end time stays 3500: changing the words does not change the timing.
        assertEquals(3500, edited.getLyricList().get(0).getEndTime());

        // The selection's result, holding the edited SubtitleData, goes to the record screen
        // through the intent peeked when the selection started.
        shadowOf(record).receiveResult(select, Activity.RESULT_OK, shadowOf(subtitles).getResultIntent());
        AppDriver.settle(5);
        Dubbing.click(record, R.id.txt_next);
        Dubbing.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left));
        // The started intent's record extra is the RecordOutput the next screen receives.
        RecordOutput output = (RecordOutput) shadowOf(record).getNextStartedActivity().getSerializableExtra("record");
        assertEquals("曾经有一份真挚的配音", output.getLyricList().get(0).getInfo());
        assertEquals(edited.getTitle(), output.getEditCacheSubtitle().getTitle());
    }
}
