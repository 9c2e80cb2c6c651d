/*
 * Settings for one recording: output file, encoded size and bit rate.
 */
package com.youku.camera.encoder;

import java.io.File;

public class EncoderConfig {
    final File mOutputFile;
    final int mWidth;
    // -1 keeps the aspect of the preview
    final int mHeight;
    /**
     * Bits per second, set on the encoder's format as given.
     */
    final int mBitRate;

    public EncoderConfig(File outputFile, int width, int height, int bitRate) {
        mOutputFile = outputFile;
        mWidth = width;
        mHeight = height;
        mBitRate = bitRate;
    }
}
