/*
 * Saves a draft and opens the drafts page from the home screen, then drags the first row sideways
 * with synthetic touches. A leftward swipe must shift the row's content by exactly the delete
 * container's width, and a rightward swipe must bring it back to zero. openDrafts is also used by
 * the dialog test to reach a row with a delete button.
 */
package com.youku.app.wanju.widget.swipopenhelper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.db.model.Material;
import com.youku.app.wanju.db.ormlite.MaterialDao;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.record.bean.RecordOutput;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SwipeOpenItemTouchHelperTest {

    /** Saves one draft and opens the drafts page from the home screen's mine tab. */
    public static Activity openDrafts(String title) throws Exception {
        Material material = new Material();
        // The material is stored first so the saved draft refers to a stored row.
        new MaterialDao(YoukuApplication.getInstance()).saveOrUpdate(material);
        RecordOutput draft = new RecordOutput();
        draft.setTitle(title);
        draft.setMaterial(material);
        new RecordOutputDao(YoukuApplication.getInstance()).save(draft);
        Activity home = AppDriver.next(AppDriver.launch(), 100);
        home.findViewById(R.id.mine_item_draft_count).performClick();
        return AppDriver.next(home, 10);
    }

    /**
     * Sends a down, ten evenly spaced moves and an up, all at y 50 with one timestamp; from 600 to
     * 200 the moves land at 560, 520, ... 200. It then settles so the row comes to rest before its
     * translation is read.
     */
    private static void swipe(RecyclerView list, int fromX, int toX) throws Exception {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 50, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 50, 0));
        AppDriver.settle(5);
    }

    @Test
    public void swipingADraftRowOpensItsDeleteActionAndSwipingBackClosesIt() throws Exception {
        RecyclerView list = (RecyclerView) openDrafts("draft").findViewById(R.id.recyclerView);
        View row = list.getChildAt(0);
        View content = row.findViewById(R.id.ll_content);

        swipe(list, 600, 200);
        // Open means shifted left by the delete container's width, within half a pixel.
        assertEquals(-row.findViewById(R.id.material_item_view_delete_container).getWidth(), content.getTranslationX(), 0.5f);
        swipe(list, 200, 600);
        assertEquals(0, content.getTranslationX(), 0.5f);
    }
}
