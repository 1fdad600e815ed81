/*
 * Binds to the media player service on construction and fans each service callback out to every
 * registered MusicVisualizerControllerListener in registration order. Most public methods forward
 * a request only while mService is set and return nothing, so the values they ask for can reach
 * callers only through listener callbacks such as onPlayingStateUpdated or onDurationUpdated. Each
 * connection notification requests the playing state and track details and restarts a
 * UXPlayPositionFeedingThread, which calls feedPlayPosition to request the position that returns
 * via onPositionUpdated. shutdown kills that thread, unbinds and nulls mService, after which every
 * forwarding method does nothing.
 */
package com.sonyericsson.musicvisualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sonyericsson.musicvisualizer.serviceconnection.MediaPlayerServiceConnection;
import com.sonyericsson.musicvisualizer.serviceconnection.MediaPlayerServiceConnectionListener;
import com.sonyericsson.musicvisualizer.util.MusicVisualizerDebugUtil;

import java.util.ArrayList;

/**
 * The playback controller. Handles the connection and control of the music playback service.
 */
class MusicVisualizerPlaybackController implements UXPlayPositionFeedingThread.PlayPositionFeedingListenr {

    private static final String TAG = "PlaybackController";
    /**
     * Listeners are only ever added: duplicates are not filtered, so a listener added twice gets
     * each event twice.
     */
    private ArrayList<MusicVisualizerControllerListener> mListener = new ArrayList<MusicVisualizerControllerListener>();
    private Context mContext = null;
    /**
     * Holds only the most recently started thread, the one shutdown and finalize kill.
     */
    private UXPlayPositionFeedingThread mPlayPositionFeedingThread = null;

    private MediaPlayerServiceConnection mService;

    /**
     * Each handler forwards its value to every listener in list order; track URI and track info
     * events are dropped by the two empty handlers.
     */
    private MediaPlayerServiceConnectionListener mMediaPlayerServiceConnectionListener = new MediaPlayerServiceConnectionListener() {

        @Override
        public void onTrackUriUpdated(Uri uri) {
        }

        @Override
        public void onTrackInfoUpdated(String artistName, String trackName) {
        }

        @Override
        public void onAlbumNameUpdated(String albumName) {
            MusicVisualizerDebugUtil.showLog(TAG, "onAlbumNameUpdated:" + albumName);
            for (int i = 0; i < mListener.size(); i++) {
                mListener.get(i).onAlbumNameUpdated(albumName);
            }
        }

        @Override
        public void onNotifyConnected(boolean isConnected) {
            // The isConnected flag is not read; the same refresh runs for any connection
            // notification.
            MusicVisualizerDebugUtil.checkTime(TAG);
            MusicVisualizerDebugUtil.showLog(TAG, "onNotifyConnected");

            // Check the isPlaying status proactively on connection.
            if (mService != null) {
                mService.isPlaying();
            }
            updateMusicInformation();
            // Runs on every connection notification, and each call restarts the feeding thread.
            startPlayPositionFeeding();
            MusicVisualizerDebugUtil.showLog(TAG, "MediaPlayerServiceConnectionListener - " + "updatePlayPauseButton" + " finished");
        }

        @Override
        public void onArtistNameUpdated(String artistName) {
            MusicVisualizerDebugUtil.showLog(TAG, "onArtistNameUpdated : " + artistName);

            for (int i = 0; i < mListener.size(); i++) {
                mListener.get(i).onArtistNameUpdated(artistName);
            }
        }

        @Override
        public void onTrackNameUpdated(String trackName) {
            MusicVisualizerDebugUtil.showLog(TAG, "onTrackNameUpdated : " + trackName);
            for (int i = 0; i < mListener.size(); i++) {
                mListener.get(i).onTrackNameUpdated(trackName);
            }
        }

        @Override
        public void onAlbumIdUpdated(int albumId) {
            MusicVisualizerDebugUtil.showLog(TAG, "onAlbumIdUpdated : " + albumId);
            for (int i = 0; i < mListener.size(); i++) {
                mListener.get(i).onAlbumIdUpdated(albumId);
            }
        }

        @Override
        public void onPlayingStateUpdated(boolean isPlaying) {
            MusicVisualizerDebugUtil.showLog(TAG, "onPlayingStateUpdated: " + isPlaying);
            for (int i = 0; i < mListener.size(); i++) {
                // The playing state reaches listeners as onNotifyPlaybackStatusChanged.
                mListener.get(i).onNotifyPlaybackStatusChanged(isPlaying);
            }
        }

        @Override
        public void onDurationUpdated(long duration) {
            MusicVisualizerDebugUtil.showLog(TAG, "onDurationUpdated: " + duration);
            for (int i = 0; i < mListener.size(); i++) {
                mListener.get(i).onDurationUpdated(duration);
            }
        }

        @Override
        public void onPositionUpdated(long position) {
            for (int i = 0; i < mListener.size(); i++) {
                // Forwarded without logging, unlike the other handlers; the value reaches
                // listeners as onNotifyCurrentPosition.
                mListener.get(i).onNotifyCurrentPosition(position);
            }
        }

        @Override
        public void onPluginIconUpdated(Bitmap bmp) {
            MusicVisualizerDebugUtil.showLog(TAG, "onPluginIconUpdated");
            for (int i = 0; i < mListener.size(); i++) {
                mListener.get(i).onPluginIconUpdated(bmp);
            }
        }

        @Override
        public void onAlbumArtUpdated(Bitmap bmp) {
            MusicVisualizerDebugUtil.showLog(TAG, "onAlbumArtUpdated");
            for (int i = 0; i < mListener.size(); i++) {
                // Album art reaches listeners as onNotifyAlbumartInfo.
                mListener.get(i).onNotifyAlbumartInfo(bmp);
            }
        }

        @Override
        public void onQueuePositionUpdated(int queuePosition) {
            MusicVisualizerDebugUtil
                    .showLog(TAG, "onQueuePositionUpdated : " + queuePosition);
            for (int i = 0; i < mListener.size(); i++) {
                mListener.get(i).onQueuePositionUpdated(queuePosition);
            }
        }
    };

    /**
     * Represents the callback for the class.
     */
    public interface MusicVisualizerControllerListener {

        /**
         * The only callback raised from updateMusicInformation rather than from a service event;
         * trackPath is null unless trackId is ILLEGAL_TRACK_ID.
         */
        void onTrackIdUpdated(int trackId, String trackPath);

        void onNotifyCurrentPosition(long playTime);

        void onNotifyPlaybackStatusChanged(boolean result);

        void onNotifyAlbumartInfo(Bitmap albumArt);

        void onPluginIconUpdated(Bitmap pluginIcon);

        void onArtistNameUpdated(String artistName);

        void onTrackNameUpdated(String trackName);

        void onAlbumNameUpdated(String albumName);

        void onAlbumIdUpdated(int albumId);

        void onDurationUpdated(long duration);

        void onQueuePositionUpdated(int queuePosition);
    }

    /**
     * Binding starts here, before any listener can be registered; a listener added later receives
     * only events dispatched after it is in the list.
     */
    public MusicVisualizerPlaybackController(Context context) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "UXMediaController");
        mContext = context;
        mService = new MediaPlayerServiceConnection();
        mService.bindToService(mContext, mMediaPlayerServiceConnectionListener);
    }

    /**
     * Updates MusicVisualizer information from service.
     */
    private void updateMusicInformation() {
        // Listeners get onTrackIdUpdated synchronously here, while the other fields are only
        // requested from the service below.
        MusicVisualizerDebugUtil.showLog(TAG, "updateMusicInformation");
        String path = null;
        if (mService != null) {
            int trackID = mService.getTrackId();
            // The path is fetched only when the service reports ILLEGAL_TRACK_ID. For any real ID,
            // listeners receive a null path.
            if (trackID == MusicVisualizerDefinition.ILLEGAL_TRACK_ID) {
                path = mService.getPath();
            }
            for (int i = 0; i < mListener.size(); i++) {
                mListener.get(i).onTrackIdUpdated(trackID, path);
            }
        }

        // Return values are ignored; these calls only ask the service, and any results arrive
        // through the connection listener's update handlers.
        if (mService != null) {
            mService.getArtistName();
            mService.getTrackName();
            mService.getAlbumName();
            mService.duration();
            mService.getPluginIcon();
        }
    }

    /**
     * Refreshes the music information when a track is prepared or skipped.
     */
    public void notifyBroadcast(final String action) {
        MusicVisualizerDebugUtil.showLog(TAG, "notifyBroadcast");
        // Null actions and any other action are ignored.
        if (null != action) {
            if (action.equals(MusicVisualizerDefinition.TRACK_PREPARED_INTENT) ||
                    action.equals(MusicVisualizerDefinition.TRACK_SKIPPED_INTENT)) {

                updateMusicInformation();
            }
        }
    }

    /**
     * Register listener.
     */
    public void setMusicVisualizerControllerListener(MusicVisualizerControllerListener listener) {
        MusicVisualizerDebugUtil.showLog(TAG, "setMusicVisualizerControllerListener");
        mListener.add(listener);
    }

    /**
     * Does nothing.
     */
    public void doResume() {
    }

    public void isPlaying() {
        if (mService != null) {
            mService.isPlaying();
        }
    }

    public void pause() {
        if (mService != null) {
            mService.pause();
        }
    }

    public void play() {
        if (mService != null) {
            mService.play();
        }
    }

    public void next() {
        if (mService != null) {
            mService.next();
        }
    }

    public void prev() {
        if (mService != null) {
            mService.prev();
        }
    }

    public void getDuration() {
        if (mService != null) {
            mService.duration();
        }
    }

    public void getAlbumId() {
        if (mService != null) {
            mService.getAlbumId();
        }
    }

    public int getTrackId() {
        // Returns ILLEGAL_TRACK_ID when disconnected, the same value updateMusicInformation treats
        // as having no track ID.
        return mService != null ? mService.getTrackId()
                : MusicVisualizerDefinition.ILLEGAL_TRACK_ID;
    }

    /**
     * Returns null while unbound.
     */
    public String getPath() {
        return mService != null ? mService.getPath() : null;
    }

    public void getQueuePosition() {
        if (mService != null) {
            mService.getQueuePosition();
        }
    }

    /**
     * Forwards position and iconType unchanged to the service.
     */
    public void getAlbumArtForPosition(final int position, final int iconType) {
        if (mService != null) {
            mService.getAlbumArtForPosition(position, iconType);
        }
    }

    /**
     * Called to start the feeding of the play position. The callback is the onNotifyCurrentPosition().
     */
    public void startPlayPositionFeeding() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "startPlayPositionFeeding");
        // Kills any running feeding thread and starts a fresh one, so calling this again never
        // leaves two threads.
        startPlayPositionFeedingThread();
    }

    @Override
    protected void finalize() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "finallize");
        // Kills the feeding thread when the object is collected, but does not unbind; only
        // shutdown calls unbindFromService.
        if (mPlayPositionFeedingThread != null) {
            mPlayPositionFeedingThread.kill();
        }

        try {
            super.finalize();
        } catch (Throwable e) {
            MusicVisualizerDebugUtil.showLog(TAG, "Throwable: " + e.getMessage());
        }
    }

    @Override
    public void feedPlayPosition() {
        // Called by the feeding thread; after shutdown nulls mService, a late call does nothing.
        if (mService != null) {
            mService.position();
        }
    }

    public void shutdown() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "shutdown");

        if (mPlayPositionFeedingThread != null) {
            // The thread is killed before unbinding; the field keeps the killed thread, so a
            // second shutdown only kills it again.
            mPlayPositionFeedingThread.kill();
        }

        if (mService != null) {
            MusicVisualizerDebugUtil.showLog(TAG, "shutdown2");
            mService.unbindFromService(mContext);
            // With mService null, every forwarding method becomes a no-op and getTrackId returns
            // ILLEGAL_TRACK_ID.
            mService = null;
        }
    }

    private void startPlayPositionFeedingThread() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "startPlayPositionFeedingThread");

        // Each call replaces the running thread with a new one. The field keeps only that one,
        // which is what shutdown and finalize kill.
        if (mPlayPositionFeedingThread != null) {
            mPlayPositionFeedingThread.kill();
        }
        mPlayPositionFeedingThread = new UXPlayPositionFeedingThread();
        // Registering this controller makes the thread call feedPlayPosition.
        mPlayPositionFeedingThread.setListener(this);
        mPlayPositionFeedingThread.start();
    }
}
