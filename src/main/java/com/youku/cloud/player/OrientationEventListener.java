/*
 * Adds release to the platform orientation listener; it only disables the listener, the same as
 * calling disable.
 */
package com.youku.cloud.player;

import android.content.Context;

public abstract class OrientationEventListener extends android.view.OrientationEventListener {

    public OrientationEventListener(Context context, int rate) {
        super(context, rate);
    }

    /**
     * Stops listening for good.
     */
    public void release() {
        disable();
    }
}
