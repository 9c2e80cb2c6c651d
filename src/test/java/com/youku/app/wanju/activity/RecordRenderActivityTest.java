/*
 * Reaches the render screen through the Dubbing helpers from the home screen, plays it and checks
 * that the time label advances. It then drags the txt_left control, picks the gufeng subtitle
 * style and goes next, and reads the RecordOutput the screen passes to CompleteFaceRecordActivity.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.record.Dubbing;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.record.player.ISubTitlePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordRenderActivityTest {

    @Test
    public void playsTheDubbingAndTakesTheMixVolumesAndSubtitleStyleOn() throws Exception {
        Activity render = Dubbing.start(Dubbing.dubbed(Dubbing.home(), 201));
        // The visible texts serve as the failure message, so a wrong label shows what was on
        // screen.
        assertTrue(AppDriver.visibleTexts(render).toString(), AppDriver.visibleTexts(render).contains("00:00 / 00:10"));
        Dubbing.click(render, R.id.iv_play);
        AppDriver.settle(25);
        assertTrue(AppDriver.visibleTexts(render).toString(), AppDriver.visibleTexts(render).contains("00:02 / 00:10"));

        // The drag is expected to lower the background music volume below 0.8 while the recorded
        // voice stays at 0.8.
        Dubbing.drag(render, render.findViewById(R.id.txt_left), 0, 100);
        Dubbing.click(render, R.id.btn_gufeng);
        Dubbing.click(render, R.id.txt_next);

        // The next screen is not started for real; its Intent is taken from the shadow activity.
        Intent complete = shadowOf(render).getNextStartedActivity();
        assertEquals(CompleteFaceRecordActivity.class.getName(), complete.getComponent().getClassName());
        RecordOutput output = (RecordOutput) complete.getSerializableExtra("output");
        assertEquals(ISubTitlePlayer.LYRIC_TYPE.TYPE_GUFENG, output.getLyricType());
        assertTrue(String.valueOf(output.getBgmVolume()), output.getBgmVolume() < 0.8f);
        assertEquals(0.8f, output.getRecordVolume(), 0.01f);
    }
}
