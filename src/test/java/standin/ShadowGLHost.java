// Renderer host: the GL thread behind android.opengl.GLSurfaceView, which can't start under Robolectric (no EGL display,
// no surface). The view's renderer runs on a thread of its own instead, with the view's size as its surface, and
// draws a frame every 33 ms while the view is shown and resumed, as a camera streaming preview frames makes it draw.
// It draws nothing: GL calls are Robolectric's no-ops.
package standin;

import android.opengl.GLSurfaceView;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLHost extends ShadowSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<>();
    private volatile boolean paused;

    @Implementation
    protected void setRenderer(final GLSurfaceView.Renderer renderer) {
        Thread thread = new Thread("GLThread") {
            @Override
            public void run() {
                int width = 0, height = 0;
                boolean attached = false;
                while (!attached || view.isAttachedToWindow()) {
                    attached |= view.isAttachedToWindow();
                    for (Runnable event = events.poll(); event != null; event = events.poll()) {
                        event.run();
                    }
                    boolean shown = !paused && view.isShown() && view.getWidth() > 0;
                    if (shown && width == 0) {
                        renderer.onSurfaceCreated(null, null);
                    }
                    if (shown && (width != view.getWidth() || height != view.getHeight())) {
                        width = view.getWidth();
                        height = view.getHeight();
                        renderer.onSurfaceChanged(null, width, height);
                    }
                    if (shown) {
                        renderer.onDrawFrame(null);
                    } else if (paused) {
                        width = height = 0;
                    }
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        events.add(event);
    }

    @Implementation
    protected void onPause() {
        paused = true;
    }

    @Implementation
    protected void onResume() {
        paused = false;
    }
}
