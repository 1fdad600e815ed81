package com.sonyericsson.mediaproxy.playerservice.manager;

import android.content.Context;

import com.sonyericsson.mediaproxy.playerservice.IPlayerService;

/**
 * Instantiates the actual PlayerService.
 */
public abstract class PlayerServiceCreator {

    /** Context being used for initiation. */
    private final Context mContext;

    /** Request ID being to be returned to listener. */
    private final int mRequestId;

    /**
     * The ID of the session players that will be using the PlayerService.
     */
    protected final String mPlayerServiceId;

    /** Listener that will be invoked when the PlayerService is instantiated. */
    private PlayerServiceManager.PlayerServiceListener mListener;

    /**
     * Constructor.
     * @param context The context
     * @param requestId identifier for the service creation request
     * @param playerServiceId is the id which the session will identify it by when
     *            dispatching the player id.
     * @param listener the listener that will be notified when service is created
     * @throws IllegalArgumentException if context or listener is null.
     */
    public PlayerServiceCreator(final Context context, final int requestId,
            final String playerServiceId, final PlayerServiceManager.PlayerServiceListener listener) {
        // Context and listener are checked here, so subclasses can rely on getContext() being
        // non-null. playerServiceId is not checked and may be null.
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Listener not allowed to be null");
        }

        mContext = context;
        mRequestId = requestId;
        // Protected so subclasses can hand this id to the service once it has connected.
        mPlayerServiceId = playerServiceId;
        // This is the only mutable field. Subclasses call setListener(null) on disconnect, so any
        // callback that arrives afterwards is dropped.
        mListener = listener;
    }

    /**
     * Gets this request id.
     * @return assigned request id.
     */
    public int getRequestId() {
        return mRequestId;
    }

    /**
     * Sets listener.
     * @param listener The listener to be notified when events occur.
     *            {@link PlayerServiceManager.PlayerServiceListener}
     */
    public void setListener(final PlayerServiceManager.PlayerServiceListener listener) {
        // May be null. Every getListener() caller must check for null before notifying.
        mListener = listener;
    }

    /**
     * @return The listener to be notified when events occur.
     */
    protected PlayerServiceManager.PlayerServiceListener getListener() {
        return mListener;
    }

    /**
     * Gets the context.
     * @return Context being used by this creator.
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * Starts to create PlayerService.
     * It will be instantiated asynchronously.
     * When it finishes to create PlayerService,
     * onPlayerCreated in listener passed in the constructor will invoke.
     */
    public abstract void create();

    /**
     * Disconnect PlayerService from the manager but does not stop the PlayerService.
     * The session player may keep using the PlayerService.
     */
    public abstract void disconnect();

    /**
     * Gets a PlayerService.
     * @return A PlayerService instance
     */
    public abstract IPlayerService getPlayerService();

}
