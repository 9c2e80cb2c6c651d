/*
 * Builds two kinds of dialog from a caller's views and labels. createBottomDialog wraps a given
 * view in a cancelable dialog pinned to the bottom of the screen. createDialog inflates a fixed
 * layout, fills in the title and optional content, and shows a row of one, two or three buttons
 * chosen by how many labels are passed. All of those buttons share one click handler, which passes
 * the button's 1-based index to an OnDialogClickListener and closes the dialog when the listener
 * returns true or when no listener was given.
 */
package com.youku.app.wanju.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.base.widget.DialogFacotry;
import com.youku.app.wanju.R;
import com.youku.base.util.StringUtil;

public class DialogManager {
    public interface IOnClickListener {
        void onSureClick(View v);

        void onCancelClick(View v);
    }

    public static Dialog createBottomDialog(Context context, View child) {
        Dialog dialog = new Dialog(context,R.style.dialog_bottom_animation_style);
        // A very large minimum width makes the child ask for as much width as the window allows,
        // so the sheet stretches across the bottom of the screen.
        child.setMinimumWidth(10000);
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        // The edited attributes are pushed to the window here, after gravity and offsets are set,
        // so the placement takes effect.
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(child);
        return dialog;
    }

    public interface OnDialogClickListener {
        /**
         * btnIndex is 1-based, counted from the left. Return true to let the dialog close, or
         * false to keep it open.
         */
        boolean onClick(int btnIndex);
    }

    public static Dialog createDialog(Context context, final OnDialogClickListener l,
            String title, String content, String... btnInfos) {
        final Dialog dialog;
        final View v = View.inflate(context, R.layout.dialog_record_change_role, null);
        dialog = DialogFacotry.createDialog(context, v);

        TextView txtTitle = (TextView) v.findViewById(R.id.txt_title);
        TextView txtContext = (TextView) v.findViewById(R.id.txt_content);
        LinearLayout llOneBtn = (LinearLayout) v.findViewById(R.id.ll_one_btn);
        LinearLayout llTwoBtn = (LinearLayout) v.findViewById(R.id.ll_two_btn);
        LinearLayout llThreeBtn = (LinearLayout) v.findViewById(R.id.ll_three_btn);

        // One listener serves every button and reads the index from the view's tag. For example,
        // the right button of a two-button dialog carries tag 2, so l.onClick(2) runs. With no
        // listener, any click simply dismisses.
        View.OnClickListener clickListent = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (l != null) {
                    if (l.onClick((Integer) v.getTag())) {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }

            }
        };
        txtTitle.setText(title);
        // Null or empty content hides the content view, so only the title is shown.
        if (!StringUtil.isNull(content)) {
            txtContext.setText(content);
            txtContext.setVisibility(View.VISIBLE);
        } else {
            txtContext.setVisibility(View.GONE);
        }
        // Only 1, 2 or 3 labels are handled. With any other count, no button gets text, a tag or
        // the click listener, and row visibility is left as the layout defines it.
        if (btnInfos.length == 1) {
            llOneBtn.setVisibility(View.VISIBLE);
            Button btn = (Button) v.findViewById(R.id.btn_one);
            btn.setText(btnInfos[0]);
            btn.setTag(1);
            btn.setOnClickListener(clickListent);
        } else if (btnInfos.length == 2) {
            llTwoBtn.setVisibility(View.VISIBLE);
            // The two-button and three-button branches each hide the other's row. The one-button
            // branch does not touch the other rows.
            llThreeBtn.setVisibility(View.GONE);
            Button btnLeft = (Button) v.findViewById(R.id.btn_left);
            Button btnRight = (Button) v.findViewById(R.id.btn_right);
            btnLeft.setText(btnInfos[0]);
            btnRight.setText(btnInfos[1]);
            btnLeft.setTag(1);
            btnRight.setTag(2);
            btnLeft.setOnClickListener(clickListent);
            btnRight.setOnClickListener(clickListent);
        } else if (btnInfos.length == 3) {
            llTwoBtn.setVisibility(View.GONE);
            llThreeBtn.setVisibility(View.VISIBLE);
            Button btnOne = (Button) v.findViewById(R.id.btn_three_one);
            Button btnTwo = (Button) v.findViewById(R.id.btn_three_two);
            Button btnThree = (Button) v.findViewById(R.id.btn_three_three);
            btnOne.setText(btnInfos[0]);
            btnTwo.setText(btnInfos[1]);
            btnThree.setText(btnInfos[2]);

            btnOne.setTag(1);
            btnTwo.setTag(2);
            btnThree.setTag(3);

            btnOne.setOnClickListener(clickListent);
            btnTwo.setOnClickListener(clickListent);
            btnThree.setOnClickListener(clickListent);
        }
        return dialog;
    }

    public interface DialogItemClickListener {
        void onItemClick(int index, View v);
    }
}
