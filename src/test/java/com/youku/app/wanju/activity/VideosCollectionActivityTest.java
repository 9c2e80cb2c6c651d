/*
 * Opens a collection screen from home, with no user, by calling VideosCollectionActivity.launch
 * with id "1" and a title. It then checks that the title and the collection's products show, and
 * that a product outside the collection does not.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.youku.app.wanju.AppDriver;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideosCollectionActivityTest {

    @Test
    public void opensCollectionWithItsProducts() throws Exception {
        Activity home = VideoDetailsActivityTest.home(null);
        VideosCollectionActivity.launch(home, "1", "编辑精选");
        Activity collection = AppDriver.next(home, 10);
        List<String> texts = AppDriver.visibleTexts(collection);
        assertTrue(texts.containsAll(Arrays.asList("编辑精选", "至尊宝的告白", "团团吃竹笋", "茶餐厅老板")));
        // The absent product shows the list is limited to this collection, not the whole
        // catalogue.
        assertFalse(texts.contains("我来配紫霞"));
    }
}
