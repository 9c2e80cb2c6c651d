/*
 * Drives the dubbing flow from the home screen to the completion screen for material 201 and
 * exercises the cover chooser it opens. The first test drags the thumbnail strip, commits, and
 * hands the chooser's result back to the completion screen by hand. It then saves and checks that
 * the newest stored draft carries the chosen time. The second test builds the chooser from the
 * same kind of start intent and backs out as soon as the main looper is idle, then runs the rest
 * of its lifecycle.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.record.Dubbing;
import com.youku.app.wanju.record.bean.RecordOutput;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class YkVideoCoreChangeCoverActivityTest {

    @Test
    public void choosesTheCoverFrameFromTheThumbnails() throws Exception {
        Activity complete = Dubbing.completing(Dubbing.home(), 201);
        Dubbing.click(complete, R.id.txt_choose_cover);
        // Peeking, unlike getNextStartedActivity, leaves the intent queued for Dubbing.next, and
        // the kept intent is the request that the result is matched to later.
        Intent pick = shadowOf(complete).peekNextStartedActivity();
        Activity cover = Dubbing.next(complete);
        assertTrue(((ImageView) cover.findViewById(R.id.iv_cover)).getDrawable() instanceof BitmapDrawable);

        Dubbing.drag(cover, cover.findViewById(R.id.thumbnailsView), 150, 0);
        Dubbing.click(cover, R.id.btn_commit);
        // A missing extra reads as 0 and fails the check below; the message shows the value that
        // came back.
        double time = shadowOf(cover).getResultIntent().getDoubleExtra("time", 0);
        assertTrue(String.valueOf(time), time > 0);

        // Robolectric does not pass results between activities by itself, so the chooser's result
        // intent is delivered here under the original request intent.
        shadowOf(complete).receiveResult(pick, Activity.RESULT_OK, shadowOf(cover).getResultIntent());
        AppDriver.settle(10);
        Dubbing.click(complete, R.id.txt_save);
        List<RecordOutput> drafts = new RecordOutputDao(RuntimeEnvironment.getApplication()).getRecordListByMaterial("201");
        // The last draft for material 201 is taken as the one just saved; an empty list throws an
        // index error here instead of failing an assertion.
        RecordOutput draft = drafts.get(drafts.size() - 1);
        // The draft stores milliseconds: seconds times 1000, truncated by the cast, so 2.5 seconds
        // is expected as 2500.
        assertEquals((long) (1000 * time), draft.getSelectCoverPosition());
    }

    @Test
    public void leavingRightAfterTheThumbnailsAreDone() throws Exception {
        Activity complete = Dubbing.completing(Dubbing.home(), 201);
        Dubbing.click(complete, R.id.txt_choose_cover);
        // getNextStartedActivity removes the intent from the queue, and setup() takes the built
        // chooser through create, start and resume.
        ActivityController<YkVideoCoreChangeCoverActivity> cover = Robolectric.buildActivity(
                YkVideoCoreChangeCoverActivity.class, shadowOf(complete).getNextStartedActivity()).setup();
        // Running the posted main-thread work first puts the back tap after the thumbnails have
        // finished loading.
        shadowOf(Looper.getMainLooper()).idle();
        cover.get().findViewById(R.id.iv_back).performClick();
        // The lifecycle is finished after the back tap, and the check that follows runs once the
        // app has settled.
        cover.pause().stop().destroy();
        AppDriver.settle(5);
        assertTrue(cover.get().isFinishing());
    }
}
