/*
 * Hand-written binder interface with one call, setPlayerId. In the service's process, Stub is the
 * binder; asInterface returns it directly there and wraps a binder from another process in a
 * Proxy. The Proxy writes the descriptor token and the id into a parcel and sends them under
 * TRANSACTION_SET_PLAYER_ID. Stub.onTransact reads them back in the same order and calls
 * setPlayerId, so the write order and the read order must stay in step.
 */
package com.sonyericsson.mediaproxy.playerservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of a player service, shaped as an AIDL interface is: its descriptor is its
 * class name.
 */
public interface IPlayerService extends IInterface {

    /**
     * The service side of the interface.
     */
    abstract class Stub extends Binder implements IPlayerService {

        /**
         * The class name serves as the token that both sides write and check, so renaming or
         * moving the interface changes it on both sides.
         */
        private static final String DESCRIPTOR = IPlayerService.class.getName();

        /**
         * The first code available to user calls. Any other code falls through to
         * Binder.onTransact.
         */
        static final int TRANSACTION_SET_PLAYER_ID = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Creates the service side and attaches the interface to it.
         */
        public Stub() {
            // Registers this object under the descriptor, which is what lets queryLocalInterface
            // find it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts a binder to the interface, through a proxy when it is in another process.
         * @param obj the binder.
         * @return the interface, or null for a null binder.
         */
        public static IPlayerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A same-process binder returns its Stub, so calls are direct; any other binder gets a
            // new Proxy.
            return local instanceof IPlayerService ? (IPlayerService) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == TRANSACTION_SET_PLAYER_ID) {
                // Throws SecurityException if the caller's token is not this descriptor, before
                // the string is read.
                data.enforceInterface(DESCRIPTOR);
                setPlayerId(data.readString());
                // Lets the Proxy's readException return normally.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The interface over a binder of another process.
         */
        private static class Proxy implements IPlayerService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setPlayerId(String playerId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(playerId);
                    // Flags 0 makes the call synchronous, waiting for the reply that readException
                    // then checks.
                    mRemote.transact(TRANSACTION_SET_PLAYER_ID, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Tells the service the id that the session's players dispatch with.
     * @param playerId the id.
     * @throws RemoteException when the service is gone.
     */
    void setPlayerId(String playerId) throws RemoteException;
}
