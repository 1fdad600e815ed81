/*
 * Connects to the music playback service over a bound connection and turns most calls into
 * ActionTask jobs on a private background Worker. The Worker runs the remote call off the caller's
 * thread, then runs onFinish on the thread that created this object, which forwards the result to
 * the listener. mSemcService, mConnected and mListener are shared between caller, binder-callback
 * and worker threads, guarded by mConnectionLock or the volatile flag. Requests only do something
 * between onServiceConnected and unbindFromService or a disconnect; outside that window they are
 * dropped. getTrackId and getPath are the exceptions: they call the service directly on the
 * caller's thread.
 */
package com.sonyericsson.musicvisualizer.serviceconnection;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.sonyericsson.music.IPlayback;
import com.sonyericsson.musicvisualizer.util.MusicVisualizerDebugUtil;

/**
 * Simplifies connection to the {@link IPlayback} service and remotely
 * invokes its getters and play/next/prev/pause controls on a worker thread.
 * Results are returned via MediaPlayerServiceConnectionListener.
 */
public class MediaPlayerServiceConnection implements ServiceConnection {
    private static final String TAG = "ServiceConnection";

    /**
     * Sentinel for "nothing to report", kept separate from null so that onFinish can still forward
     * a real null result, such as the null bitmap set when album art loading throws.
     */
    private static final Object NO_RESULT = new Object();

    /**
     * Set in onServiceConnected and only dereferenced while mConnected is true.
     */
    private IPlayback mSemcService;
    /**
     * Volatile because the worker thread reads it in onExecute and callers read it without taking
     * mConnectionLock, while binder callbacks and unbind write it under the lock.
     */
    private volatile boolean mConnected;
    /**
     * Guards mListener and mServiceBindSuccess; onFinish also takes it, so a listener cleared by
     * unbindFromService cannot be called back afterwards.
     */
    private Object mConnectionLock = new Object();
    private MediaPlayerServiceConnectionListener mListener;
    /**
     * True from a successful bindService until unbindFromService; stops a second bindToService
     * from binding again.
     */
    private boolean mServiceBindSuccess = false;
    /**
     * Must be created on a thread with a Looper, since the Worker binds its main-thread Handler to
     * it and listener callbacks arrive there.
     */
    private Worker mWorker = new Worker(Process.THREAD_PRIORITY_BACKGROUND);

    /**
     * Quits the worker's looper at once; queued tasks never run, and later posts are queued but
     * never executed because executeNextTask checks the closed flag.
     */
    public void close() {
        mWorker.close();
    }

    /**
     * Binds this connection to the service.
     * @param context A Context for binding.
     * @param listener the {@link MediaPlayerServiceConnectionListener} interface to be notified of updates.
     */
    public void bindToService(Context context, MediaPlayerServiceConnectionListener listener) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "bindToService");
        synchronized (mConnectionLock) {
            mListener = listener;
            // When already bound, a repeated call only replaces the listener; the next connection
            // callback or task result goes to the new one.
            if (!mServiceBindSuccess) {
                Intent intent = getStartIntent(context);
                if (intent != null) {
                    // A false result leaves the flag false, so a later bindToService call tries
                    // again.
                    mServiceBindSuccess = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
                    MusicVisualizerDebugUtil.showLog(TAG, "mServiceBindSuccess = " + mServiceBindSuccess);
                }
            }
        } // end of synchronized (mConnectionLock)
    }

    /**
     * Unbinds this connection from the service.
     * @param context A Context for unbinding.
     */
    public void unbindFromService(Context context) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "unbindFromService");
        synchronized (mConnectionLock) {
            // onServiceDisconnected is not called for an unbind the app asks for itself, so
            // mConnected is cleared here as well.
            if (mServiceBindSuccess) {
                context.unbindService(this);
                mServiceBindSuccess = false;
                mConnected = false;
            }
            // Cleared even if binding never succeeded, so results from tasks still executing are
            // discarded in onFinish.
            mListener = null;
        } // end of synchronized (mConnectionLock)
        // Marks only queued tasks as canceled; a task already running still finishes, but finds no
        // listener.
        mWorker.cancelAll();
    }

    /**
     * Returns an intent with the service action for bindService, or null when the service cannot
     * be started.
     */
    private Intent getStartIntent(final Context context) {
        Intent intent = new Intent();
        try {
            // The service is started explicitly first; a null ComponentName or a refused start
            // means no such service, and bindToService then does not bind.
            ComponentName cn = context.startService(new Intent("com.sonyericsson.music.SERVICE"));
            if (cn == null) {
                intent = null;
            } else {
                intent.setAction("com.sonyericsson.music.SERVICE");
            }
        } catch (RuntimeException e) {
            intent = null;
        }
        return intent;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Like the other void requests below, this returns nothing directly; the answer arrives later
     * through the matching listener callback, or never if not connected.
     */
    public void isPlaying() {
        if (mConnected) {
            mWorker.post(new ActionTask(ActionTask.IS_PLAYING));
        }
    }

    public void play() {
        if (mConnected) {
            mWorker.post(new ActionTask(ActionTask.PLAY));
        }
    }

    public void pause() {
        if (mConnected) {
            mWorker.post(new ActionTask(ActionTask.PAUSE));
        }
    }

    public void prev() {
        if (mConnected) {
            mWorker.post(new ActionTask(ActionTask.PREV));
        }
    }

    public void next() {
        if (mConnected) {
            mWorker.post(new ActionTask(ActionTask.NEXT));
        }
    }

    public void duration() {
        if (mConnected) {
            mWorker.post(new ActionTask(ActionTask.DURATION));
        }
    }

    public void position() {
        if (mConnected) {
            mWorker.post(new ActionTask(ActionTask.POSITION));
        }
    }

    public void getTrackName() {
        if (mConnected) {
            mWorker.post(new ActionTask(ActionTask.GET_TRACK_NAME));
        }
    }

    public void getArtistName() {
        if (mConnected) {
            mWorker.post(new ActionTask(ActionTask.GET_ARTIST_NAME));
        }
    }

    public void getAlbumId() {
        if (mConnected) {
            mWorker.post(new ActionTask(ActionTask.GET_ALBUM_ID));
        }
    }

    public void getTrackInfo() {
        if (mConnected) {
            mWorker.post(new ActionTask(ActionTask.GET_TRACK_INFO));
        }
    }

    /**
     * Blocking binder call on the caller's thread; returns -1 when not connected or when the
     * remote call fails.
     */
    public int getTrackId() {
        if (mConnected) {
            try {
                return mSemcService.getTrackId();
            } catch (RemoteException e) {
                // ignore
            }
        }
        return -1;
    }

    /**
     * Blocking binder call on the caller's thread; returns null when not connected or on a
     * RemoteException.
     */
    public String getPath() {
        if (mConnected) {
            try {
                return mSemcService.getPath();
            } catch (RemoteException e) {
                // ignore
            }
        }
        return null;
    }

    public void getTrackUri() {
        if (mConnected) {
            mWorker.post(new ActionTask(ActionTask.GET_TRACK_URI));
        }
    }

    public void getAlbumName() {
        MusicVisualizerDebugUtil.showLog(TAG, "getAlbumName");
        if (mConnected) {
            mWorker.post(new ActionTask(ActionTask.GET_ALBUM_NAME));
        }
    }

    public void getPluginIcon() {
        MusicVisualizerDebugUtil.showLog(TAG, "getPluginIcon");
        if (mConnected) {
            mWorker.post(new ActionTask(ActionTask.GET_PLUGIN_ICON));
        }
    }

    /**
     * position and iconType are stored on the task and passed unchanged to the service when it
     * runs.
     */
    public void getAlbumArtForPosition(int position, int iconType) {
        MusicVisualizerDebugUtil.showLog(TAG, "getAlbumArtForPosition");
        if (mConnected) {
            ActionTask task = new ActionTask(ActionTask.GET_ALBUM_ART);
            task.setAlbumartInfo(position, iconType);
            mWorker.post(task);
        }
    }

    public void getQueuePosition() {
        MusicVisualizerDebugUtil.showLog(TAG, "getQueuePosition");
        if (mConnected) {
            mWorker.post(new ActionTask(ActionTask.GET_QUEUE_POS));
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (mConnectionLock) {
            // asInterface wraps the raw binder in the IPlayback proxy so its methods can be
            // called.
            mSemcService = IPlayback.Stub.asInterface(service);
            if (mSemcService != null) {
                mConnected = true;
            }
            // The listener hears about the connection while the lock is held, so it cannot be
            // swapped or cleared during the call.
            if (mListener != null) {
                mListener.onNotifyConnected(true);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        synchronized (mConnectionLock) {
            // The binding itself stays recorded in mServiceBindSuccess; only requests stop until
            // onServiceConnected runs again.
            mConnected = false;
            if (mListener != null) {
                mListener.onNotifyConnected(false);
            }
        }
    }

    /**
     * Executes the actions to the Music service on the background thread.
     */
    protected class ActionTask extends Worker.Task {
        /**
         * One of the codes below; it picks both the remote call in onExecute and the listener
         * callback in onFinish.
         */
        private final int mAction;
        /**
         * Written on the thread that runs onExecute and read in onFinish, which the Worker posts
         * to its main-thread handler only after onExecute returns.
         */
        private Object mResult;
        public static final int IS_PLAYING = 0;
        public static final int PLAY = 1;
        public static final int PAUSE = 2;
        public static final int PREV = 3;
        public static final int NEXT = 4;
        public static final int DURATION = 5;
        public static final int POSITION = 6;
        public static final int GET_TRACK_NAME = 7;
        public static final int GET_ARTIST_NAME = 8;
        public static final int GET_ALBUM_ID = 9;
        public static final int GET_TRACK_URI = 10;
        public static final int GET_TRACK_INFO = 11;
        public static final int GET_ALBUM_NAME = 12;
        public static final int GET_PLUGIN_ICON = 13;
        public static final int GET_ALBUM_ART = 14;
        public static final int GET_QUEUE_POS = 15;

        /**
         * Only set through setAlbumartInfo; a GET_ALBUM_ART task without it produces no result and
         * no callback.
         */
        private AlbumartInfo mAlbumartInfo = null;

        public ActionTask(int action) {
            mAction = action;
        }

        @Override
        public void onExecute() {
            // Only cases that assign mResult change it, so PLAY, PAUSE, PREV, NEXT, unknown codes
            // and failed remote calls never reach the listener.
            mResult = NO_RESULT;
            // Just in case something happened in the mean time (and this gets
            // called in a priority queue after unbindFromService has been called)
            if (mConnected) {
                try {
                    switch (mAction) {
                        case IS_PLAYING:
                            // Worker thread
                            mResult = mSemcService.isPlaying();
                            break;
                        case PLAY:
                            mSemcService.play();
                            break;
                        case PAUSE:
                            mSemcService.pause();
                            break;
                        case PREV:
                            mSemcService.prev();
                            break;
                        case NEXT:
                            mSemcService.next();
                            break;
                        case DURATION:
                            // Worker thread
                            mResult = mSemcService.getDuration();
                            break;
                        case POSITION:
                            // Worker thread
                            mResult = mSemcService.getPosition();
                            break;
                        case GET_TRACK_NAME:
                            // Worker thread
                            mResult = mSemcService.getTrackName();
                            break;
                        case GET_ARTIST_NAME:
                            // Worker thread
                            mResult = mSemcService.getArtistName();
                            break;
                        case GET_ALBUM_ID:
                            // Worker thread
                            mResult = mSemcService.getAlbumId();
                            break;
                        case GET_TRACK_URI:
                            // -1 means there is no current track; the result then stays NO_RESULT
                            // and no callback happens. For an id of 42 the result is the external
                            // audio media URI with 42 appended.
                            final int trackId = mSemcService.getTrackId();
                            if (trackId != -1) {
                                mResult = ContentUris.withAppendedId(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId);
                            }
                            break;
                        case GET_TRACK_INFO:
                            // Both names are fetched in one task so the listener receives them
                            // together in a single callback.
                            mResult = new TrackInfo(mSemcService.getArtistName(),
                                    mSemcService.getTrackName());
                            break;
                        case GET_ALBUM_NAME:
                            mResult = mSemcService.getAlbumName();
                            break;
                        case GET_PLUGIN_ICON:
                            mResult = mSemcService.getPluginIcon();
                            break;
                        case GET_ALBUM_ART:
                            // Any failure here, including a RemoteException, yields a null bitmap
                            // that is still delivered, unlike the other actions, which stay silent
                            // when they fail.
                            try {
                                if (mAlbumartInfo != null) {
                                    mResult = mSemcService.getAlbumArtForPosition(
                                            mAlbumartInfo.getPosition(), mAlbumartInfo.getIconType());
                                }
                            } catch (Exception e) {
                                MusicVisualizerDebugUtil.showLog(TAG,
                                        "IPlayback#getAlbumArtForPosition throws Exception on action: "
                                                + e);
                                mResult = null;
                            }
                            break;
                        case GET_QUEUE_POS:
                            mResult = mSemcService.getQueuePosition();
                            break;
                        default:

                            break;
                    }
                } catch (RemoteException e) {
                    // No op.
                }
            }

        }

        @Override
        public void onFinish() {
            synchronized (mConnectionLock) {
                // Runs on the thread that created the Worker; nothing is delivered once the
                // listener has been cleared or when onExecute produced nothing.
                if (mListener != null && mResult != NO_RESULT) {
                    switch (mAction) {
                        case IS_PLAYING:
                            // Each cast depends on onExecute having stored the boxed type that
                            // matches the action code, here a Boolean from isPlaying.
                            mListener.onPlayingStateUpdated((Boolean)mResult);
                            break;
                        case DURATION:
                            mListener.onDurationUpdated((Long)mResult);
                            break;
                        case POSITION:
                            mListener.onPositionUpdated((Long)mResult);
                            break;
                        case GET_TRACK_NAME:
                            mListener.onTrackNameUpdated((String)mResult);
                            break;
                        case GET_ARTIST_NAME:
                            mListener.onArtistNameUpdated((String)mResult);
                            break;
                        case GET_ALBUM_ID:
                            mListener.onAlbumIdUpdated((Integer)mResult);
                            break;
                        case GET_TRACK_URI:
                            mListener.onTrackUriUpdated((Uri)mResult);
                            break;
                        case GET_TRACK_INFO:
                            // mResult is the TrackInfo built in onExecute, unpacked into the
                            // two-argument callback.
                            mListener.onTrackInfoUpdated(
                                    ((TrackInfo)mResult).mArtistName,
                                    ((TrackInfo)mResult).mTrackName);
                            break;
                        case GET_ALBUM_NAME:
                            mListener.onAlbumNameUpdated((String)mResult);
                            break;
                        case GET_PLUGIN_ICON:
                            mListener.onPluginIconUpdated((Bitmap)mResult);
                            break;
                        case GET_ALBUM_ART:
                            mListener.onAlbumArtUpdated((Bitmap)mResult);
                            break;
                        case GET_QUEUE_POS:
                            mListener.onQueuePositionUpdated((Integer)mResult);
                            break;
                        default:
                            break;
                    }
                }
            } // end of synchronized (mConnectionLock)
        }

        /**
         * Must be called before the task is posted, since onExecute reads it on the worker thread.
         */
        public void setAlbumartInfo(int position, int iconType) {
            mAlbumartInfo = new AlbumartInfo(position, iconType);
        }

        /**
         * Carries the artist and track names together through the single mResult field.
         */
        class TrackInfo {
            String mArtistName;
            String mTrackName;

            public TrackInfo(String artistName, String trackName) {
                mArtistName = artistName;
                mTrackName = trackName;
            }
        }

        /**
         * Holds the album-art request arguments until onExecute runs on the worker thread.
         */
        class AlbumartInfo {
            private int mPosition;
            private int mIconType;

            public AlbumartInfo(int position, int iconType) {
                mPosition = position;
                mIconType = iconType;
            }

            public int getPosition() {
                return mPosition;
            }

            public int getIconType() {
                return mIconType;
            }
        }


    } // End of class ActionTask


}
