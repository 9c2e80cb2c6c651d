package com.youku.app.wanju;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app from its launcher on, with the stand-in API host running;
 * prints each screen reached and saves a PNG of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = AppDriver.launch();
        for (int screen = 1; activity != null && screen <= 5; screen++) {
            File png = AppDriver.screenshot(activity, new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png"));
            System.out.println("screen " + screen + ": " + activity.getClass().getName());
            System.out.println("  texts: " + AppDriver.visibleTexts(activity));
            System.out.println("  picture: " + png.getPath());
            activity = AppDriver.next(activity, 100);
        }
    }
}
