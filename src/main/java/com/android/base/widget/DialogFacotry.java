package com.android.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class DialogFacotry {

    /**
     * A centred dialog with no title and no frame of its own: view is all that shows.
     */
    public static Dialog createDialog(Context context, View view) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Like createDialog, but full width at the bottom of the screen; a touch outside closes it.
     */
    public static Dialog createBottomDialog(Context context, View view) {
        Dialog dialog = createDialog(context, view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * A bottom dialog listing items, one itemLayoutId row each with the text in textViewId. A
     * click goes to listener only; the dialog stays open until the listener dismisses it.
     */
    public static Dialog createBottomDialog(Context context, int itemLayoutId, int textViewId, String[] items,
            AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(context, itemLayoutId, textViewId, items));
        listView.setOnItemClickListener(listener);
        return createBottomDialog(context, listView);
    }
}
