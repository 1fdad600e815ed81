package com.sonyericsson.mediaproxy.playerservice.manager.dlna;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sonyericsson.mediaproxy.playerservice.IPlayerService;
import com.sonyericsson.mediaproxy.playerservice.manager.PlayerServiceCreator;
import com.sonyericsson.mediaproxy.playerservice.manager.PlayerServiceManager;

/**
 * Add on support for {@link PlayerServiceManager }.
 */
public class DlnaPlayerServiceCreator extends PlayerServiceCreator {

    /** Print debug logs if true. */
    private static final boolean DOLOGGING = false;

    /** Package name of DLNA service. */
    private static final String DLNA_SERVICE_PACKAGE_NAME = "com.sonyericsson.dlna";

    /** Class name for DLNA PlayerService. */
    private static final String DLNA_SERVICE_CLASS_NAME =
            "com.sonyericsson.dlna.pushplayer2.service.PushServiceImpl";

    /** Intent Action for DLNA PlayerService. */
    private static final String DLNA_SERVICE_INTENT_ACTION =
            "com.sonyericsson.dlna.intent.action.BIND_PUSH_SERVICE";

    /**
     * True only if bindService succeeded. disconnect() unbinds only then, because unbinding a
     * connection that is not bound throws IllegalArgumentException.
     */
    private boolean mBinded;

    /**
     * The PlayerService obtained from the bound DLNA service.
     */
    private IPlayerService mPlayerService;

    /**
     * Connection to PlayerServiceImpl.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            mPlayerService = IPlayerService.Stub.asInterface(service);

            // Check the interface descriptor at run time in order to avoid version mismatch.
            try {
                // getInterfaceDescriptor is a remote call and can throw RemoteException.
                final String descriptor = mPlayerService.asBinder().getInterfaceDescriptor();
                // On a mismatch the listener is never notified, yet mPlayerService still holds the
                // proxy and getPlayerService() returns it.
                if (!IPlayerService.class.getName().equals(descriptor)) {
                    // Version mismatch, the feature cannot be used.
                    return;
                }
                // Tells the remote service the id the session will use when dispatching the player
                // id.
                mPlayerService.setPlayerId(mPlayerServiceId);
            } catch (RemoteException e) {
                // Ignored; the listener is still notified.
            }

            // Null after disconnect(), so a connection completing after release notifies no one.
            final PlayerServiceManager.PlayerServiceListener listener = getListener();

            if (listener != null) {
                listener.onPlayerCreated(getRequestId(), mPlayerService);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            final PlayerServiceManager.PlayerServiceListener listener = getListener();

            if (listener != null) {
                // mPlayerService is kept here. The binding stays active, so the system may call
                // onServiceConnected again when the service restarts.
                listener.onPlayerDisconnected(getRequestId(), mPlayerService);
            }
        }
    };

    /**
     * Constructor to create service.
     * @param context The context
     * @param requestId identifier for the service creation request
     * @param playerServiceId is the id which the session will identify it by when
     *            dispatching the player id.
     * @param listener the listener that will be notified when service is created
     */
    public DlnaPlayerServiceCreator(final Context context, final int requestId,
            final String playerServiceId, final PlayerServiceManager.PlayerServiceListener listener) {
        super(context, requestId, playerServiceId, listener);
    }

    @Override
    public void create() {
        final Intent serviceStartIntent = new Intent(DLNA_SERVICE_INTENT_ACTION);
        // An explicit component, so the intent resolves only to the service in the DLNA package.
        serviceStartIntent.setComponent(new ComponentName(DLNA_SERVICE_PACKAGE_NAME,
                DLNA_SERVICE_CLASS_NAME));

        // Started as well as bound, so the service keeps running after unbindService. This matches
        // the contract of disconnect().
        final ComponentName cn = getContext().startService(serviceStartIntent);

        // A start failure is only logged. Binding is still attempted, and mBinded records its
        // result.
        if (cn == null) {
            Log.e("MediaProxyPlayerService", "Failed to start DLNA service!");
        }
        // If this returns false, onServiceConnected never comes and the listener is never
        // notified.
        mBinded = getContext().bindService(serviceStartIntent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void disconnect() {
        if (mBinded) {
            getContext().unbindService(mServiceConnection);
            setListener(null);
            mPlayerService = null;
            mBinded = false;
        }
    }

    @Override
    public IPlayerService getPlayerService() {
        return mPlayerService;
    }
}
