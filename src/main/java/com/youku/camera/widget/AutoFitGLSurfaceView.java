/*
 * A GLSurfaceView that only forwards its two constructors, so it can be built from code or a
 * layout.
 */
package com.youku.camera.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class AutoFitGLSurfaceView extends GLSurfaceView {

    public AutoFitGLSurfaceView(Context context) {
        super(context);
    }

    public AutoFitGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
