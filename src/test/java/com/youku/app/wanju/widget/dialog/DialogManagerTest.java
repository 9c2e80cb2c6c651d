/*
 * Checks the delete confirmation on a draft row. The row's delete button opens a dialog with the
 * confirmation title. Its left button closes the dialog and leaves the stored drafts alone, while
 * its right button removes the draft from both the database and the list's adapter. The dialog is
 * opened anew for each answer.
 */
package com.youku.app.wanju.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.widget.swipopenhelper.SwipeOpenItemTouchHelperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DialogManagerTest {

    /**
     * Needs the drafts page open with at least one laid-out row; clicks the first row's delete
     * container and returns the dialog after checking its title.
     */
    private static Dialog askToDelete(RecyclerView list) throws Exception {
        AppDriver.settle(11); // a second click on the same view within a second is dropped
        list.getChildAt(0).findViewById(R.id.material_item_view_delete_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认删除", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        return dialog;
    }

    @Test
    public void noKeepsTheDraftAndYesDeletesIt() throws Exception {
        RecyclerView list = (RecyclerView) SwipeOpenItemTouchHelperTest.openDrafts("draft").findViewById(R.id.recyclerView);
        RecordOutputDao dao = new RecordOutputDao(YoukuApplication.getInstance());
        // The count is read from the database before any click, so the checks hold whatever drafts
        // already exist.
        int drafts = dao.queryAll("createTime", false).size();

        Dialog dialog = askToDelete(list);
        dialog.findViewById(R.id.btn_left).performClick(); // 否
        assertFalse(dialog.isShowing());
        assertEquals(drafts, dao.queryAll("createTime", false).size());

        dialog = askToDelete(list);
        dialog.findViewById(R.id.btn_right).performClick(); // 是
        // Unlike the left button, the right one is followed by settling before the dialog state
        // and counts are read.
        AppDriver.settle(5);
        assertFalse(dialog.isShowing());
        assertEquals(drafts - 1, dao.queryAll("createTime", false).size());
        // The stored rows and the adapter both drop by exactly one.
        assertEquals(drafts - 1, list.getAdapter().getItemCount());
    }
}
