/*
 * Creator for the default output that always returns a new DefaultPlayerImpl, ignoring both
 * context and args.
 */
package com.sonyericsson.mediaproxy.player.manager.android;

import android.content.Context;
import android.os.Bundle;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.defaultplayer.DefaultPlayerImpl;
import com.sonyericsson.mediaproxy.player.manager.PlayerCreator;

/**
 * Creates the Android player for the DEFAULT output when no Walkman player is installed.
 */
public class DefaultPlayerCreator implements PlayerCreator {

    /**
     * {@inheritDoc}
     */
    @Override
    public IPlayer create(Context context, Bundle args) {
        // A new player per call, so each caller owns and must release its own.
        return new DefaultPlayerImpl();
    }
}
