package com.android.base.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoaderManager {

    /**
     * Must run once, from Application.onCreate, before any other call. Besides the usual uris it
     * sets up video:// frames (see VideoImageDecoder).
     */
    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(appContext)
                .imageDownloader(new BaseImageDownloader(appContext) {
                    @Override
                    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
                        // A video frame has nothing to download; the decoder reads it from the file.
                        if (imageUri.startsWith(VideoImageDecoder.SCHEME)) {
                            return null;
                        }
                        return super.getStreamFromOtherSource(imageUri, extra);
                    }
                })
                .imageDecoder(new VideoImageDecoder(false))
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build())
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }

    public static void loadImage(Context context, String uri, ImageView imageView) {
        loadImage(uri, imageView, 0);
    }

    public static void loadImage(Context context, String uri, ImageView imageView, int defaultResId) {
        loadImage(uri, imageView, defaultResId);
    }

    /**
     * Shows defaultResId while loading, on failure and for an empty uri; 0 shows nothing then.
     */
    public static void loadImage(String uri, ImageView imageView, int defaultResId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    /**
     * Loads uri with no view to show it in; listener gets the bitmap.
     */
    public static void loadImage(Context context, String uri, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(uri, listener);
    }
}
