/*
 * Stand-in for the music app's playback service (com.sonyericsson.music.SERVICE, IPlayback). It
 * plays a queue of tracks on a clock: media-store track ids, whose names, album, length and path
 * come from the media database (read as the app reads it), or plain file entries with names of their own and no media-store row.
 * play, pause, next and prev change its state and send the music app's broadcasts.
 */
package com.sonyericsson.musicvisualizer.host;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.sonyericsson.mediaproxy.content.factory.ContentResolverWrapperFactory;
import com.sonyericsson.music.IPlayback;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a queue of tracks on a clock.
 */
public class MusicPlaybackService extends Service {

    /** The action the music app's service is bound with. */
    public static final String ACTION = "com.sonyericsson.music.SERVICE";
    /** Sent when playing starts. */
    public static final String TRACK_STARTED = "com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED";
    /** Sent when playing pauses. */
    public static final String PAUSED = "com.sonyericsson.music.playbackcontrol.ACTION_PAUSED";
    /** Sent for a new track. */
    public static final String TRACK_PREPARED = "com.sonyericsson.music.TRACK_PREPARED";
    /** Sent when the user skips to another track. */
    public static final String SKIPPED = "com.sonyericsson.music.playbackcontrol.ACTION_SKIPPED";

    /**
     * A queue entry: a media-store track, or a plain file of a plugin, with its own names and the
     * plugin's icon.
     */
    public static final class Entry {
        final int mTrackId;
        final String mPath;
        final String mTitle;
        final String mArtist;
        final String mAlbum;
        final long mDuration;
        final String mAlbumArt;
        final String mIcon;

        private Entry(int trackId, String path, String title, String artist, String album,
                long duration, String albumArt, String icon) {
            mTrackId = trackId;
            mPath = path;
            mTitle = title;
            mArtist = artist;
            mAlbum = album;
            mDuration = duration;
            mAlbumArt = albumArt;
            mIcon = icon;
        }

        /**
         * @param trackId the media-store id
         * @return an entry of a media-store track
         */
        public static Entry track(int trackId) {
            return new Entry(trackId, null, null, null, null, 0, null, null);
        }

        /**
         * @return an entry of a file that has no media-store row
         */
        public static Entry file(String path, String title, String artist, String album,
                long duration, String albumArt, String icon) {
            return new Entry(-1, path, title, artist, album, duration, albumArt, icon);
        }
    }

    private final List<Entry> mQueue = new ArrayList<>();
    private int mPosition;
    private boolean mPlaying;
    /** Play position when the clock last stopped or the track began. */
    private long mPositionBase;
    /** Clock time when playing last started. */
    private long mStartedAt;

    private final IPlayback.Stub mBinder = new IPlayback.Stub() {
        @Override
        public boolean isPlaying() {
            synchronized (MusicPlaybackService.this) {
                return mPlaying;
            }
        }

        @Override
        public void play() {
            MusicPlaybackService.this.play();
        }

        @Override
        public void pause() {
            MusicPlaybackService.this.pause();
        }

        @Override
        public void prev() {
            skip(-1);
        }

        @Override
        public void next() {
            skip(1);
        }

        @Override
        public long getDuration() {
            return (Long) current(MediaStore.Audio.AudioColumns.DURATION);
        }

        @Override
        public long getPosition() {
            return position();
        }

        @Override
        public String getTrackName() {
            return (String) current(MediaStore.Audio.AudioColumns.TITLE);
        }

        @Override
        public String getArtistName() {
            return (String) current(MediaStore.Audio.AudioColumns.ARTIST);
        }

        @Override
        public String getAlbumName() {
            return (String) current(MediaStore.Audio.AudioColumns.ALBUM);
        }

        @Override
        public int getAlbumId() {
            return ((Long) current(MediaStore.Audio.AudioColumns.ALBUM_ID)).intValue();
        }

        @Override
        public int getTrackId() {
            return current().mTrackId;
        }

        @Override
        public String getPath() {
            return (String) current(MediaStore.Audio.AudioColumns.DATA);
        }

        @Override
        public int getQueuePosition() {
            synchronized (MusicPlaybackService.this) {
                return mPosition;
            }
        }

        @Override
        public Bitmap getPluginIcon() {
            Entry entry = current();
            return entry.mTrackId == -1 ? BitmapFactory.decodeFile(entry.mIcon) : null;
        }

        @Override
        public Bitmap getAlbumArtForPosition(int position, int iconType) {
            String art = albumArt(entry(position));
            return art == null ? null : BitmapFactory.decodeFile(art);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Sets the queue, from its first entry, paused.
     *
     * @param queue the entries
     */
    public synchronized void setQueue(List<Entry> queue) {
        mQueue.clear();
        mQueue.addAll(queue);
        mPosition = 0;
        mPlaying = false;
        mPositionBase = 0;
    }

    /**
     * Starts playing.
     */
    public void play() {
        synchronized (this) {
            if (mPlaying) {
                return;
            }
            mPlaying = true;
            mStartedAt = SystemClock.elapsedRealtime();
        }
        sendBroadcast(new Intent(TRACK_STARTED));
    }

    /**
     * Pauses.
     */
    public void pause() {
        synchronized (this) {
            if (!mPlaying) {
                return;
            }
            mPositionBase = position();
            mPlaying = false;
        }
        sendBroadcast(new Intent(PAUSED));
    }

    private void skip(int step) {
        boolean playing;
        int trackId;
        synchronized (this) {
            mPosition = (mPosition + step + mQueue.size()) % mQueue.size();
            mPositionBase = 0;
            mStartedAt = SystemClock.elapsedRealtime();
            playing = mPlaying;
            trackId = mQueue.get(mPosition).mTrackId;
        }
        sendBroadcast(new Intent(SKIPPED));
        sendBroadcast(new Intent(TRACK_PREPARED).putExtra("TRACK_ID", trackId));
        if (playing) {
            sendBroadcast(new Intent(TRACK_STARTED));
        }
    }

    private synchronized long position() {
        return mPlaying ? mPositionBase + SystemClock.elapsedRealtime() - mStartedAt
                : mPositionBase;
    }

    private synchronized Entry current() {
        return mQueue.get(mPosition);
    }

    private synchronized Entry entry(int position) {
        return mQueue.get(position);
    }

    /**
     * Reads a column of the current track: its media-store row, or the entry's own value (none
     * but the id for a track whose row is gone).
     */
    private Object current(String column) {
        Entry entry = current();
        if (entry.mTrackId != -1) {
            try (Cursor row = ContentResolverWrapperFactory.getContentResolverWrapper(this).query(
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, entry.mTrackId),
                    new String[] {column}, null, null, null)) {
                if (row.moveToFirst()) {
                    return row.getType(0) == Cursor.FIELD_TYPE_INTEGER ? (Object) row.getLong(0)
                            : row.getString(0);
                }
            }
        }
        switch (column) {
            case MediaStore.Audio.AudioColumns.TITLE:
                return entry.mTitle;
            case MediaStore.Audio.AudioColumns.ARTIST:
                return entry.mArtist;
            case MediaStore.Audio.AudioColumns.ALBUM:
                return entry.mAlbum;
            case MediaStore.Audio.AudioColumns.DURATION:
                return entry.mDuration;
            case MediaStore.Audio.AudioColumns.ALBUM_ID:
                return -1L;
            default:
                return entry.mPath;
        }
    }

    /** The album art file of an entry. */
    private String albumArt(Entry entry) {
        if (entry.mTrackId == -1) {
            return entry.mAlbumArt;
        }
        try (Cursor row = getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.AlbumColumns.ALBUM_ART},
                "_id = (SELECT album_id FROM audio WHERE _id = ?)",
                new String[] {String.valueOf(entry.mTrackId)}, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }
}
