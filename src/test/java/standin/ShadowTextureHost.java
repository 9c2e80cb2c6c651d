// Device: the surface behind android.view.TextureView, which a phone's hardware renderer makes once the view is attached
// and laid out, and which Robolectric never makes. Here the view gets a SurfaceTexture of its own size before its first
// draw while it is shown, and its listener hears onSurfaceTextureAvailable; when the view leaves the window, TextureView's
// own code tells the listener that the surface is destroyed. It draws nothing.
package standin;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TextureView.class)
public class ShadowTextureHost extends ShadowTextureView {
    @RealObject
    private TextureView view;

    @Implementation
    protected void onAttachedToWindow() {
        reflector(TextureViewReflector.class, view).onAttachedToWindow();
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                TextureViewReflector texture = reflector(TextureViewReflector.class, view);
                if (!view.isAttachedToWindow() || texture.getSurface() != null) {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                } else if (view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    SurfaceTexture surface = new SurfaceTexture(false);
                    surface.setDefaultBufferSize(view.getWidth(), view.getHeight());
                    texture.setSurface(surface);
                    if (texture.getListener() != null) {
                        texture.getListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
                    }
                }
                return true;
            }
        });
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onAttachedToWindow();

        @Accessor("mSurface")
        SurfaceTexture getSurface();

        @Accessor("mSurface")
        void setSurface(SurfaceTexture surface);

        @Accessor("mListener")
        TextureView.SurfaceTextureListener getListener();
    }
}
