/*
 * Checks how the splash screen uses the boot activity the server offers. On the first launch
 * nothing is stored yet, so the jump row is hidden and the home screen starts with no jump URL. A
 * second splash, built from the launcher intent, shows the stored activity. The test waits for its
 * image to load from the loader's threads and checks that the skip countdown ticks down. It then
 * taps the image and reads the activities started from there until one names a component, which
 * must be the interaction web page for activity 1.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void theServersBootActivityShowsFromTheNextLaunchWithItsImageSkipAndJump() throws Exception {
        // first launch: nothing kept yet, so the splash goes straight on while the boot activity is fetched
        Activity splash = AppDriver.launch();
        assertEquals(View.GONE, splash.findViewById(R.id.splash_jump_lin).getVisibility());
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        // No jump URL goes to home, because no activity is stored yet.
        assertFalse(home.hasExtra("EXTRA_JUMP_URL"));

        Intent launcher = splash.getPackageManager().getLaunchIntentForPackage(splash.getPackageName());
        // Built from the package's real launch intent, so the second splash goes through the same
        // start as a cold launch.
        splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_jump_lin).getVisibility());
        assertEquals("跳过(3)", ((TextView) splash.findViewById(R.id.splash_jump_text)).getText().toString());
        // the image comes from the loader's cache on its own threads; the stand-in draws boot_1.jpg 320 x 180
        ImageView image = (ImageView) splash.findViewById(R.id.splash_img);
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, so at most about 5
        // seconds, until the bitmap is 320 wide; the cast means a BitmapDrawable must be set from
        // the first round.
        for (int i = 0; i < 500 && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 320; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        AppDriver.settle(10);
        // One tick has passed after settle(10): the countdown goes from 3 to 2.
        assertEquals("跳过(2)", ((TextView) splash.findViewById(R.id.splash_jump_text)).getText().toString());

        splash.findViewById(R.id.splash_img).performClick();
        Activity jumped = AppDriver.start(shadowOf(splash).getNextStartedActivity());
        Intent page;
        // Started intents with no component are passed over until the first one that names an
        // activity class.
        do {
            page = shadowOf(jumped).getNextStartedActivity();
        } while (page.getComponent() == null);
        assertEquals(InteractionWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("KEY_EXTRA_URL").endsWith("/page/activity/1"));
    }
}
