/*
 * Checks the home feed's RecyclerView adapter: the order of view types at the head and the tail of
 * the list, and that a video row shows the data of the VideoInfo tagged on it. The qualifiers fix
 * the screen at 360×640 dp, extra-high density, so layout and the set of bound rows stay the same
 * from run to run.
 */
package com.youku.app.wanju.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.VideoInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideosRecyclerViewAdapterTest {

    /**
     * Reads a TextView's text inside a row; an id that is missing or is not a TextView makes this
     * throw.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void homeFeedRowsTakeTheirItemsTypeAndShowItsData() throws Exception {
        // The screen after launch is the home screen, taken with a wait of 100.
        Activity home = AppDriver.next(AppDriver.launch(), 100);
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.standard_recycleview);
        RecyclerView.Adapter adapter = feed.getAdapter();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        // refresh header, banner, user and video cards, an activity, then the videos, load-more footer
        assertEquals(Arrays.asList(-10001, 4, 1, 2, 6422, 6421), types.subList(0, 6));
        // The final row is the load-more footer type.
        assertEquals(-10002, (int) types.get(types.size() - 1));

        // findViewHolderForAdapterPosition returns null for rows that are not bound, so the row is
        // scrolled in and laid out first.
        feed.scrollToPosition(5);
        AppDriver.settle(1);
        View item = feed.findViewHolderForAdapterPosition(5).itemView;
        VideoInfo video = (VideoInfo) item.getTag(R.integer.category_key_data);
        // The row's position tag reads 4 for adapter position 5, one behind the adapter index.
        assertEquals(4, item.getTag(R.integer.category_key_position));
        // The title shows the editor's comment when an editor is attached, otherwise the video's
        // description.
        assertEquals(video.editor != null ? video.editor.comment : video.desc, text(item, R.id.hotvideo_text_title));
        assertEquals(video.authorList.get(0).name, text(item, R.id.hotvideo_text_author));
        assertEquals(String.valueOf(video.likes), text(item, R.id.hotvideo_text_like));
    }
}
