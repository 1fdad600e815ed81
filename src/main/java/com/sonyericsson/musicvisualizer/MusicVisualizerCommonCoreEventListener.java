/*
 * Relays events from a playback controller and a data controller to a UXVisualizerCore that draws
 * on a surface view. A new track id makes the data controller sync music information. When the
 * controller reports the data ready, or when metadata gathered for an illegal track is turned into
 * alternative data, startCore runs through the handler if the surface exists, or later from
 * onSurfaceCreated. startCore picks a theme from preferences, and changeTheme hands the data and
 * the current play or pause state to the core. Cover art is fetched on a worker thread and replied
 * through the handler, and shutdown destroys the core on its own thread.
 */
package com.sonyericsson.musicvisualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.sonyericsson.musicvisualizer.util.MusicVisualizerDebugUtil;

/**
 * One object takes the core's callbacks (surface created, cover-art requests), the player's state
 * and metadata, and the data controller's readiness, and all of them share the fields below.
 */
public class MusicVisualizerCommonCoreEventListener implements UXVisualizerCore.UXVisualizerCoreEventListener,
        MusicVisualizerPlaybackController.MusicVisualizerControllerListener,
        MusicVisualizerDataController.MusicVisualizerDataControllerListener {
    private static final String TAG = "CoreEventListener";

    private Context mContext = null;

    /**
     * Null when construction failed or after shutdown; every method that uses it checks for null
     * first, and createCore builds a new one.
     */
    private UXVisualizerCore mCore = null;

    private MusicVisualizerDataController mDataController = null;

    /**
     * True once data for the current track is ready; cleared when a sync or an illegal id starts,
     * and read by onSurfaceCreated to decide whether to start the core.
     */
    private boolean mIsMusicDataReady = false;

    /**
     * DEFAULT_TRACK_ID matches neither a real id reported so far nor the ILLEGAL_TRACK_ID marker,
     * so the first legal id received (unless it is DEFAULT_TRACK_ID) is treated as a new track and
     * triggers a sync.
     */
    private int mCurrentTrackId = MusicVisualizerDefinition.DEFAULT_TRACK_ID;

    /**
     * Created in the constructor, so it posts to the looper of the thread that built this object,
     * and that thread must have a looper.
     */
    private Handler mHandler = null;

    /**
     * Last known play state; changeTheme reads it to send Play or Pause, and a repeated track id
     * reads it to send HeadPlay or HeadPause.
     */
    private boolean mIsPlaying = false;

    /**
     * True from an ILLEGAL_TRACK_ID until the first album-art or album-id event; while it holds,
     * duration and name updates are kept in the fields below to build alternative data.
     */
    private boolean mIsIllegalContent = false;

    private String mArtistName = null;

    private String mTrackName = null;

    private String mAlbumName = null;

    private long mDuration = 0;

    /**
     * Latest fetch thread; a new request interrupts it first if it is still alive.
     */
    private Thread mCoverArtThread = null;

    /**
     * Written by a fetch thread and cleared on the handler's thread after the reply reaches the
     * core.
     */
    private UXMusicData.UXCoverArtData[] mCoverArtData = null;

    /**
     * Registers itself with a new data controller before building the core, so data callbacks
     * reach this object from the start.
     */
    MusicVisualizerCommonCoreEventListener(final Context context) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "constructor");
        mContext = context;
        mDataController = new MusicVisualizerDataController(mContext);
        mDataController.setMusicVisualizerDataControllerListener(this);

        mHandler = new Handler();

        MusicVisualizerDebugUtil.showLog(TAG, "UXVisualizerCommonCoreEventListener constructor");
        try {
            // A failure only prints the stack trace; mCore stays null and createCore tries again.
            mCore = new UXVisualizerCore(this);
        } catch (UXVisualizerCoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create core method.
     */
    public void createCore(UXVisualizerSurfaceView view) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "createCore");
        try {
            // Rebuilds the core when shutdown cleared it or the constructor failed.
            if (mCore == null) {
                try {
                    MusicVisualizerDebugUtil.showLog(TAG, "mCore create");
                    mCore = new UXVisualizerCore(this);
                } catch (final UXVisualizerCoreException e) {
                    MusicVisualizerDebugUtil.showLog(TAG, "UXVisualizerCoreException");
                }
            }
            // Errors from create are caught below and only logged, so the caller gets no failure
            // signal.
            if (mCore != null) {
                mCore.create(view, false);
            }
        } catch (final UXVisualizerCoreException e) {
            MusicVisualizerDebugUtil.showLog(TAG, "UXVisualizerCoreException: " + e.getMessage());
        }
    }

    /**
     * Start core method.
     */
    public void startCore() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "startCore");
        MusicVisualizerDebugUtil.showLog(TAG, "mIsPlaying: " + mIsPlaying);
        if (mDataController != null) {
            // When the stored preference is Random, the concrete theme comes from
            // getVisualizeThemeForRandom; otherwise the stored theme is used as is.
            if (MusicVisualizerPreference.getVisualizeTheme(mContext).equals(MusicVisualizerDefinition.UXTheme.Random)) {
                changeTheme(mDataController.getMusicData(), MusicVisualizerPreference
                        .getVisualizeThemeForRandom(mContext));
            } else {
                changeTheme(mDataController.getMusicData(), MusicVisualizerPreference
                        .getVisualizeTheme(mContext));
            }
        }
    }

    private void startCoreOnUiThread() {
        MusicVisualizerDebugUtil.showLog(TAG, "startCoreOnUiThread");
        // Set even when the surface does not exist yet, so onSurfaceCreated can start the core
        // later.
        mIsMusicDataReady = true;
        if (mCore != null && mCore.isSurfaceCreated()) {
            // Posted rather than called, so startCore and changeTheme run on the thread that owns
            // mHandler, whatever thread delivered the callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    startCore();
                }
            });
        }
    }

    /**
     * Shutdown core.
     */
    public void shutdown() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "shutdown");
        // With the flag cleared, album-art and album-id events that arrive after shutdown build no
        // alternative data.
        mIsIllegalContent = false;
        // Keep the core to destroy, since mCore is cleared right after the thread starts
        final UXVisualizerCore core = mCore;
        // destroy can throw InterruptedException, so it may wait; running it on its own thread
        // means the caller returns without waiting.
        final Thread shutdownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != core) {
                        core.destroy();
                    }
                } catch (final InterruptedException e) {
                    MusicVisualizerDebugUtil.showLog(TAG, "InterruptedException: " + e.getMessage());
                } catch (final UXVisualizerCoreException e) {
                    MusicVisualizerDebugUtil.showLog(TAG,
                            "UXVisualizerCoreException: " + e.getMessage());
                }
            }
        });
        try {
            // The thread starts only when a core exists; nulling mCore makes later calls skip the
            // old core and lets createCore build a fresh one.
            if (mCore != null) {
                shutdownThread.start();
                mCore = null;
            }
        } catch (Exception e) {
            MusicVisualizerDebugUtil.showLog(TAG, "Exception: " + e.getMessage());
        }

        // Any running cover-art fetch is interrupted too.
        stopCoverArtThread();
    }

    /**
     * Coordinates go to the core unchanged; any exception is printed and swallowed.
     */
    void handleTouchEvent(int x, int y) {
        try {
			if(null != mCore){
				mCore.handleTouchEvent(x, y);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Change theme.
     *
     * @param musicData
     *            Music data.
     * @param theme
     *            Visualizer theme.
     */
    public void changeTheme(UXMusicData musicData, MusicVisualizerDefinition.UXTheme theme) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "changeTheme");
        try {
            if (mCore != null) {
                // Holds the same lock as the sync in onTrackIdUpdated, so a theme change and
                // syncMusicInformation never overlap.
                synchronized (this.mDataController) {
                    mCore.changeTheme(musicData, theme, null, null);
                    MusicVisualizerDebugUtil.showLog(TAG, "mIsPlaying: " + mIsPlaying);
                    // The state is re-sent after every theme change, so the newly loaded theme
                    // starts in Play or Pause according to mIsPlaying.
                    if (mIsPlaying) {
                        mCore.handlePlayStateChangeEvent(MusicVisualizerDefinition.UXPlayState.Play);
                    } else {
                        mCore.handlePlayStateChangeEvent(MusicVisualizerDefinition.UXPlayState.Pause);
                    }
                }
            }
        } catch (UXVisualizerCoreException e) {
            MusicVisualizerDebugUtil.showLog(TAG, "UXVisualizerCoreException: " + e.getMessage());
        }
    }

    /**
     * Set play state.
     *
     * @param playState
     *            Play state.
     */
    public void setPlayState(MusicVisualizerDefinition.UXPlayState playState) {
        MusicVisualizerDebugUtil.showLog(TAG, "setPlayState");
        if (mCore != null) {
            try {
                mCore.handlePlayStateChangeEvent(playState);
            } catch (final UXVisualizerCoreException e) {
                MusicVisualizerDebugUtil.showLog(TAG,
                        "UXVisualizerCoreException: " + e.getMessage());
            }
        }
    }

    /**
     * Notify music player status.
     *
     * @param action
     *            Broadcast intent action string.
     */
    public void notifyBroadcast(String action) {
        MusicVisualizerDebugUtil.showLog(TAG, "notifyBroadcast");
        // Null actions are ignored; prepared and skipped actions match but do nothing, and unknown
        // actions fall through.
        if (action != null) {
            if (action.equals(MusicVisualizerDefinition.TRACK_PREPARED_INTENT)) {
            } else if (action.equals(MusicVisualizerDefinition.TRACK_SKIPPED_INTENT)) {
            } else if (action.equals(MusicVisualizerDefinition.TRACK_STARTED_INTENT)) {
                MusicVisualizerDebugUtil.showLog(TAG, "TRACK_STARTED_INTENT");
                // mIsPlaying is updated even when mCore is null, so a later changeTheme still
                // sends the right state.
                mIsPlaying = true;
                setPlayState(MusicVisualizerDefinition.UXPlayState.Play);
            } else if (action.equals(MusicVisualizerDefinition.TRACK_PAUSED_INTENT)) {
                MusicVisualizerDebugUtil.showLog(TAG, "TRACK_PAUSED_INTENT");
                mIsPlaying = false;
                setPlayState(MusicVisualizerDefinition.UXPlayState.Pause);
            }
        }
    }

    /**
     * Set music plugin(player) controller.
     *
     * @param playbackController
     *            Music controller.
     */
    public void setPlaybackController(MusicVisualizerPlaybackController playbackController) {
        MusicVisualizerDebugUtil.showLog(TAG, "setPlaybackController");
        if (playbackController != null) {
            // After registration the controller delivers position, metadata, track id and playback
            // callbacks to this object.
            playbackController.setMusicVisualizerControllerListener(this);
        }
    }

    public String getCurrentTrackFilePath() {
        return mDataController.getCurrentTrackFilePath();
    }

    private void stopCoverArtThread() {
        MusicVisualizerDebugUtil.showLog(TAG, "stopCoverArtThread");
        if (null != mCoverArtThread) {
            // interrupt only signals; the fetch stops when fetchCoverArt throws
            // InterruptedException, and a fetch that has already returned may still post its
            // reply.
            if (mCoverArtThread.isAlive()) {
                MusicVisualizerDebugUtil.showLog(TAG,
                        "stopCoverArtThread : thread is alive");
                mCoverArtThread.interrupt();
            }
        }
    }

    @Override
    public void requestCoverArt(int numOfRequest) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "requestCoverArt");
        // Zero is accepted; only negative counts throw.
        if (0 > numOfRequest) {
            throw new IllegalArgumentException("numOfRequest = " + numOfRequest);
        }

        // Only the newest request is meant to reply, so a previous fetch still running is
        // interrupted before the new thread starts.
        stopCoverArtThread();
        mCoverArtThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MusicVisualizerDebugUtil.showLog(TAG, "requestCoverArt : thread start");
                mCoverArtData = null;
                try {
                    mCoverArtData = MusicVisualizerUtil.fetchCoverArt(mContext, numOfRequest);
                } catch (final InterruptedException e) {
                    MusicVisualizerDebugUtil.showLog(TAG,
                            "requestCoverArt : thread interrupted");
                    // On interrupt no reply is posted and mCoverArtData stays null.
                    return;
                }
                // The reply goes to the handler's thread. mCore is checked there because shutdown
                // may have cleared it while the fetch ran. The reply keeps this fetch's data, which
                // a later request's thread may replace in the field meanwhile.
                final UXMusicData.UXCoverArtData[] reply = mCoverArtData;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
							if(null != mCore) {
								mCore.replyCoverArtRequest(reply);
	                            // Cleared only after a reply; when mCore was null the reply is
	                            // dropped and the field keeps the data.
	                            mCoverArtData = null;
								}
                        } catch (final UXVisualizerCoreException e) {
                            MusicVisualizerDebugUtil.showLog(TAG,
                                    "UXVisualizerCoreException: " + e.getMessage());
                        }
                    }
                });
                MusicVisualizerDebugUtil.showLog(TAG, "requestCoverArt : thread end");
            }
        });
		if(null != mCoverArtThread) {mCoverArtThread.start();}
    }

    @Override
    public void onSurfaceCreated() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "onSurfaceCreated()");
        // Before data is ready this does nothing; startCoreOnUiThread starts the core once data
        // arrives, because the surface exists by then.
        if (mIsMusicDataReady) {
            startCore();
        }
    }

    @Override
    public void onNotifyCurrentPosition(long position) {
        try {
			// Positions that arrive before createCore or after shutdown are dropped.
			if(null != mCore){mCore.setPlayPosition(position);}
        } catch (UXVisualizerCoreException e) {
            MusicVisualizerDebugUtil.showLog(TAG, "UXVisualizerCoreException: " + e.getMessage());
        }
    }

    @Override
    public void onNotifyAlbumartInfo(final Bitmap bitmap) {
        MusicVisualizerDebugUtil.showLog(TAG, "onNotifyAlbumartInfo");
        // Runs only while an illegal track is pending: alternative data of the stored duration is
        // built and filled with the names collected since the ILLEGAL_TRACK_ID.
        if (mIsIllegalContent) {
            mDataController.createAlternativeMusicData(mDuration);
            UXMusicData musicData = mDataController.getMusicData();
            if (musicData != null) {
                // The default unknown-artist string is not copied, so the alternative data keeps
                // its own artist name.
                if (mArtistName != null
                        && !mArtistName.equals(MusicVisualizerDefinition.DEFAULT_UNKNOWN_ARTIST)) {
                    musicData.mArtistName = mArtistName;
                }
                if (mTrackName != null) {
                    musicData.mTrackTitle = mTrackName;
                }
                if (mAlbumName != null) {
                    musicData.mAlbumTitle = mAlbumName;
                }

                // Cover-art bytes are set only when a bitmap came in and the data has a cover-art
                // slot; onAlbumIdUpdated passes null, so that path sets no image.
                if (bitmap != null && musicData.mCoverArt != null) {
                    Bitmap resizedBitmap = MusicVisualizerUtil.
                            getScaledAlbumArtBitmap(bitmap);
                    musicData.mCoverArt.coverArtByteArray = MusicVisualizerUtil.
                            convertBitmapToArray(mContext, resizedBitmap);
                }

            }
            // Marks the data ready and posts startCore if the surface already exists.
            startCoreOnUiThread();
            // Clearing the flag makes this build run once per illegal track. Later album-art or
            // album-id events do nothing until another ILLEGAL_TRACK_ID arrives.
            mIsIllegalContent = false;
        }
    }

    @Override
    public void onNotifyPlaybackStatusChanged(boolean isPlaying) {
        MusicVisualizerDebugUtil.showLog(TAG, "onNotifyPlaybackStatusChanged: " + isPlaying);
        // Equal states are ignored, so the core hears only real changes, e.g. true, true, false
        // sends Play once, then Pause.
        if (mIsPlaying != isPlaying) {
            mIsPlaying = isPlaying;
            if (mIsPlaying) {
                setPlayState(MusicVisualizerDefinition.UXPlayState.Play);
            } else {
                setPlayState(MusicVisualizerDefinition.UXPlayState.Pause);
            }
        }
    }

    @Override
    public void onNotifyMusicDataReady() {
        MusicVisualizerDebugUtil.showLog(TAG, "onNotifyMusicDataReady");
        // Called when the sync started in onTrackIdUpdated finishes.
        startCoreOnUiThread();
    }

    @Override
    public void onDurationUpdated(long duration) {
        MusicVisualizerDebugUtil.showLog(TAG, "onDurationUpdated");
        // Duration and names are kept only for illegal tracks; otherwise they are ignored.
        if (mIsIllegalContent) {
            mDuration = duration;
        }
    }

    @Override
    public void onArtistNameUpdated(String artistName) {
        if (mIsIllegalContent) {
            mArtistName = artistName;
        }
    }

    @Override
    public void onTrackNameUpdated(String trackName) {
        if (mIsIllegalContent) {
            mTrackName = trackName;
        }
    }

    @Override
    public void onTrackIdUpdated(int trackId, String trackPath) {
        MusicVisualizerDebugUtil.showLog(TAG, "onTrackIdUpdated(), trackId=" + trackId + ", trackPath=" + trackPath);
        // Every new id drops the names and length collected for the previous illegal track.
        mIsIllegalContent = false;
        mDuration = 0;
        mArtistName = null;
        mTrackName = null;
        mAlbumName = null;
        // Example: ids 5, 5, 7 give a sync for 5, then HeadPlay or HeadPause for the repeated 5,
        // then a sync for 7.
        if (MusicVisualizerDefinition.ILLEGAL_TRACK_ID != trackId) {
            if (mCurrentTrackId != trackId) {
                MusicVisualizerDebugUtil.showLog(TAG, "start syncMusicInformation");
                // Cleared before the sync so onSurfaceCreated does not start the core with the
                // previous track's data before onNotifyMusicDataReady.
                mIsMusicDataReady = false;
                synchronized (mDataController) {
                    mDataController.syncMusicInformation(trackId);
                }
                mCurrentTrackId = trackId;
            } else {
                MusicVisualizerDebugUtil.showLog(TAG, "mIsPlaying: " + mIsPlaying);
                if (mIsPlaying) {
                    try {
						if(null != mCore){
							MusicVisualizerDebugUtil.showLog(TAG, "HeadPlay");
							mCore.handlePlayStateChangeEvent(MusicVisualizerDefinition.UXPlayState.HeadPlay);
						}
                    } catch (UXVisualizerCoreException e) {
                        MusicVisualizerDebugUtil.showLog(TAG, "UXVisualizerCoreException: "
                                + e.getMessage());
                    }
                } else {
                    try {
						if(null != mCore){
							mCore.handlePlayStateChangeEvent(MusicVisualizerDefinition.UXPlayState.HeadPause);
						}
                    } catch (UXVisualizerCoreException e) {
                        MusicVisualizerDebugUtil.showLog(TAG, "UXVisualizerCoreException: "
                                + e.getMessage());
                    }
                }
            }
        } else {
            MusicVisualizerDebugUtil.showLog(TAG, "ILLEGAL_TRACK_ID");
            // From here the duration, name and album updates are stored until an album-art or
            // album-id event builds the alternative data.
            mIsIllegalContent = true;
            mIsMusicDataReady = false;
            // The track after it syncs again, even when it is the one before it.
            mCurrentTrackId = MusicVisualizerDefinition.ILLEGAL_TRACK_ID;
        }
    }

    @Override
    public void onAlbumIdUpdated(int albumId) {
        MusicVisualizerDebugUtil.showLog(TAG, "onAlbumIdUpdated : " + albumId);
        if (mIsIllegalContent) {
            // An album id with no album-art event before it still builds alternative data, just
            // without cover art.
            onNotifyAlbumartInfo(null);
        }
    }

    /**
     * Plugin icons are ignored.
     */
    @Override
    public void onPluginIconUpdated(Bitmap bitmap) {

    }

    /**
     * Queue positions are ignored.
     */
    @Override
    public void onQueuePositionUpdated(int newPosition) {

    }

    @Override
    public void onAlbumNameUpdated(String albumName) {
        // Like the other names, the album name is kept only for an illegal track.
        if (mIsIllegalContent) {
            mAlbumName = albumName;
        }
    }
}
