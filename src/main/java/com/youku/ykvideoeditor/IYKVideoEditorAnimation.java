/*
 * Contract for a source that hands out frames one at a time, each with a bitmap, timestamp and
 * flag, plus total duration and a release call.
 */
package com.youku.ykvideoeditor;

import android.graphics.Bitmap;

public interface IYKVideoEditorAnimation {
    class Frame {
        public Bitmap mBitmap = null;
        public double timeStamp = 0;
        public int flag = 0;
    }

    /**
     * 获取下一帧数据
     */
    Frame getFrame();

    /**
     * 获取数据的总时间
     */
    double getDuration();

    /**
     * 释放数据
     */
    void release();

}
