/*
 * Pops up a menu of three creation shortcuts over a full-screen shade, animating the items out
 * from a central operation button and back into it. onCreate builds the view on first show, and
 * the dialog registers itself as its own show and dismiss listener so that showing plays the entry
 * animations and any dismissal plays the exit animations. hide() starts the exit animations at
 * once and removes the window 400 ms later; the outside dismiss listener is called 400 ms after
 * the exit animations begin. A tap on any item launches its screen, or the material library when
 * offline, then hides the menu. The static permission handler opens the face-recording screen once
 * the camera permission is granted.
 */
package com.youku.app.wanju.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.dou361.update.util.NetworkUtil;
import com.youku.analytics.AnalyticsManager;
import com.youku.app.wanju.R;
import com.youku.app.wanju.activity.FaceRecordActivity;
import com.youku.app.wanju.activity.MaterialLibraryActivity;
import com.youku.app.wanju.activity.RecommendMixVoiceActivity;

public class WanjuSelectDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    /**
     * These views are found in onCreate, so they are null until the dialog is first shown; hide()
     * and onDismiss must not run before that.
     */
    private View mixvoice_btn;
    private View headshot_btn;
    private View materials_btn;
    private View mixvoice_title;
    private View headshot_title;


    private View dialog_shadow_layout;
    private View select_image_tag;
    private View select_image_operation;

    /**
     * Must be an Activity: onCreate casts it to read the window service.
     */
    private Context mCtx;

    /**
     * Created on the constructing thread, so the delayed dismiss and listener callbacks run there.
     */
    private Handler uiHandler;
    /**
     * Length in ms of the entry animations; the exit animations use a literal 300.
     */
    private int show_duration = 300;

    public WanjuSelectDialog(Context paramContext) {
        this(paramContext,R.style.dialog_bottom_animation_style);
    }

    public WanjuSelectDialog(Context ctx, int theme) {
        super(ctx, theme);
        mCtx = ctx;
        uiHandler = new Handler();
    }

    /**
     * The content is sized to the full display in pixels, so the shade covers the whole screen.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.dialog_wanju_select_layout, null);

        // Must come before setContentView, which the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager wm = (WindowManager) ((Activity)mCtx).getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(lp);
        setCancelable(true);
        super.setContentView(view, new ViewGroup.LayoutParams(metrics.widthPixels, metrics.heightPixels));

        dialog_shadow_layout = (View) view.findViewById(R.id.dialog_shadow_layout);

        mixvoice_btn =  view.findViewById(R.id.mixvoice_btn);
        headshot_btn =  view.findViewById(R.id.headshot_btn);
        materials_btn =  view.findViewById(R.id.materials_btn);

        mixvoice_title =  view.findViewById(R.id.mixvoice_title);
        headshot_title =  view.findViewById(R.id.headshot_title);

        select_image_tag = (View) view.findViewById(R.id.select_image_tag);
        select_image_operation =  view.findViewById(R.id.select_image_operation);

        mixvoice_btn.setOnClickListener(this);
        headshot_btn.setOnClickListener(this);
        materials_btn.setOnClickListener(this);
        this.select_image_operation.setOnClickListener(this);

        // The dialog listens to itself, so the public setOnDismissListener slot is taken; outside
        // code must use setOutDismissListener.
        this.setOnShowListener(this);
        this.setOnDismissListener(this);

    }
    /**
     * Called 400 ms after the exit animations start, the same delay as the window removal in
     * hide().
     */
    private DialogInterface.OnDismissListener outDismissListener;

    public void setOutDismissListener(DialogInterface.OnDismissListener outDismissListener) {
        this.outDismissListener = outDismissListener;
    }

    /**
     * The caller must have requested the camera permission with this code for the static handler
     * to react.
     */
    private static final int REQUEST_CAMERA_RESULT = 1;//申请权限的返回码

    @Override
    public void onClick(View v) {
        // Offline, every item tap except the operation button warns and opens the material library
        // with an extra argument of 1; every tap, including the operation button, closes the menu.
        if(!NetworkUtil.isConnected()){
            if(R.id.select_image_operation!=v.getId()) {
                ToastUtil.showWarning("无网络，请玩玩已下载的素材吧");
                MaterialLibraryActivity.launch(mCtx, -1,1);
            }
            hide();
        }else {
            // A tap on the operation button matches no case and only closes the menu.
            switch (v.getId()) {
                case R.id.mixvoice_btn://快速配音
                    RecommendMixVoiceActivity.launchMixVoice(mCtx);
                    AnalyticsManager.getInstance().sendBtnClick("play_tab", "playdub_quickdubclick");
                    break;
                case R.id.headshot_btn://我的大头贴
                    RecommendMixVoiceActivity.launchDatou(mCtx);
                    AnalyticsManager.getInstance().sendBtnClick("play_tab","playhead_bigheadclick");
                    break;
                case R.id.materials_btn://玩具库
                    MaterialLibraryActivity.launch(mCtx,-1);
                    AnalyticsManager.getInstance().sendBtnClick("play_tab", "playlib_libraryclick");
                    break;
            }
            hide();
        }
    }

    public void show() {
        super.show();
    }

    /**
     * Setting the listener just after show() still works, because it is read only in the delayed
     * callback posted from onDismiss.
     */
    public static WanjuSelectDialog show(Context ctx, DialogInterface.OnDismissListener listener) {

        WanjuSelectDialog mWanjuSelectDialog = new WanjuSelectDialog(ctx, R.style.dialog_recommend_style);
        mWanjuSelectDialog.show();
        mWanjuSelectDialog.setOutDismissListener(listener);
        return mWanjuSelectDialog;
    }


    /**
     * Static, so the hosting activity must forward its permission result here. A cancelled request
     * arrives with empty arrays and falls into the denied branch.
     */
    public static void onRequestPermissionsResult(Context ctx,int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_RESULT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent=new Intent(ctx,FaceRecordActivity.class);
                    ctx.startActivity(intent);
                } else {
                    // Permission denied
                    Toast.makeText(ctx, "Please grant camera permission to use the QR Scanner" , Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }


    /**
     * The shade fades in; the tag fades in while turning 90 degrees; the two main buttons, after a
     * 200 ms delay, grow from 0.1 scale while flying from the operation button to their places;
     * the titles and library button use the XML entry animation.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
        alphaAnimation.setDuration(show_duration);
        alphaAnimation.setFillAfter(true);
        dialog_shadow_layout.startAnimation(alphaAnimation);

        // The pivot is half the tag's size in its own pixels, so it turns about its centre: a
        // 48x48 tag pivots at (24, 24).
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 90f, select_image_tag.getWidth() / 2, select_image_tag.getHeight() / 2);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1.0f);

        AnimationSet tagset = new AnimationSet(false);
        tagset.addAnimation(alphaAnimation2);
        tagset.addAnimation(rotateAnimation);
        tagset.setFillAfter(true);
        tagset.setDuration(show_duration);

        select_image_tag.startAnimation(tagset);

        // fromView is the operation button and the animated view is the end view, so the button
        // starts over the operation button and ends at its laid-out place.
        TranslateAnimation translateAnimation = getTranslateAnimation(mixvoice_btn, select_image_operation, mixvoice_btn);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(getScaleAnimation(true));
        set.addAnimation(translateAnimation);
        set.setFillAfter(true);
        set.setDuration(show_duration);
        // Each button set runs from 200 ms to 500 ms after showing.
        set.setStartOffset(200);
        mixvoice_btn.startAnimation(set);

        translateAnimation = getTranslateAnimation(headshot_btn, select_image_operation, headshot_btn);
        AnimationSet set1 = new AnimationSet(false);
        set1.addAnimation(getScaleAnimation(true));
        set1.addAnimation(translateAnimation);
        set1.setFillAfter(true);
        set1.setDuration(show_duration);
        set1.setStartOffset(200);
        headshot_btn.startAnimation(set1);

        mixvoice_title.startAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.anim_select_item_in));
        headshot_title.startAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.anim_select_item_in));
        materials_btn.startAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.anim_select_item_in));
    }

    /**
     * Starts the exit animations immediately and removes the window after 400 ms, longer than the
     * 300 ms animations. The dialog stops listening to its own dismiss first, as onDismiss has
     * already run.
     */
    public void hide(){
        this.onDismiss(this);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without clearing, dismiss() would call onDismiss a second time, replaying the
                // exit animations and calling the outside listener twice.
                setOnDismissListener(null);
                dismiss();
            }
        },400);
    }


    /**
     * Mirrors onShow: the shade and tag fade out with the tag turning back 90 degrees, and the
     * buttons shrink to 0.3 scale, fade with a 100 ms delay and fly into the operation button.
     * Runs from hide() and from any other dismissal, such as the back key allowed by
     * setCancelable(true).
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        dialog_shadow_layout.startAnimation(alphaAnimation);

        RotateAnimation rotateAnimation = new RotateAnimation(0f, -90f, select_image_tag.getWidth() / 2, select_image_tag.getHeight() / 2);
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(1, 0.0f);

        AnimationSet tagset = new AnimationSet(false);
        tagset.addAnimation(alphaAnimation2);
        tagset.addAnimation(rotateAnimation);
        tagset.setFillAfter(true);
        tagset.setDuration(300);

        select_image_tag.startAnimation(tagset);

        // The animated view is fromView here, so it moves from its place to the point where its
        // 0.3-scaled copy is centred on the operation button.
        TranslateAnimation translateAnimation = getTranslateAnimation(mixvoice_btn, mixvoice_btn, select_image_operation);
        AlphaAnimation alphaAnimation3 = new AlphaAnimation(1, 0.0f);
        alphaAnimation3.setStartOffset(100);
        alphaAnimation3.setDuration(200);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(getScaleAnimation(false));
        set.addAnimation(alphaAnimation3);
        set.addAnimation(translateAnimation);
        set.setFillAfter(true);
        set.setDuration(300);
        mixvoice_btn.startAnimation(set);

        translateAnimation = getTranslateAnimation(headshot_btn, headshot_btn, select_image_operation);
        AlphaAnimation alphaAnimation4 = new AlphaAnimation(1, 0.0f);
        alphaAnimation4.setStartOffset(100);
        alphaAnimation4.setDuration(200);
        AnimationSet set1 = new AnimationSet(false);
        set1.addAnimation(getScaleAnimation(false));
        set1.addAnimation(alphaAnimation4);
        set1.addAnimation(translateAnimation);
        set1.setFillAfter(true);
        set1.setDuration(300);
        headshot_btn.startAnimation(set1);

        mixvoice_title.startAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.anim_select_item_out));
        headshot_title.startAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.anim_select_item_out));
        materials_btn.startAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.anim_select_item_out));

        // The outside listener fires 400 ms on, after the 300 ms exit animations end.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(outDismissListener != null)
                    outDismissListener.onDismiss(WanjuSelectDialog.this);
            }
        },400);
    }

    /**
     * Without pivot arguments the scale pivots at the view's top-left corner, which is why
     * getTranslateAnimation subtracts half the scaled size to centre the shrunken view.
     */
    private ScaleAnimation getScaleAnimation(boolean aboveZero) {
        ScaleAnimation scaleAnimation;
        if(aboveZero)
            scaleAnimation = new ScaleAnimation(0.1f, 1, 0.1f, 1f);
        else
            scaleAnimation = new ScaleAnimation(1f, 0.3f, 1f, 0.3f);
        scaleAnimation.setRepeatCount(0);
        return scaleAnimation;
    }

    /**
     * Works in window coordinates. When the animated view is the start view, it moves from offset
     * 0 to the end view's centre less half its own 0.3-scaled size: with the end view at x 500,
     * width 100 and the button at x 100, width 200, the x offset is 500 + 50 − 30 − 100 = 420.
     */
    private TranslateAnimation getTranslateAnimation(View animationView, View fromView, View endView) {
        int[] loationF = new int[2];
        fromView.getLocationInWindow(loationF);
        int[] loationE = new int[2];
        endView.getLocationInWindow(loationE);

        TranslateAnimation translateAnimation;
        if(animationView.equals(fromView)) {
            int fromy = (int) (loationE[0] + endView.getWidth() / 2 - animationView.getWidth()* 0.3 / 2 - loationF[0]);
            int fromx = (int) (loationE[1] + endView.getHeight() / 2 - animationView.getHeight()* 0.3 / 2 - loationF[1]);
            translateAnimation = new TranslateAnimation(0, fromy, 0, fromx);
        }else {
            // Otherwise it starts at the start view's centre relative to the end view and moves
            // back to 0; half the 0.1-scaled width is taken from both offsets. With the start view
            // at (500, 1600), size 100 and the button at (100, 1200), width 200, both offsets are
            // 440.
            int fromy = (int) (loationF[0]  + fromView.getWidth() / 2- loationE[0]) ;
            int fromx = (int) (loationF[1]  + fromView.getHeight() / 2 - loationE[1]) ;

            if(loationF[0] > loationE[0]) {
                fromy = (int) (fromy - animationView.getWidth() * 0.1f / 2);
                fromx = (int) (fromx - animationView.getWidth() * 0.1f / 2);
            }else {
                fromy = (int) (fromy - animationView.getWidth() * 0.1f / 2);
                fromx = (int) (fromx - animationView.getWidth() * 0.1f / 2);
            }

            translateAnimation = new TranslateAnimation(fromy, 0, fromx, 0);
        }
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }
}
