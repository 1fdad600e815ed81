/*
 * Stand-in for the Walkman media service's player (host app com.sony.walkman.media.service),
 * which the phone supplies and which can't be had here: it plays on the shared clock engine
 * (stubs/java/standin/ClockEngine.java), with only the calls that WalkmanPlayer makes.
 */
package com.sony.walkman.media.player;

import android.content.Context;

import standin.ClockEngine;

/**
 * The Walkman media service's player.
 */
public class WmPlayer extends ClockEngine {

    /**
     * Connects to the Walkman media service's player.
     *
     * @param context the context
     */
    public WmPlayer(Context context) {
    }
}
