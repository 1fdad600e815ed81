/*
 * EnginePlayer whose engine is a DlnaRenderer. The renderer is created per player and reports back
 * to this player through its listener, and DTCP-IP and progressive-download sources are refused.
 */
package com.sonyericsson.mediaproxy.player.dlnaplayer;

import android.content.Context;

import com.sonyericsson.dlna.renderer.DlnaRenderer;
import com.sonyericsson.mediaproxy.player.common.EnginePlayer;
import com.sonyericsson.mediaproxy.player.common.Method;

/**
 * The IPlayer of the DLNA output: it sends the media to the DLNA renderer that the DLNA app
 * drives, and controls the playing there.
 */
public class DlnaPlayer extends EnginePlayer implements DlnaRenderer.Listener {

    /** The renderer, as the engine of this player. */
    private static class RendererEngine extends DlnaRenderer implements Engine {
        RendererEngine(Context context) {
            super(context);
        }
    }

    /**
     * Creates a player connected to the DLNA renderer.
     * @param context the context.
     */
    DlnaPlayer(Context context) {
        // The engine is built first and handed to the private constructor, so the same object is
        // both the superclass engine and the one whose listener is set.
        this(new RendererEngine(context));
    }

    private DlnaPlayer(RendererEngine engine) {
        super(engine);
        // Set after super returns, so the renderer's events reach this fully built player.
        engine.setListener(this);
    }

    /**
     * A renderer plays what it is sent from the network: DTCP-IP and progressive-download
     * sources of this phone are not for it.
     */
    @Override
    public boolean isMethodSupported(Method method) {
        // EnginePlayer.checkSupported consults this, so those two source calls throw
        // UnsupportedOperationException on this player.
        return method != Method.SetDataSourceDtcpIp && method != Method.SetDataSourceProgressiveDL;
    }
}
