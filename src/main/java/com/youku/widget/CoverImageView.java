/*
 * Shows a cover image fetched by Universal Image Loader, fading it in when a bitmap arrives and
 * fading it out or hiding it when cleared. The view's generic tag holds the URL of the cover now
 * shown. loadingCoverImage compares the URL against that tag and hands the finished bitmap to
 * setCoverDrawable, which records the tag and runs the fade. The resource-based setter and
 * toggleCoverImage cancel any pending load and fall back to a resource image. The tag, the single
 * alphaAnimator and defaultRes are shared by all these paths.
 */
package com.youku.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.youku.base.util.Logger;

public class CoverImageView extends ImageView {
    private static final String TAG = "CoverImageView";
    /**
     * The one fade in use at a time. Only the fade-out gets an AnimatorListener, which is how
     * setCoverDrawable tells a running fade-out from a running fade-in.
     */
    private ValueAnimator alphaAnimator;
    /**
     * Stays 0 until setDefaultImageRes is called. toggleCoverImage skips the reset while it is 0.
     */
    private int defaultRes;

    public CoverImageView(Context context) {
        super(context);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Records the placeholder for later resets and also shows it right away.
     */
    public void setDefaultImageRes(@DrawableRes int res) {
        defaultRes = res;
        setImageResource(res);
    }

    public void loadingCoverImage(String url) {
        loadingCoverImage(url, true);
    }

    /**
     * Does nothing when the tag already equals url, so repeating the call for the cover on screen
     * starts no reload. The tag is only written on completion, so two calls for the same URL
     * before it finishes both start loads. The cancel makes the second replace the first.
     */
    public void loadingCoverImage(final String url, final boolean animation) {
        Logger.d(TAG, "loadingCoverImage: " + url + " animation: " + animation + " coverTag: " + getCoverTag());
        if (!hasCoverTag(url)) {
            ImageLoader.getInstance().cancelDisplayTask(this);
            ImageLoader.getInstance().displayImage(url, this, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The tag is checked again here because it may have been set to this URI since
                    // the load began. That avoids a second fade of the same cover.
                    if (!hasCoverTag(imageUri)) {
                        setCoverDrawable(loadedImage, imageUri, animation);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * Cancels the pending load first so a late bitmap cannot replace this resource. Setting the
     * tag to null makes the next loadingCoverImage load any non-null URL.
     */
    public void setCoverDrawable(int coverRes) {
        Logger.d(TAG, "setCoverDrawableRes:  " + coverRes + " this: " + this);
        ImageLoader.getInstance().cancelDisplayTask(this);
        setImageResource(coverRes);
        setCoverTag(null);
    }

    /**
     * Uses the view's generic tag, so any other setTag call on this view also changes which cover
     * counts as shown.
     */
    public void setCoverTag(String url) {
        setTag(url);
    }

    public String getCoverTag() {
        return getTag() != null ? getTag().toString() : null;
    }

    public boolean hasCoverTag(String url) {
        // A null tag gives false even for a null url; for example, tag "a" and url "a" give true.
        return (getTag() != null) ? TextUtils.equals(getTag().toString(), url) : false;
    }

    /**
     * Both showing and hiding reset to the default image when one is set, but the tag is kept. A
     * later loadingCoverImage with the same URL therefore still does nothing.
     */
    public void toggleCoverImage(boolean show) {
        Logger.d(TAG, "toggleCoverImage: " + show);
        if (!show) {
            ImageLoader.getInstance().cancelDisplayTask(this);
        }
        if (defaultRes != 0) {
            setImageResource(defaultRes);
        }
        setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isCoverImageShow() {
        return getVisibility() == View.VISIBLE;
    }

    public void setCoverDrawable(Bitmap drawable, String tag) {
        setCoverDrawable(drawable, tag, true);
    }

    /**
     * The tag is recorded before the null check, so even a null bitmap stores tag.
     */
    public void setCoverDrawable(Bitmap drawable, String tag, boolean animation) {
        Logger.d(TAG, "setCoverDrawable.animation:  " + animation + " drawable: " + drawable + " this: " + this);
        setCoverTag(tag);
        if (drawable != null) {
            // A running fade-out (the only fade with a listener) is stopped without hiding the view.
            if (alphaAnimator != null && alphaAnimator.isRunning() && alphaAnimator.getListeners() != null) {
                alphaAnimator.removeAllListeners();
                alphaAnimator.cancel();
                // The cancelled fade-out left alpha partway down. This restores the same end value
                // the fade-in uses.
                setImageAlpha(0xFE);
            }
            setImageBitmap(drawable);
            setVisibility(VISIBLE);
            // A new fade-in starts only when no fade is running. If a fade-in is already running,
            // it continues over the new bitmap.
            if (animation && (alphaAnimator == null || !alphaAnimator.isRunning())) {
                // Alpha goes from 0 to 0xFE over 200 ms.
                alphaAnimator = ValueAnimator.ofInt(0, 0xFE).setDuration(200);
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setImageAlpha((int) animation.getAnimatedValue());
                    }
                });
                alphaAnimator.start();
            }
        } else {
            // A null bitmap fades out over 300 ms when animation is asked for and nothing is
            // running. Otherwise it hides at once.
            if (animation && (alphaAnimator == null || !alphaAnimator.isRunning())) {
                alphaAnimator = ValueAnimator.ofInt(0xFE, 0).setDuration(300);
                alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setImageAlpha((int) animation.getAnimatedValue());
                    }
                });
                alphaAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Alpha is reset before hiding so the next bitmap shown is not left
                        // transparent.
                        setImageAlpha(0xFE);
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                alphaAnimator.start();
            } else {
                // Shows the default image even when defaultRes is still 0.
                setImageResource(defaultRes);
                setVisibility(GONE);
            }
        }
    }

}
