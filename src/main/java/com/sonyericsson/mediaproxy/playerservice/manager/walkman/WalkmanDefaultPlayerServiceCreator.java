package com.sonyericsson.mediaproxy.playerservice.manager.walkman;

import android.content.Context;

import com.sony.walkman.media.proxy.creator.WmMediaServiceCreator;
import com.sonyericsson.mediaproxy.playerservice.IPlayerService;
import com.sonyericsson.mediaproxy.playerservice.manager.PlayerServiceCreator;
import com.sonyericsson.mediaproxy.playerservice.manager.PlayerServiceManager;

/**
 * Create WalkMan PlayerService via WalkMan Media Proxy Service.
 */
public class WalkmanDefaultPlayerServiceCreator extends PlayerServiceCreator {

    /** Print debug logs if true. */
    private static final boolean DOLOGGING = false;

    /**
     * WalkMan Media service creator.
     */
    private WmMediaServiceCreator mCreator;

    /**
     * The PlayerService created by the WalkMan Media service creator.
     */
    private IPlayerService mPlayerService;

    /** Listener for WalkMan Media Service creation. */
    private final WmMediaServiceCreator.Listener mServiceCreatorListener =
            new WmMediaServiceCreator.Listener() {

                @Override
                public void onServiceConnected(final WmMediaServiceCreator creator) {
                    // Kept for disconnect() and for notifyServerDied when the connection drops.
                    mCreator = creator;
                    // A new service is created for this id each time the connection comes up.
                    mPlayerService = mCreator.createServiceImpl(mPlayerServiceId);

                    final PlayerServiceManager.PlayerServiceListener listener = getListener();

                    if (listener != null) {
                        listener.onPlayerCreated(getRequestId(), mPlayerService);
                    }

                }

                @Override
                public void onServiceDisconnected() {
                    if (mCreator != null) {
                        // mCreator is null if the connection drops before onServiceConnected or
                        // after an earlier drop.
                        mCreator.notifyServerDied();
                    }

                    final PlayerServiceManager.PlayerServiceListener listener = getListener();

                    if (listener != null) {
                        // The listener gets the lost service before it is cleared below.
                        listener.onPlayerDisconnected(getRequestId(), mPlayerService);
                    }

                    // From here getPlayerService() returns null, so the manager can find this
                    // creator only by request id.
                    mCreator = null;

                    // The media service is no longer available.
                    mPlayerService = null;
                }
            };

    /**
     * @param context
     * @param playerServiceId is the id which the session will identify it by when
     *            dispatching the player id.
     * @param listener the listener that will be notified when service is created
     * @param requestId identifier for the service creation request
     */
    public WalkmanDefaultPlayerServiceCreator(final Context context, final int requestId,
            final String playerServiceId, final PlayerServiceManager.PlayerServiceListener listener) {
        super(context, requestId, playerServiceId, listener);
    }

    @Override
    public void create() {
        // Results arrive only through mServiceCreatorListener.
        WmMediaServiceCreator.create(getContext(), mServiceCreatorListener);
    }

    @Override
    public void disconnect() {
        // mPlayerService is set only after mCreator, and both are cleared together on a drop, so
        // mCreator is non-null here. Without a connected service nothing is released and the
        // listener is kept.
        if (mPlayerService != null) {
            mCreator.disconnect();
            // Drops any callbacks that arrive later.
            setListener(null);
            mPlayerService = null;
        }
    }

    @Override
    public IPlayerService getPlayerService() {
        return mPlayerService;
    }
}
