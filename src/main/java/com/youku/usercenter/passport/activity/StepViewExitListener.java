package com.youku.usercenter.passport.activity;

import android.view.animation.Animation;

/**
 * When the code step has slid out, takes it off the screen and brings it back as a fresh first
 * step.
 */
class StepViewExitListener implements Animation.AnimationListener {

    final RegisterActivity activity;

    StepViewExitListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Posted, because a view may not be removed while its animation is finishing.
        activity.container.post(new RemoveViewRunnable(this));
        activity.container.post(new Runnable() {
            @Override
            public void run() {
                activity.showStepView();
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
