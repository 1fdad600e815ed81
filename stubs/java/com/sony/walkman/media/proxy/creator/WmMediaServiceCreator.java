/*
 * Stand-in for the Walkman media service's creator (host app com.sony.walkman.media.service),
 * which the phone supplies and which can't be had here: a plain stand-in with only the calls
 * that WalkmanDefaultPlayerServiceCreator makes. Connecting answers on the main looper, as the
 * service's binding would.
 */
package com.sony.walkman.media.proxy.creator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sonyericsson.mediaproxy.playerservice.IPlayerService;

/**
 * Connects to the Walkman media service and creates player services there.
 */
public class WmMediaServiceCreator {

    /** What the creator reports. */
    public interface Listener {
        /** The media service is connected. */
        void onServiceConnected(WmMediaServiceCreator creator);

        /** The media service went away. */
        void onServiceDisconnected();
    }

    /** A player service of the Walkman media service. */
    public class PlayerService extends IPlayerService.Stub {
        private String mPlayerId;
        private boolean mAlive = true;

        @Override
        public synchronized void setPlayerId(String playerId) {
            mPlayerId = playerId;
        }

        /** @return the id its players dispatch with */
        public synchronized String getPlayerId() {
            return mPlayerId;
        }

        /** @return whether the media service that holds it still runs */
        public synchronized boolean isAlive() {
            return mAlive;
        }

        /** @return whether its creator is still connected to the media service */
        public boolean isConnected() {
            return mConnected;
        }
    }

    private PlayerService mService;
    private boolean mConnected;

    /**
     * Connects to the Walkman media service; the listener hears when it is connected.
     *
     * @param context the context
     * @param listener the listener
     */
    public static void create(Context context, final Listener listener) {
        final WmMediaServiceCreator creator = new WmMediaServiceCreator();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                creator.mConnected = true;
                listener.onServiceConnected(creator);
            }
        });
    }

    /** @return a new player service for players that dispatch with the id */
    public IPlayerService createServiceImpl(String playerServiceId) {
        mService = new PlayerService();
        mService.setPlayerId(playerServiceId);
        return mService;
    }

    /** The media service died: its player services go with it. */
    public void notifyServerDied() {
        if (mService != null) {
            synchronized (mService) {
                mService.mAlive = false;
            }
        }
    }

    /** Disconnects from the media service; its player services keep running. */
    public void disconnect() {
        mConnected = false;
    }
}
