package com.sonyericsson.mediaproxy.player.manager;

import android.content.Context;
import android.os.Bundle;

import com.sonyericsson.mediaproxy.player.IPlayer;

/**
 * Creates the {@link IPlayer} of an output type; registered with {@link PlayerCreatorManager}.
 */
public interface PlayerCreator {

    /**
     * Creates a player.
     * @param context Context, not null.
     * @param args Arguments for the creation, may be null.
     * @return the player.
     */
    IPlayer create(Context context, Bundle args);
}
