/*
 * Stand-in for a DLNA renderer reached through the DLNA app (com.sonyericsson.dlna), which the
 * phone supplies and which can't be had here: the renderer plays what it is sent on the shared
 * clock engine (stubs/java/standin/ClockEngine.java), with only the calls that the DLNA player
 * makes.
 */
package com.sonyericsson.dlna.renderer;

import android.content.Context;

import standin.ClockEngine;

/**
 * A DLNA renderer on the network, driven through the DLNA app.
 */
public class DlnaRenderer extends ClockEngine {

    /**
     * Connects to the renderer that the DLNA app has selected.
     *
     * @param context the context
     */
    public DlnaRenderer(Context context) {
    }
}
