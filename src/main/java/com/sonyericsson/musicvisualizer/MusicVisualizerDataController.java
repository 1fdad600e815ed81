/*
 * Gathers one media-store track's metadata, SMF/MF data, lyrics and cover art into a UXMusicData
 * object that callers read through getMusicData. syncMusicInformation does this on a new worker
 * thread and tells the listener once the new object has replaced the old one.
 * createAlternativeMusicData instead builds a placeholder on the calling thread. The track fields
 * are shared working state that getBasicMusicInfo clears and refills before each build. A separate
 * thread, started at most once per controller, fetches a batch of cover art, and finalize stops
 * it.
 */
package com.sonyericsson.musicvisualizer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.widget.Toast;

import com.sonyericsson.mediaproxy.content.factory.ContentResolverWrapperFactory;
import com.sonyericsson.musicvisualizer.MusicVisualizerDefinition.UXTTAState;
import com.sonyericsson.musicvisualizer.UXMusicData.UXCoverArtData;
import com.sonyericsson.musicvisualizer.UXMusicData.UXLyricData;
import com.sonyericsson.musicvisualizer.UXMusicData.UXSmfmfData;
import com.sonyericsson.musicvisualizer.util.MusicVisualizerDebugUtil;

import java.io.UnsupportedEncodingException;

public class MusicVisualizerDataController {

    // ==================================================
    // Constant
    // ==================================================
    private static final String TAG = "MusicVisualizerDataController";

    // ==================================================
    // Member variable
    // ==================================================
    private UXMusicData mMusicData = null;

    /**
     * Working fields for the current track, cleared and refilled by getBasicMusicInfo;
     * syncMusicInformation turns null ones into localized unknown labels before building.
     */
    private String mTrackTitle = null;
    private String mArtistName = null;
    private String mAlbumTitle = null;
    private String mFileName = null;

    private Context mContext = null;

    /**
     * Bound to the Looper of the thread that constructs the controller, so that thread must have
     * one; Toasts are posted through it rather than shown from the worker.
     */
    private Handler mHandler = new Handler();

    /**
     * Album id is kept as the column's string form because getAlbumArtData takes it that way.
     */
    private String mAlbumId = null;
    /**
     * Zero is the failure signal both build paths test, and getBasicMusicInfo leaves it zero when
     * no row is found.
     */
    private long mDuration = 0;

    /**
     * Set once by requestCoverArt and never cleared, so only one fetch thread ever exists per
     * controller.
     */
    private UXCoverArtGenerateThread mCoverArtGenerateThread = null;

    private MusicVisualizerDataControllerListener mListener = null;

    // ==================================================
    // MusicVisualizerDataControllerListener
    // ==================================================
    public interface MusicVisualizerDataControllerListener {
        /**
         * Called after mMusicData points to the new object and the previous one has been reset.
         */
        public void onNotifyMusicDataReady();
    }

    // ==================================================
    // Construction
    // ==================================================
    public MusicVisualizerDataController(Context context) {
        MusicVisualizerDebugUtil.showLog(TAG, "MusicVisualizerDataController()");
        // Used for resources, content queries, Toasts and the fetch thread for the controller's
        // lifetime.
        mContext = context;
    }

    public UXMusicData getMusicData() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "getMusicData");
        // Read without the lock the worker holds, so while a worker is building this can still
        // return the previous track's data.
        return mMusicData;
    }

    public void setMusicVisualizerDataControllerListener(MusicVisualizerDataControllerListener listener) {
        // Only one listener is kept; a later call replaces it and null stops notifications.
        mListener = listener;
    }

    /**
     * Each call starts its own worker thread. Overlapping calls share the m* fields, so the workers
     * take turns, and the listener is called on the worker thread, not the UI thread.
     */
    public void syncMusicInformation(int trackId) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "syncMusicinformation");

        // The thread is started and the method returns at once; trackId is captured by the
        // Runnable.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Workers run one at a time under this controller's lock, the one changeTheme
                // takes, so overlapping calls never mix one track's fields with another's.
                synchronized (MusicVisualizerDataController.this) {
                    // This must run first. It fills mFileName, mAlbumId and mDuration, which the
                    // lyric lookup, the cover-art lookup and the duration check below rely on. If
                    // the query finds no row, they are empty and the duration check fails.
                    getBasicMusicInfo(trackId);

                    //Get smfmf data.
                    UXSmfmfData smfmfData = MusicVisualizerUtil.getSmfmfData(mContext,
                            trackId);
                    // smfmfData is used here and at the build without a null check.
                    MusicVisualizerDebugUtil.showLog(TAG, "smfmfData: " + smfmfData.ttaState);

                    // Get lyric data
                    UXLyricData lyricData = new UXLyricData();
                    lyricData.lyricStringArray = null;
                    lyricData.lyricTimeArray = null;
                    // The returned object replaces the local one; with no media-store row,
                    // mFileName is null when passed here.
                    lyricData = MusicVisualizerUtil.getLyricData(mFileName,
                            lyricData);

                    // Get CoverArt
                    UXCoverArtData coverArt = MusicVisualizerUtil.getAlbumArtData(mContext,
                            mAlbumId);

                    try {
                        // Zero means the query found no row or the row has zero duration; then a
                        // Toast is shown and mMusicData is left as it was.
                        if (mDuration != 0) {
                            if (mTrackTitle == null) {
                                mTrackTitle = mContext.getResources().getString(R.string.visualizer_strings_miniplayer_unknown_track_txt);
                            }
                            // The artist is also relabelled when it equals the raw unknown value,
                            // while title and album are relabelled only when null.
                            if (mArtistName == null || mArtistName.equals(MusicVisualizerDefinition.DEFAULT_UNKNOWN_ARTIST)) {
                                mArtistName = mContext.getResources().getString(R.string.visualizer_strings_miniplayer_unknown_artist_txt);
                            }
                            if (mAlbumTitle == null) {
                                mAlbumTitle = mContext.getResources().getString(R.string.visualizer_strings_miniplayer_unknown_album_txt);
                            }

                            // The old object is reset only after mMusicData points to the new one,
                            // so readers never get a reset object from getMusicData after the
                            // swap.
                            UXMusicData prevMusicData = mMusicData;
                            mMusicData = new UXMusicData(mDuration,
                                    smfmfData.ttaState, mTrackTitle,
                                    mArtistName, mAlbumTitle,
                                    smfmfData.smfmfByteArray,
                                    coverArt.coverArtByteArray, null,
                                    lyricData.lyricTimeArray,
                                    lyricData.lyricStringArray);

                            if (prevMusicData != null) {
                                prevMusicData.resetMusicData();
                            }
                            if (mListener != null) {
                                mListener.onNotifyMusicDataReady();
                            }
                        } else {
                            // The worker has no Looper, so the Toast is posted to mHandler's
                            // thread.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(mContext, R.string.visualizer_strings_playback_error_generic_failure_txt, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } catch (UnsupportedEncodingException e) {
                        // Thrown by the UXMusicData constructor; mMusicData then keeps the
                        // previous object unreset and the listener is not called.
                        MusicVisualizerDebugUtil.showLog(TAG,
                                "UnsupportedEncodingException: " + e.getMessage());
                    }
                }
            }
        }).start();

        // Logged when the worker is started, not when it finishes.
        MusicVisualizerDebugUtil.showLog(TAG, "syncMusicInformation end");
    }

    /**
     * Builds placeholder data on the calling thread, using localized unknown-text labels, the
     * default cover art, TTA Version0 and no lyrics. It does not notify the listener and does not
     * reset the previous data. A zero duration drops the previous data and builds none.
     */
    public void createAlternativeMusicData(long duration) {
        MusicVisualizerDebugUtil.showLog(TAG, "createAlternativeMusicData");

        // The shared field is updated, but the build below uses the parameter.
        mDuration = duration;

        if (duration != 0L) {
            // Set default SMF/MF data
            UXSmfmfData smfmfData = new UXSmfmfData();
            smfmfData.smfmfByteArray = null;
            // Version0 is the TTA state used when no SMF/MF data exists.
            smfmfData.ttaState = UXTTAState.Version0;

            // Set empty lyric data
            UXLyricData lyricData = new UXLyricData();
            lyricData.lyricStringArray = null;
            lyricData.lyricTimeArray = null;

            // Set default coverArt
            UXCoverArtData coverArt = new UXCoverArtData();
            Bitmap defaultCoverArt = MusicVisualizerUtil.getDefaultAlbumArt(mContext);
            // Unlike the sync path, which gets bytes from getAlbumArtData, the default bitmap is
            // converted to bytes here.
            coverArt.coverArtByteArray = MusicVisualizerUtil.convertBitmapToArray(mContext,
                    defaultCoverArt);

            String trackName = mContext.getResources().getString(R.string.visualizer_strings_miniplayer_unknown_track_txt);
            String artistName = mContext.getResources().getString(R.string.visualizer_strings_miniplayer_unknown_artist_txt);
            String albumName = mContext.getResources().getString(R.string.visualizer_strings_miniplayer_unknown_album_txt);

            try {
                mMusicData = new UXMusicData(duration,
                        smfmfData.ttaState, trackName,
                        artistName, albumName,
                        smfmfData.smfmfByteArray,
                        coverArt.coverArtByteArray, null,
                        lyricData.lyricTimeArray,
                        lyricData.lyricStringArray);
            } catch (UnsupportedEncodingException e) {
                // On failure mMusicData keeps whatever it held before.
                MusicVisualizerDebugUtil.showLog(TAG,
                        "UnsupportedEncodingException: " + e.getMessage());
            }
        } else {
            // Clearing it makes getMusicData return null until the next successful build.
            mMusicData = null;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.visualizer_strings_playback_error_generic_failure_txt, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Reads one row for trackId into the fields, which stay empty when no row exists.
     */
    private void getBasicMusicInfo(int trackId) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "getBasicMusicInfo");
        // Clearing first ensures a missing row or an early exception never leaves the previous
        // track's values in place.
        mFileName = mTrackTitle = mArtistName = mAlbumTitle = mAlbumId = null;
        mDuration = 0;
        String[] projection = new String[] {
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.ALBUM_ID
        };
        Uri trackUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(trackId));

        Cursor cursor = null;
        try {
            cursor = ContentResolverWrapperFactory
                    .getContentResolverWrapper(mContext)
                    .query(trackUri, projection, null, null, null);
            if (cursor != null) {
                // Only the first row is read; a query by id yields at most one.
                if (cursor.moveToFirst()) {
                    mFileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                    mTrackTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                    mArtistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                    mAlbumTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
                    // Read as int and widened to long.
                    mDuration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                    mAlbumId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));

                    MusicVisualizerDebugUtil.showLog(TAG, "titleName: " + mFileName+ ", trackTitle: " + mTrackTitle
                            + ", artistName: " + mArtistName + ", albumTitle: " + mAlbumTitle
                            + ", musicLength: " + mDuration);
                }
                // Closed here on the normal path; the catch below closes it after an
                // IllegalStateException.
                cursor.close();
            }
        } catch(IllegalStateException e) {
            // Fields read before the exception keep their values, and the rest stay null or zero.
            MusicVisualizerDebugUtil.showLog(TAG, "IllegalStateException: " + e.getMessage());
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public String getCurrentTrackFilePath() {
        // Path from the last getBasicMusicInfo; null before any sync or when no row was found.
        return mFileName;
    }

    public void setDuration(long duration) {
        MusicVisualizerDebugUtil.showLog(TAG, "setDuration");
        // The next syncMusicInformation worker clears and refills this field before reading it.
        mDuration = duration;
    }

    public void requestCoverArt(int numOfRequest) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "requestCoverArt");
        // Only the first call starts a thread; later calls are ignored, even with a different
        // numOfRequest.
        if (mCoverArtGenerateThread == null) {
            mCoverArtGenerateThread = new UXCoverArtGenerateThread();
            mCoverArtGenerateThread.initialize(mContext, numOfRequest);
            mCoverArtGenerateThread.start();
        }

    }

    /**
     * kill() interrupts and joins the fetch thread, so finalization waits for one entry at most.
     */
    protected void finalize() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "finallize");

        if (mCoverArtGenerateThread != null) {
            // Blocks the finalizer until the fetch thread ends.
            mCoverArtGenerateThread.kill();
        }
        try {
            // Any Throwable from the superclass is logged and swallowed.
            super.finalize();
        } catch (Throwable e) {
            MusicVisualizerDebugUtil.showLog(TAG, "Throwable:" + e.getMessage());
        }
    }

    // ==================================================
    // Inner-class
    // ==================================================

    static class UXCoverArtGenerateThread extends Thread {

        private static final String TAG = "UXCoverArtGenerateThread";

        private Context mContext;
        private int mNumOfRequest = 0;
        /**
         * Set true by the constructor and false by kill.
         */
        private boolean mLiving;

        /**
         * Stays null until a fetch completes, and also if the fetch throws.
         */
        private UXCoverArtData[] mData = null;

        public UXCoverArtGenerateThread() {
            mLiving = true;
        }

        /**
         * Must be called before start, as requestCoverArt does, because run reads both fields.
         */
        public void initialize(Context context, int numOfRequest) {
            MusicVisualizerDebugUtil.checkTime(TAG);
            MusicVisualizerDebugUtil.showLog(TAG, "initialize");
            mContext = context;
            mNumOfRequest = numOfRequest;
        }

        public void kill() {
            MusicVisualizerDebugUtil.checkTime(TAG);
            MusicVisualizerDebugUtil.showLog(TAG, "kill in Controller");
            // mLiving is checked only once, at the start of run(), so clearing it cannot stop a
            // fetch already under way. The interrupt ends that fetch at its next entry, so the
            // join below does not wait for the whole fetch.
            mLiving = false;
            interrupt();
            try {
                // Waits for run to return; on a thread that was never started it returns at once.
                this.join();
            } catch (InterruptedException e) {
                // If the caller is interrupted while waiting, it stops waiting and returns.
                e.printStackTrace();
            }
        }

        UXCoverArtData[] getData() {
            return mData;
        }

        @Override
        public void run() {
            try {
		if (mLiving) {
		    MusicVisualizerDebugUtil.showLog("### UXMediaController", "music data is null");
		    mData = MusicVisualizerUtil.fetchCoverArt(mContext, mNumOfRequest);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
            // The thread was built without a Runnable, so this runs no further work.
            super.run();
        }
    }
}
