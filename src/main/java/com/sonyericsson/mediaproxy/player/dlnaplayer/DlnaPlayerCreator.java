/*
 * Creator registered for the DLNA output. Each call makes a new DlnaPlayer, and args is not used.
 */
package com.sonyericsson.mediaproxy.player.dlnaplayer;

import android.content.Context;
import android.os.Bundle;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.manager.PlayerCreator;

/**
 * Creates the player for the DLNA output: a {@link DlnaPlayer}.
 */
public class DlnaPlayerCreator implements PlayerCreator {

    /**
     * {@inheritDoc}
     */
    @Override
    public IPlayer create(Context context, Bundle args) {
        return new DlnaPlayer(context);
    }
}
