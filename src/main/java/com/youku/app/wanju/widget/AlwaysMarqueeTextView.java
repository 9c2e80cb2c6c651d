/*
 * Re-exposes the base library's marquee text view in this package, with only the constructor that
 * takes attributes.
 */
package com.youku.app.wanju.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AlwaysMarqueeTextView extends com.android.base.widget.AlwaysMarqueeTextView {

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
