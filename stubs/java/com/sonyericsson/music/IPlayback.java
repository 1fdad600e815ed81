/*
 * Stand-in for the music app's playback service interface (com.sonyericsson.music.IPlayback),
 * which the phone's music app supplies. Shaped as an AIDL interface, with only the calls that the
 * visualizer makes; the service lives in the same process, so Stub.asInterface hands back the
 * local object.
 */
package com.sonyericsson.music;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The music playback service.
 */
public interface IPlayback extends IInterface {

    /**
     * The binder side of the service.
     */
    abstract class Stub extends Binder implements IPlayback {
        private static final String DESCRIPTOR = "com.sonyericsson.music.IPlayback";

        /**
         * Creates the binder and attaches the interface to it.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts a binder to the interface.
         *
         * @param obj the binder
         * @return the interface, or null when the binder is none of this service's
         */
        public static IPlayback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null in this stub, where an AIDL-generated Stub
            // would wrap it in a Proxy that forwards each call across processes.
            return local instanceof IPlayback ? (IPlayback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    boolean isPlaying() throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void prev() throws RemoteException;

    void next() throws RemoteException;

    long getDuration() throws RemoteException;

    long getPosition() throws RemoteException;

    String getTrackName() throws RemoteException;

    String getArtistName() throws RemoteException;

    String getAlbumName() throws RemoteException;

    int getAlbumId() throws RemoteException;

    int getTrackId() throws RemoteException;

    String getPath() throws RemoteException;

    int getQueuePosition() throws RemoteException;

    Bitmap getPluginIcon() throws RemoteException;

    Bitmap getAlbumArtForPosition(int position, int iconType) throws RemoteException;
}
