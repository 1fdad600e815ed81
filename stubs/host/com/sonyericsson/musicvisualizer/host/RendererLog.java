/*
 * The renderer stand-in's record (stubs/native/UXVisualizerCore.c): what it was told.
 */
package com.sonyericsson.musicvisualizer.host;

/**
 * Reads what the renderer stand-in was told.
 */
public final class RendererLog {

    static {
        System.loadLibrary("UXVisualizerCore");
    }

    private RendererLog() {
    }

    /**
     * Takes the lines the renderer stand-in printed since the last take.
     *
     * @return the lines, one call each
     */
    public static native String take();

    /**
     * @return the play position of the last frame rendered with music, or -1
     */
    public static native long position();
}
