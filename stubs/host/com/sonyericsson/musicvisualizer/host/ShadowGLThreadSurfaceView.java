/*
 * Stand-in for GLSurfaceView's GL thread. Robolectric runs no EGL, so the real GL thread never
 * calls its renderer; this shadow starts a thread of its own on each attach, as GLSurfaceView
 * does, which calls onSurfaceCreated and onSurfaceChanged once the view is laid out, then
 * onDrawFrame every 16 ms until the view is detached.
 */
package com.sonyericsson.musicvisualizer.host;

import android.opengl.GLSurfaceView;
import android.view.View;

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

    @RealObject
    private GLSurfaceView mView;

    /** The GL thread of the current attach; null while detached. */
    private volatile Thread mGlThread;

    /**
     * Runs the renderer on a new GL thread at each attach of the view.
     *
     * @param renderer the view's renderer
     */
    @Implementation
    protected void setRenderer(final GLSurfaceView.Renderer renderer) {
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                mGlThread = new Thread(() -> render(renderer), "GLThread");
                mGlThread.setDaemon(true);
                mGlThread.start();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // As GLSurfaceView does, the detach waits until the GL thread has ended.
                Thread glThread = mGlThread;
                mGlThread = null;
                try {
                    glThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    /** The GL thread: a new surface once the view is laid out, then frames until detached. */
    private void render(GLSurfaceView.Renderer renderer) {
        Thread self = Thread.currentThread();
        try {
            while (mGlThread == self && mView.getWidth() == 0) {
                Thread.sleep(FRAME_MS);
            }
            if (mGlThread == self) {
                // GLSurfaceView hands the renderer a GL10 and an EGLConfig; this shadow passes
                // null for both here, and null for the GL10 on every later frame as well.
                renderer.onSurfaceCreated(null, null);
                // This shadow calls it only this once, whereas GLSurfaceView calls it again each
                // time the surface size changes.
                renderer.onSurfaceChanged(null, mView.getWidth(), mView.getHeight());
            }
            while (mGlThread == self) {
                renderer.onDrawFrame(null);
                Thread.sleep(FRAME_MS);
            }
        } catch (InterruptedException e) {
            self.interrupt();
        }
    }
}
