/*
 * Binding adapters that let layouts set an ImageView's picture from a string address, a Uri, a
 * drawable or a resource id, chosen by which attributes a layout sets. String addresses ending in
 * ".gif" go to ImageLoaderManager.loadImage with the view's context. Other addresses go to the
 * shared loader instance's displayImage, with options built per call when a fail or loading
 * drawable is given. Empty addresses fall back to a given drawable or clear the view.
 */
package com.youku.app.wanju.databinding.plugin;

import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.android.base.image.ImageLoaderManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.youku.base.util.Logger;
import com.youku.base.util.StringUtil;

public class ImageViewBindingAdatper {

    @BindingAdapter({"android:src"})
    public static void setImageUri(ImageView view, String imageUri) {

        Logger.w("setImageUri: " + imageUri);
        if (!StringUtil.isNull(imageUri)) {
            if (imageUri.endsWith(".gif")){
                ImageLoaderManager.loadImage(view.getContext(), imageUri, view);
            } else
                ImageLoaderManager.getInstance().displayImage(imageUri, view);
        }
    }

    /**
     * requireAll means this adapter applies only when a layout sets both attributes; with an empty
     * address and a null default, the current image is kept.
     */
    @BindingAdapter(value = {"android:src", "default"}, requireAll = true)
    public static void setImageWithDefault(ImageView view, String imageUri, Drawable defaulDrawable) {

        Logger.w("setImageWithDefault: " + imageUri + " default: " + defaulDrawable);
        if (!StringUtil.isNull(imageUri)) {
            if (imageUri.endsWith(".gif")){
                ImageLoaderManager.loadImage(view.getContext(), imageUri, view);
            } else
                ImageLoaderManager.getInstance().displayImage(imageUri, view);
        } else if (defaulDrawable != null){
            view.setImageDrawable(defaulDrawable);
        }
    }

    @BindingAdapter({"android:src", "options"})
    public static void setImageUrl(ImageView view, String imageUri, DisplayImageOptions options) {
        Log.d("TAG", "load image." + "uri: " + imageUri + " options: " + options);

        // An empty address with non-null options still goes to displayImage, while null options
        // with any non-gif address clear the view. FragmentTaskItemLayoutBinding calls this method
        // directly with the task icon and its options.
        if (!StringUtil.isNull(imageUri) && imageUri.endsWith(".gif")){
            ImageLoaderManager.loadImage(view.getContext(), imageUri, view);
        } else if (options != null) {
            ImageLoaderManager.getInstance().displayImage(imageUri, view, options);
        } else {
            view.setImageDrawable(null);
        }
    }

    @BindingAdapter({"android:src", "error"})
    public static void setImageUri(ImageView view, String imageUri, Drawable error) {
        Log.d("TAG", "load image." + "uri: " + imageUri + " error: " + error);

        if (!StringUtil.isNull(imageUri)){
            if (imageUri.endsWith(".gif")) {
                ImageLoaderManager.loadImage(view.getContext(), imageUri, view);
            } else {
                // Built fresh on each call: resets the view before loading, caches in memory and
                // on disk, and decodes as RGB_565, which uses two bytes per pixel instead of four
                // for ARGB_8888 and drops alpha.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnFail(error)
                        .build();
                ImageLoaderManager.getInstance().displayImage(imageUri, view, options);
            }
        } else if (error != null) {
            // An empty address shows the error drawable directly, since no load runs that could
            // fail and show it.
            view.setImageDrawable(error);
        }
    }

    @BindingAdapter({"android:src", "loading", "error"})
    public static void setImageUri(ImageView view, String imageUri, Drawable loading, Drawable error) {
        if (!StringUtil.isNull(imageUri)){
            if (imageUri.endsWith(".gif")) {
                ImageLoaderManager.loadImage(view.getContext(), imageUri, view);
            } else {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageOnLoading(loading)
                        .showImageOnFail(error)
                        .build();
                ImageLoaderManager.getInstance().displayImage(imageUri, view, options);
            }
        } else {
            // Unlike the error-only variant, an empty address here clears the image instead of
            // showing either drawable.
            view.setImageDrawable(null);
        }
    }

    @BindingAdapter({"android:src"})
    public static void setImageUri(ImageView view, Uri imageUri) {
        // Uri sources are ignored.
    }

    @BindingAdapter({"android:src"})
    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    @BindingAdapter({"android:src"})
    public static void setImageResource(ImageView imageView, int resource){
        imageView.setImageResource(resource);
    }
}
