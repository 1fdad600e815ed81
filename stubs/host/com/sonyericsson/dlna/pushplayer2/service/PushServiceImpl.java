/*
 * Stand-in for the DLNA app's push service (com.sonyericsson.dlna, action
 * com.sonyericsson.dlna.intent.action.BIND_PUSH_SERVICE), which the phone supplies: its binder is
 * an IPlayerService that keeps the player id it is given.
 */
package com.sonyericsson.dlna.pushplayer2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.mediaproxy.playerservice.IPlayerService;

/**
 * The DLNA app's push service.
 */
public class PushServiceImpl extends Service {

    /** The action the service is bound with. */
    public static final String ACTION = "com.sonyericsson.dlna.intent.action.BIND_PUSH_SERVICE";

    private String mPlayerId;

    private final IPlayerService.Stub mBinder = new IPlayerService.Stub() {
        @Override
        public void setPlayerId(String playerId) {
            synchronized (PushServiceImpl.this) {
                mPlayerId = playerId;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** @return the id that the session's players dispatch with */
    public synchronized String getPlayerId() {
        return mPlayerId;
    }
}
