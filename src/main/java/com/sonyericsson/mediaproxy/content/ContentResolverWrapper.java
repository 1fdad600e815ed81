/*
 * Abstract base that holds one ContentResolver and declares the ContentResolver-shaped calls, plus
 * media-specific ones, that each subclass implements for its own database. Callers pass MediaStore
 * uris and column names. getColumnName and getRawUri give the database's own names, and
 * getCapability tells callers whether optional features such as getSyncLyrics are usable. For
 * removeTracks, the declared RemoveListener contract is: filter is asked for each track id, then
 * onDeleted or onFailed reports the outcome for that id. The base class itself only stores and
 * returns the resolver; every other behaviour belongs to the subclass.
 */
package com.sonyericsson.mediaproxy.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.mediaproxy.content.lyrics.Lyric;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Gives media database access in the form of a {@link ContentResolver} with MediaStore uris and
 * column names, whatever database is behind it. Get one from
 * {@link com.sonyericsson.mediaproxy.content.factory.ContentResolverWrapperFactory}.
 */
public abstract class ContentResolverWrapper {

    /**
     * Listener of {@link ContentResolverWrapper#removeTracks(Cursor, RemoveListener)}.
     */
    public interface RemoveListener {

        /**
         * Decides whether a track may be removed.
         *
         * @param id the track id
         * @return true if the track may be removed
         */
        boolean filter(int id);

        /**
         * Called when a track was removed.
         *
         * @param id the track id
         */
        void onDeleted(int id);

        /**
         * Called when a track was not removed.
         *
         * @param id the track id
         */
        void onFailed(int id);
    }

    /**
     * Set once in the constructor and never replaced, so every call on one wrapper goes to the
     * same resolver. It is private, so subclasses reach it only through getContentResolver.
     */
    private final ContentResolver mContentResolver;

    /**
     * Creates a wrapper over a content resolver.
     *
     * @param contentResolver the content resolver to use
     */
    protected ContentResolverWrapper(ContentResolver contentResolver) {
        // No null check is made: a null resolver is stored as given and later returned by
        // getContentResolver, and any failure shows up only when a subclass uses it.
        mContentResolver = contentResolver;
    }

    /**
     * Gets the content resolver given to the constructor.
     *
     * @return the content resolver
     */
    public ContentResolver getContentResolver() {
        // Returns the very instance passed to the constructor, so callers and subclasses share it
        // rather than each holding their own.
        return mContentResolver;
    }

    /** @return what the database supports */
    public abstract Capability getCapability();

    /** As {@link ContentResolver#query(Uri, String[], String, String[], String)}. */
    public abstract Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder);

    /** As query, with the width of the cursor's window. */
    public abstract Cursor queryWithSetCursorWindowWidth(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, int cursorWindowWidth);

    /** As {@link ContentResolver#openInputStream(Uri)}. */
    public abstract InputStream openInputStream(Uri uri) throws FileNotFoundException;

    /** As {@link ContentResolver#insert(Uri, ContentValues)}. */
    public abstract Uri insert(Uri uri, ContentValues values);

    /** As {@link ContentResolver#delete(Uri, String, String[])}. */
    public abstract int delete(Uri uri, String where, String[] selectionArgs);

    /** As {@link ContentResolver#bulkInsert(Uri, ContentValues[])}. */
    public abstract int bulkInsert(Uri uri, ContentValues[] values);

    /** As {@link ContentResolver#notifyChange(Uri, ContentObserver)}. */
    public abstract void notifyChange(Uri uri, ContentObserver observer);

    /** As {@link ContentResolver#update(Uri, ContentValues, String, String[])}. */
    public abstract int update(Uri uri, ContentValues values, String where,
            String[] selectionArgs);

    /** Moves a playlist member from one position to another. */
    public abstract boolean moveItem(long playlistId, int from, int to);

    /** As {@link ContentResolver#registerContentObserver(Uri, boolean, ContentObserver)}. */
    public abstract void registerContentObserver(Uri uri, boolean notifyForDescendents,
            ContentObserver observer);

    /** As {@link ContentResolver#unregisterContentObserver(ContentObserver)}. */
    public abstract void unregisterContentObserver(ContentObserver observer);

    /** As {@link ContentResolver#getType(Uri)}. */
    public abstract String getType(Uri uri);

    /** @return the synchronized lyric of a track, or null */
    public abstract Lyric getSyncLyrics(int trackId);

    /** @return true if track titles are sorted by yomi */
    public abstract boolean isTitleSortedByYomi();

    /** @return true if artists and albums are sorted by yomi */
    public abstract boolean isArtistAlbumSortedByYomi();

    /** @return true if the album has album art */
    public abstract boolean hasAlbumArt(long albumId);

    /** @return true if the artist has an image */
    public abstract boolean hasArtistImage(long artistId);

    /** @return the uri of a track */
    public abstract Uri getTrackUri(int trackId);

    /** @return the database's name of a MediaStore column */
    public abstract String getColumnName(String columnConstant);

    /** @return the database's own uri for a MediaStore uri */
    public abstract Uri getRawUri(Uri uri);

    /** @return true if the playlist was made by the user */
    public abstract boolean isPlaylistUserCreated(long playlistId);

    /** Stores album art for an album. */
    public abstract void addAlbumArt(byte[] data, long albumId);

    /** Stores SMF/MF data for a track. */
    public abstract void addSmfmfData(byte[] data, long trackId);

    /** Gives a track a genre. */
    public abstract void addGenre(String genre, long trackId);

    /** Stores an artist image. */
    public abstract void addArtistImage(byte[] data, long artistId);

    /** Stores an artist image from a file. */
    public abstract void addArtistImage(String path, long artistId);

    /** Marks a track as played. */
    public abstract void setPlayed(long id);

    /** @return the tracks that are not in the played playlist */
    public abstract Cursor getNeverPlayedPlaylistCursor(long playedPlaylistId,
            String[] projection);

    /** Removes the tracks of a cursor, files and rows. */
    public abstract void removeTracks(Cursor cursor, RemoveListener listener);
}
