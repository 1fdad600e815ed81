/*
 * EnginePlayer whose engine is a WmPlayer from the Walkman media service. It keeps EnginePlayer's
 * state rules and supports every method, and differs only in telling the engine each source's MIME
 * type.
 */
package com.sonyericsson.mediaproxy.player.walkmanplayer;

import android.content.Context;

import com.sony.walkman.media.player.WmPlayer;
import com.sonyericsson.mediaproxy.player.common.EnginePlayer;

/**
 * The IPlayer that plays through the Walkman media service's player. It takes the sources that
 * {@link PlayerSwitcher} sends it: files and URLs of a type the Walkman player knows, DTCP-IP and
 * progressive-download sources.
 */
public class WalkmanPlayer extends EnginePlayer implements WmPlayer.Listener {

    /** The Walkman media service's player, as the engine of this player. */
    private static class WmEngine extends WmPlayer implements Engine {
        WmEngine(Context context) {
            super(context);
        }
    }

    /**
     * Creates a player connected to the Walkman media service's player.
     * @param context the context.
     */
    WalkmanPlayer(Context context) {
        // The engine is built here and passed to the private constructor, so the same object
        // serves as the engine and receives this player as its listener.
        this(new WmEngine(context));
    }

    private WalkmanPlayer(WmEngine engine) {
        super(engine);
        // Set after super returns, so the engine's events reach this fully built player.
        engine.setListener(this);
    }

    /**
     * The Walkman player is told the source's MIME type, from its extension.
     */
    @Override
    protected String getMimeType(String source) {
        // Replaces EnginePlayer's null. It is used by setDataSource with the whole uri string and
        // by progressive download with the path only.
        return ExtensionMimeConverter.getMimeType(source);
    }
}
