/*
 * Exercises the search page opened from the home screen: a query submitted through the editor's
 * send action, results read as visible texts, one series result opened, and the history list read
 * from its ListView. The first test expects history newest first, kept when the page is finished
 * and reopened, and emptied for later openings by the clean button.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching from the home screen: results of each kind, opening one, and the kept history. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchActivityTest {

    /**
     * Sets the text and fires IME_ACTION_SEND on the box as the keyboard's send key would, so the
     * page's editor-action handling runs the search.
     */
    private static void search(Activity page, String text) {
        EditText box = page.findViewById(R.id.home_search);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    private static Activity openSearch(Activity home) throws Exception {
        home.findViewById(R.id.home_search_lin).performClick();
        return AppDriver.next(home, 50);
    }

    /** The searches the history shows, newest first. */
    private static List<String> history(Activity page) throws InterruptedException {
        AppDriver.settle(2);
        ListView list = page.findViewById(R.id.search_history_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.search_history_item_text)).getText().toString());
        }
        return shown;
    }

    @Test
    public void searchShowsEachKindOpensOneAndKeepsItsHistory() throws Exception {
        Activity home = AppDriver.next(AppDriver.launch(), 100);
        Activity page = openSearch(home);
        // Robolectric gives each test fresh app data, so no history exists yet.
        assertEquals(Arrays.asList(), history(page));

        search(page, "熊猫");
        AppDriver.settle(20);
        List<String> texts = AppDriver.visibleTexts(page);
        assertTrue(texts.containsAll(Arrays.asList("熊猫小馆", "大头秀初体验", "大头熊猫秀", "没有找到相关用户")));
        RecyclerView series = page.findViewById(R.id.series_list);
        series.getChildAt(0).findViewById(R.id.series_favorite_container).performClick();
        assertTrue(AppDriver.next(page, 50) instanceof SeriesDetailsActivity);

        search(page, "粤语");
        AppDriver.settle(20);
        assertTrue(AppDriver.visibleTexts(page).containsAll(Arrays.asList("练习粤语发音", "萌萌哒", "粤语配音练习中")));
        ((EditText) page.findViewById(R.id.home_search)).setText("");
        assertEquals(Arrays.asList("粤语", "熊猫"), history(page));

        page.finish();
        page = openSearch(home);
        assertEquals(Arrays.asList("粤语", "熊猫"), history(page));
        page.findViewById(R.id.search_history_btn_clean).performClick();
        assertEquals(Arrays.asList(), history(page));
        page.finish();
        assertEquals(Arrays.asList(), history(openSearch(home)));
    }

    @Test
    public void aSearchPageOpenedForOneKindOfResultSearchesEverything() throws Exception {
        Activity home = AppDriver.next(AppDriver.launch(), 100);
        // Opened for the product kind only, yet the asserts expect titles the full search showed
        // for the same query.
        HomeSearchActivity.launch(home, HomeSearchActivity.PRODUCT_SEARCH_TYPE);
        Activity page = AppDriver.next(home, 50);
        search(page, "熊猫");
        AppDriver.settle(20);
        assertTrue(AppDriver.visibleTexts(page).containsAll(Arrays.asList("熊猫小馆", "大头秀初体验")));
    }
}
