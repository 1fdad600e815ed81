/*
 * Creator for the default output that returns a new PlayerSwitcher for the context on each call,
 * ignoring args.
 */
package com.sonyericsson.mediaproxy.player.walkmanplayer;

import android.content.Context;
import android.os.Bundle;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.manager.PlayerCreator;

/**
 * Creates the player for the DEFAULT output when a Walkman player is installed: a
 * {@link PlayerSwitcher} between the Walkman player and the Android player.
 */
public class WalkmanDefaultPlayerCreator implements PlayerCreator {

    /**
     * {@inheritDoc}
     */
    @Override
    public IPlayer create(Context context, Bundle args) {
        // The switcher is given the context, which DefaultPlayerCreator's player does not get.
        return new PlayerSwitcher(context);
    }
}
