package com.android.base.image;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

public class VideoImageDecoder extends BaseImageDecoder {

    private static final String TAG = "VideoImageDecoder";

    /**
     * Uris of the form {@code video://PATH?frameTime=MS&kind=KIND} name one frame of a local video.
     */
    public static final String SCHEME = "video://";

    private static final int TARGET_SIZE_MICRO_THUMBNAIL = 96;

    public VideoImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
        String imageUri = decodingInfo.getImageUri();
        if (!imageUri.startsWith(SCHEME)) {
            return super.decode(decodingInfo);
        }
        Uri uri = Uri.parse(imageUri);
        String frameTime = uri.getQueryParameter("frameTime");
        String kind = uri.getQueryParameter("kind");
        return createVideoThumbnail(uri.getPath(),
                frameTime == null ? 0 : Long.parseLong(frameTime),
                kind == null ? MediaStore.Images.Thumbnails.FULL_SCREEN_KIND : Integer.parseInt(kind));
    }

    /**
     * The frame of the video at timeMs, or null when it cannot be read. kind is a
     * MediaStore.Images.Thumbnails kind: MICRO_KIND gives a 96x96 centre crop, any other the
     * whole frame.
     */
    public static Bitmap createVideoThumbnail(String filePath, long timeMs, int kind) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            Log.w(TAG, "createVideoThumbnail: " + filePath, e);
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "release: " + filePath, e);
            }
        }
        if (bitmap != null && kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, TARGET_SIZE_MICRO_THUMBNAIL, TARGET_SIZE_MICRO_THUMBNAIL,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    /**
     * source scaled and centre-cropped to width x height; see ThumbnailUtils.extractThumbnail.
     * Returns null for a null source.
     */
    public static Bitmap extractThumbnail(Bitmap source, int width, int height, int options) {
        return ThumbnailUtils.extractThumbnail(source, width, height, options);
    }
}
