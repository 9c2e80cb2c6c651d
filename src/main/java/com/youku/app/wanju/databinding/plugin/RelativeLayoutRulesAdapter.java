/*
 * Binding adapters that add or remove RelativeLayout rules on a view from data-bound values; each
 * one does nothing unless the view's layout params are RelativeLayout.LayoutParams.
 */
package com.youku.app.wanju.databinding.plugin;

import android.databinding.BindingAdapter;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class RelativeLayoutRulesAdapter {


    @BindingAdapter({"android:layout_centerVertical"})
    public static void setLayoutCenterVertical(View view, boolean flag) {
        Log.d("TAG", "setLayoutCenterVertical: " + view + " flag: " + flag);
        if (view.getLayoutParams() != null && view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            // true adds CENTER_VERTICAL and false removes it, so the rule follows the bound value
            // both ways.
            if (flag) {
                ((RelativeLayout.LayoutParams) view.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                ((RelativeLayout.LayoutParams) view.getLayoutParams()).removeRule(RelativeLayout.CENTER_VERTICAL);
            }

        }
    }

    @BindingAdapter({"android:layout_below"})
    public static void setLayoutBelow(View view, int below_id) {
        Log.d("TAG", "setLayoutBelow: " + view + " below_id: " + below_id);
        if (view.getLayoutParams() != null && view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            // Only positive ids add a BELOW rule; zero or negative values leave any earlier BELOW
            // rule in place.
            if (below_id > 0) {
                ((RelativeLayout.LayoutParams) view.getLayoutParams()).addRule(RelativeLayout.BELOW, below_id);
            }

        }
    }
}
