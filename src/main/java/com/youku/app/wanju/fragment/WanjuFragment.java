/*
 * Base class for fragments that show a loading layout and a shared failure/empty layout inside
 * rootView. onViewCreated gets the failure layout from the subclass, binds its image and text
 * views, and attaches a click listener that calls refreshView while isEnableFailedRefresh is true.
 * showNoConnectUI and showNothingUI reuse that one layout; they differ in image, text and whether
 * the retry sub-tip is shown, and hideNothingUI hides it again. Until onViewCreated binds the
 * views, the show and hide methods change nothing.
 */
package com.youku.app.wanju.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.base.BaseFragment;
import com.youku.app.wanju.R;

public abstract class WanjuFragment extends BaseFragment {
    private ImageView page_fail_error_img;
    private TextView page_fail_text_tips;
    private TextView page_fail_text_sub_tips;
    private View page_load_fail_layout;

    /**
     * Subclasses can set this to false so taps on the failure layout no longer reload.
     */
    protected boolean isEnableFailedRefresh = true;

    /**
     * 如果使用此方法，必须在当前View中包含page_loading_layout的id
     */
    View getPageLoadingLayout() {
        // The view is looked up on every call and is null when the layout lacks this id; callers
        // check for null.
        return rootView.findViewById(R.id.page_loading_layout);
    }

    abstract ViewGroup getPageLoadFailLayout();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup failLayout = getPageLoadFailLayout();
        if (failLayout != null) {
            page_load_fail_layout = failLayout;
            page_fail_error_img = (ImageView) failLayout.findViewById(R.id.page_fail_error_img);
            page_fail_text_tips = (TextView) failLayout.findViewById(R.id.page_fail_text_tips);
            page_fail_text_sub_tips = (TextView) failLayout.findViewById(R.id.page_fail_text_sub_tips);
            // Both the sub-tip and the whole failure layout act as retry targets.
            page_fail_text_sub_tips.setOnClickListener(onClickListener);
            page_load_fail_layout.setOnClickListener(onClickListener);
        }
    }

    public void toggleLoadingLayout(boolean show) {
        View loading = getPageLoadingLayout();
        if (loading != null) {
            View loading_image_anim = loading.findViewById(R.id.loading_image_anim);
            if (loading_image_anim != null) {
                // The animation is only started or stopped when the background is an
                // AnimationDrawable, and it is stopped only if it is running; the loading view's
                // visibility is toggled either way.
                if (loading_image_anim.getBackground() instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) loading_image_anim.getBackground();
                    if (show) {
                        animationDrawable.start();
                    } else if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                }
            }
            loading.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (R.id.page_fail_text_sub_tips == view.getId()
                    || R.id.page_load_fail_layout == view.getId()) {
                if (isEnableFailedRefresh) {
                    refreshView();
                }
            }
        }
    };


    /**
     * 显示网络错误提示
     */
    protected void showNoConnectUI() {
        // Does nothing until onViewCreated has bound the failure layout.
        if (page_load_fail_layout == null) {
            return;
        }
        page_load_fail_layout.setVisibility(View.VISIBLE);
        page_fail_error_img.setImageResource(R.drawable.img_noconnect);
        page_fail_text_tips.setText(R.string.net_error_tips);
        page_fail_text_sub_tips.setText(R.string.black_page_reload);
        page_fail_text_sub_tips.setVisibility(View.VISIBLE);
    }

    protected void hideNothingUI() {
        if (page_load_fail_layout == null) {
            return;
        }
        page_load_fail_layout.setVisibility(View.GONE);
    }

    protected boolean isNothingUIShow() {
        // True for both the no-connection and the empty states, since they share this layout.
        return (page_load_fail_layout != null
                && page_load_fail_layout.getVisibility() == View.VISIBLE);
    }

    /**
     * 显示空页面提示语。此时提示语是默认提示语
     */
    protected void showNothingUI() {
        showNothingUI(R.string.black_text_tips);
    }

    protected void showNothingUI(@StringRes int resId) {
        String text = getResources().getString(resId);
        showNothingUI(text);
    }

    /**
     * Unlike showNoConnectUI, this hides the retry sub-tip and uses the blank image.
     */
    protected void showNothingUI(String text) {
        if (page_load_fail_layout == null) {
            return;
        }
        page_load_fail_layout.setVisibility(View.VISIBLE);
        if (page_fail_error_img != null) {
            page_fail_error_img.setImageResource(R.drawable.img_blank);
        }
        showNothingTips(text);
        page_fail_text_sub_tips.setVisibility(View.GONE);
    }

    protected void showNothingTips(@StringRes int resourceId) {
        String text = getResources().getString(resourceId);
        showNothingTips(text);
    }

    protected void showNothingTips(@StringRes int resId, @StringRes int subResId) {
        String text = getResources().getString(resId);
        showNothingTips(text);
        String sub_text = getResources().getString(subResId);
        showNothingSubTips(sub_text);
    }

    protected void showNothingTips(String text) {
        if (page_fail_text_tips != null) {
            page_fail_text_tips.setText(text);
        }
    }

    protected void showNothingSubTips(@StringRes int resourceId) {
        String text = getResources().getString(resourceId);
        showNothingSubTips(text);
    }

    /**
     * Also makes the sub-tip visible, undoing the hiding done by showNothingUI.
     */
    protected void showNothingSubTips(String text) {
        if (page_fail_text_sub_tips != null) {
            page_fail_text_sub_tips.setText(text);
            page_fail_text_sub_tips.setVisibility(View.VISIBLE);
        }
    }

}
