package com.sonyericsson.musicvisualizer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * GLSurfaceView used for rendering the visualizer.
 *
 */
public class UXVisualizerSurfaceView extends GLSurfaceView {

    /** bit size of R value in EGL config */
    private static final int EGL_REDSIZE = 8;

    /** bit size of G value in EGL config */
    private static final int EGL_GREENSIZE = 8;

    /** bit size of B value in EGL config */
    private static final int EGL_BLUESIZE = 8;

    /** bit size of A value in EGL config */
    private static final int EGL_ALPHASIZE = 8;

    /** bit size of depth information in EGL config */
    private static final int EGL_DEPTHSIZE = 16;

    /** bit size of stencil information in EGL config */
    private static final int EGL_STENCILSIZE = 0;

    /**
     * Constructor.
     *
     * @param context Activity Context.
     */
    public UXVisualizerSurfaceView(Context context) {
        super(context);
    }//UXVisualizerSurfaceView


    /**
     * Initialize view.
     *
     * @param renderer Renderer of this view.
     * @param useGLES2 [true]use an OpenGL ES 2.0 context.
     */
    public void initialize(Renderer renderer, boolean useGLES2) {

        if (useGLES2) {
            // GLSurfaceView requires the client version and the config chooser to be set before
            // setRenderer; otherwise they throw IllegalStateException.
            this.setEGLContextClientVersion(2);
        }
        // This requests RGBA 8888 with a 16-bit depth buffer and no stencil. The 8-bit alpha goes
        // with the translucent format below.
        setEGLConfigChooser(
                EGL_REDSIZE,
                EGL_GREENSIZE,
                EGL_BLUESIZE,
                EGL_ALPHASIZE,
                EGL_DEPTHSIZE,
                EGL_STENCILSIZE);
        // A translucent surface lets content behind the view show where rendered alpha is below 1.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // This starts the GL thread, so all EGL setup above must come first.
        setRenderer(renderer);

        this.setFocusableInTouchMode(true);

    }//initialize
}//UXVisualizerSurfaceView
