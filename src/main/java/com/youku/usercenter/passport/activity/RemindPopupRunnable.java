/*
 * Second step of the remind chain started by RemindShowRunnable. It anchors a popup image above
 * the SNS login icon matching the message and schedules RemindHideRunnable to close it.
 */
package com.youku.usercenter.passport.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.youku.usercenter.passport.R;

class RemindPopupRunnable implements Runnable {
    final RemindShowRunnable parent;

    RemindPopupRunnable(RemindShowRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        View anchorView = parent.activity.snsLoginLayout.findIconView(parent.message);
        // Without a matching icon, nothing is shown and no hide is scheduled.
        if (anchorView == null) {
            return;
        }
        parent.activity.remindPopup = new PopupWindow(parent.activity, null);
        parent.activity.remindPopup.setClippingEnabled(false);
        parent.activity.remindPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.activity.remindPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.activity.remindPopup.setBackgroundDrawable(null);
        ImageView imageView = new ImageView(parent.activity);
        Drawable normal = parent.activity.getResources().getDrawable(R.drawable.passport_login_remind);
        imageView.setImageDrawable(normal);
        int iconsize  = parent.activity.getResources().getDimensionPixelSize(R.dimen.passport_sns_login_iconsize);
        int width = normal.getIntrinsicWidth();
        int height = normal.getIntrinsicHeight();
        int remindGap = parent.activity.getResources().getDimensionPixelSize(R.dimen.passport_remind_login_gap);
        parent.activity.remindPopup.setContentView(imageView);
        // showAsDropDown places the popup at the anchor's bottom-left; the x offset centers it
        // over the icon and the y offset lifts it above. Take width 120, iconsize 80, height 60
        // and gap 10: x is -20 and y is -150. For an anchor iconsize tall, the popup's bottom then
        // sits 10 px above the icon's top.
        parent.activity.remindPopup.showAsDropDown(
                anchorView,
                -(width - iconsize) / 2,
                -(height + iconsize + remindGap));
        // 5秒钟后隐藏弹框
        parent.activity.handler.postDelayed(
                new RemindHideRunnable(this),
                5000L);
    }
}
