/*
 * Checks that the Robolectric application object sets up what its getters return, tracks the
 * resumed activity, finds selections by category id and round-trips preferences.
 */
package com.youku.app.wanju;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.youku.app.wanju.api.ApiServiceManager;
import com.youku.app.wanju.db.model.Selection;
import com.youku.base.util.PreferencesUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class YoukuApplicationTest {

    @Test
    public void startSetsUpWhatItsGettersReturn() {
        // RuntimeEnvironment returns the application Robolectric created, which is a
        // YoukuApplication, so the cast holds.
        YoukuApplication app = (YoukuApplication) RuntimeEnvironment.getApplication();
        assertSame(app, YoukuApplication.getInstance());
        assertNotNull(app.getDBHelper());
        assertNotNull(app.getDiskLruCacheManager());
        assertNotNull(ApiServiceManager.getInstance());

        // A write followed by a read of the same key shows the disk cache works right after
        // startup.
        app.getDiskLruCacheManager().cacheString("k", "v");
        assertEquals("v", app.getDiskLruCacheManager().readStringfromCache("k"));

        // setup runs create, start and resume. The resumed activity is expected to be tracked, and
        // to be cleared to null on pause rather than left in place.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), app.getCurrentResumedActivity());
        controller.pause();
        assertNull(app.getCurrentResumedActivity());
    }

    @Test
    public void selectionIsFoundByItsCategoryId() {
        YoukuApplication app = YoukuApplication.getInstance();
        // Both entries carry id 3, but only the first is of kind "category". Lookup by 3 is
        // expected to give that one, and an id with no entry gives null.
        List<Selection> categories = Arrays.asList(new Selection("category", "Film", 3), new Selection("lang", "Cantonese", 3));
        app.setGroupSelections(Collections.singletonList(categories));
        assertEquals("Film", app.getSelectionById(3).name);
        assertNull(app.getSelectionById(4));
    }

    @Test
    public void preferencesRoundTrip() {
        PreferencesUtil.putValue("name", "dub");
        PreferencesUtil.putStringArrays(new String[]{"a", "b"}, "history");
        assertEquals("dub", PreferencesUtil.getString("name"));
        assertArrayEquals(new String[]{"a", "b"}, PreferencesUtil.getStringArrays("history"));
        // Storing null is expected to remove the value, so the read gives null.
        PreferencesUtil.putValue("name", null);
        assertNull(PreferencesUtil.getString("name"));
    }
}
