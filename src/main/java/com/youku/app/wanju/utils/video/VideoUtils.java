package com.youku.app.wanju.utils.video;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.android.base.image.VideoImageDecoder;

import java.util.ArrayList;
import java.util.List;

public class VideoUtils {

    /**
     * The frame of the video at timeMs, or null when it cannot be read.
     */
    public static Bitmap getCurrentVideoBitmap(String videoPath, long timeMs) {
        return VideoImageDecoder.createVideoThumbnail(videoPath, timeMs,
                MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
    }

    /**
     * count frame times (ms) spread evenly from startMs towards endMs, one at the start of each
     * equal part.
     */
    public static List<Long> getVideoThumbnails(String videoPath, int startMs, int endMs, int count) {
        List<Long> positions = new ArrayList<Long>();
        long step = (endMs - startMs) / count;
        for (int i = 0; i < count; i++) {
            positions.add(startMs + i * step);
        }
        return positions;
    }
}
