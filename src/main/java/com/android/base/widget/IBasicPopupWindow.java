/*
 * Popup window holding a listener that subclasses can call with the index and value of an item
 * chosen in the popup.
 */
package com.android.base.widget;

import android.view.View;
import android.widget.PopupWindow;

public class IBasicPopupWindow extends PopupWindow {

    protected IPopupItemSelectListener itemSelectListener;

    public IBasicPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void setItemSelectListener(IPopupItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public interface IPopupItemSelectListener {
        void onItemSelect(int index, Object value);
    }
}
