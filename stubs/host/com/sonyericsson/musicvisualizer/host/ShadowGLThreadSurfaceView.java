/*
 * Stand-in for GLSurfaceView's GL thread. Robolectric runs no EGL, so the real GL thread never
 * calls its renderer; this shadow calls onSurfaceCreated, onSurfaceChanged and onDrawFrame (every
 * 16 ms) from a thread of its own while the view is attached, as the GL thread would, and again
 * with a new surface when the view is attached again.
 */
package com.sonyericsson.musicvisualizer.host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Runs the renderer of a GLSurfaceView while the view is attached.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLThreadSurfaceView extends ShadowGLSurfaceView {

    private static final long FRAME_MS = 16;
    private static final long ATTACH_WAIT_MS = 10000;

    @RealObject
    private GLSurfaceView mView;

    /**
     * Starts the stand-in GL thread for the renderer.
     *
     * @param renderer the view's renderer
     */
    @Implementation
    protected void setRenderer(final GLSurfaceView.Renderer renderer) {
        Thread glThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // As the GL thread does, a view attached again gets a new surface.
                    while (awaitAttached()) {
                        renderer.onSurfaceCreated(null, null);
                        renderer.onSurfaceChanged(null, mView.getWidth(), mView.getHeight());
                        while (mView.isAttachedToWindow()) {
                            renderer.onDrawFrame(null);
                            Thread.sleep(FRAME_MS);
                        }
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, "GLThread");
        glThread.setDaemon(true);
        glThread.start();
    }

    /** Waits until the view is attached and laid out; false when that does not come. */
    private boolean awaitAttached() throws InterruptedException {
        for (long waited = 0; !mView.isAttachedToWindow() || mView.getWidth() == 0;
                waited += FRAME_MS) {
            if (waited >= ATTACH_WAIT_MS) {
                return false;
            }
            Thread.sleep(FRAME_MS);
        }
        return true;
    }
}
