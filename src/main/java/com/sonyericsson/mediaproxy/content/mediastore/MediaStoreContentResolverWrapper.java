/*
 * Passes most media content calls straight to the platform ContentResolver, and adds Japanese
 * reading (yomi) ordering for album and artist lists. query sends album and artist URIs to
 * YomiSortCursor when three things hold: a sort order was asked for, the default locale's country
 * is Japan, and the yomi provider resolves. Two Boolean fields hold null until first probed, then
 * keep the probe result for the life of the object. removeTracks deletes files first and then
 * deletes database rows only for the files that went away. Several add methods do nothing, and
 * lyrics are always null.
 */
package com.sonyericsson.mediaproxy.content.mediastore;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.sonyericsson.mediaextra.provider.MediaExtraStore;
import com.sonyericsson.mediaproxy.content.Capability;
import com.sonyericsson.mediaproxy.content.ContentResolverWrapper;
import com.sonyericsson.mediaproxy.content.lyrics.Lyric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreContentResolverWrapper extends ContentResolverWrapper {

    /**
     * isPlaylistUserCreated treats a playlist whose data path starts with this prefix as user
     * created.
     */
    private static final String USER_CREATED_PLAYLIST_DATA_PATH = "/mnt/sdcard/Playlists/";

    /**
     * Albums are read in ascending _id so YomiSortCursor can walk them in step with the yomi rows,
     * which are ordered by album_id.
     */
    private static final String ALBUM_ORDER_BY = "_id";

    /**
     * This must stay ascending to match ALBUM_ORDER_BY, or the step-wise id matching in
     * YomiSortCursor misses rows.
     */
    private static final String ALBUM_YOMI_ORDER_BY = "album_id";

    private static final String ARTIST_ORDER_BY = "_id";

    /**
     * Class name loaded by reflection in isTitleYomiSupported; finding its COLUMN_NAME_TITLE_YOMI
     * field is what marks title yomi as supported.
     */
    private static final String EXTENDED_MEDIA_STORE =
            "com.sonyericsson.provider.SemcMediaStore$ExtendedAudio$ExtendedAudioColumns";

    private static final String COLUMN_NAME_TITLE_YOMI = "TITLE_YOMI";

    private static final Uri URI_ALBUM_YOMI = MediaExtraStore.AlbumYomi.EXTERNAL_CONTENT_URI;

    private static final String[] PROJECTION_ALBUM_YOMI = new String[] {
            "album_id",
            "album_yomi"
    };

    private static final String ARTIST_YOMI_ORDER_BY = "artist_id";

    /**
     * The authority of this URI is also what isArtistAlbumYomiSupported resolves to decide whether
     * yomi sorting is possible at all.
     */
    private static final Uri URI_ARTIST_YOMI = MediaExtraStore.ArtistYomi.EXTERNAL_CONTENT_URI;

    private static final String[] PROJECTION_ARTIST_YOMI = new String[] {
            "artist_id",
            "artist_yomi"
    };

    /**
     * Used by hasAlbumArt, which only checks this column for null.
     */
    private static final String[] PROJECTION_ALBUMART = new String[] {
            MediaStore.Audio.AlbumColumns.ALBUM_ART
    };

    private static final String[] PROJECTION_ARTISTIMAGE = new String[] {
            "_data",
    };

    /**
     * Codes returned by sUriMatcher and switched on in query.
     */
    public static final int URI_TYPE_ALBUM = 1;

    public static final int URI_TYPE_ARTIST = 2;

    /**
     * Uri matcher used to find the audio subtypes.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI("media", "*/audio/albums", URI_TYPE_ALBUM);
        sUriMatcher.addURI("media", "*/audio/artists", URI_TYPE_ARTIST);
    }

    private final Context mContext;

    /**
     * Stays null until isTitleYomiSupported runs, then holds its result for the life of this
     * object.
     */
    private Boolean mIsTitleYomiSupported;

    /**
     * Stays null until isArtistAlbumYomiSupported runs; query can trigger that probe on its first
     * Japanese-locale call with a sort order.
     */
    private Boolean mIsArtistAlbumYomiSupported;

    private Capability mCapability = new MediaStoreCapability();

    /**
     * Instantiates a new media store content resolver wrapper.
     *
     * @param context the context
     */
    public MediaStoreContentResolverWrapper(Context context) {
        super(context.getContentResolver());
        mContext = context;
    }

    @Override
    public Capability getCapability() {
        return mCapability;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // sortOrder is only a gate here: in the yomi branches its value is not passed on, and rows
        // come back ordered by yomi and then by name.
        Locale locale = Locale.getDefault();
        Cursor resultCursor = null;
        // Thanks to short-circuiting, the provider probe runs only when there is a sort order and
        // the country is Japan.
        if (sortOrder != null && locale.getCountry().equals(Locale.JAPAN.getCountry())
                && isArtistAlbumYomiSupported()) {
            switch (sUriMatcher.match(uri)) {
                case URI_TYPE_ALBUM:
                    resultCursor = queryAlbumWithYomiSort(uri, projection, selection, selectionArgs);
                    break;
                case URI_TYPE_ARTIST:
                    resultCursor = queryArtistWithYomiSort(uri, projection, selection,
                            selectionArgs);
                    break;
                // URIs other than albums or artists keep their caller's sort order.
                default:
                    resultCursor = getContentResolver().query(uri, projection, selection,
                            selectionArgs, sortOrder);
                    break;
            }
        } else {
            resultCursor = getContentResolver().query(uri, projection, selection, selectionArgs,
                    sortOrder);
        }
        return resultCursor;
    }

    @Override
    public Cursor queryWithSetCursorWindowWidth(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int cursorWindowWidth) {
        // The cursor window width is ignored here.
        return query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public InputStream openInputStream(Uri uri) throws FileNotFoundException {
        return getContentResolver().openInputStream(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return getContentResolver().insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        return getContentResolver().delete(uri, where, selectionArgs);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return getContentResolver().bulkInsert(uri, values);
    }

    @Override
    public void notifyChange(Uri uri, ContentObserver observer) {
        getContentResolver().notifyChange(uri, observer);
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        return getContentResolver().update(uri, values, where, selectionArgs);
    }

    @Override
    public boolean moveItem(long toPlaylistId, int from, int to) {
        // Delegates to the platform playlist helper, which reorders the members of playlist
        // toPlaylistId from index from to index to.
        return MediaStore.Audio.Playlists.Members.moveItem(getContentResolver(), toPlaylistId,
                from, to);
    }

    @Override
    public void registerContentObserver(Uri uri, boolean descendents, ContentObserver observer) {
        getContentResolver().registerContentObserver(uri, descendents, observer);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public String getType(Uri uri) {
        return getContentResolver().getType(uri);
    }

    @Override
    public Lyric getSyncLyrics(int trackId) {
        // MediaStore have no support for lyrics
        return null;
    }

    @Override
    public Uri getTrackUri(int trackId) {
        // For trackId 42 this gives the external audio media URI with /42 appended.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId);
    }

    @Override
    public String getColumnName(String columnConstant) {
        // Column constants are already MediaStore column names, so they map to themselves.
        return columnConstant;
    }

    @Override
    public Uri getRawUri(Uri uri) {
        return uri;
    }

    @Override
    public boolean isPlaylistUserCreated(long playlistId) {
        // Stays false for a negative id, a null cursor or a missing playlist row.
        boolean retVal = false;

        if (playlistId > -1) {
            Uri uri = Uri.withAppendedPath(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, String.valueOf(playlistId));
            String[] projection = new String[] {
                MediaStore.Audio.Playlists.DATA
            };
            Cursor c = getContentResolver().query(uri, projection, null, null, null);

            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        String data = c.getString(c.getColumnIndex(
                                MediaStore.Audio.Playlists.DATA));
                        if (data != null) {
                            // Empty data or a path under the prefix counts as user created, e.g.
                            // "/mnt/sdcard/Playlists/Mix.m3u" gives true; a path elsewhere gives
                            // false.
                            if (data.length() == 0
                                    || data.startsWith(USER_CREATED_PLAYLIST_DATA_PATH)) {
                                retVal = true;
                            }
                        } else {
                            // A null data value is also treated as user created.
                            retVal = true;
                        }
                    }
                } finally {
                    c.close();
                }
            }
        }

        return retVal;
    }

    /**
     * QueryAlbumWithYomiSort - Sorts the albums query by Yomi.
     *
     * @param uri the uri
     * @param projection the projection
     * @param selection the selection
     * @param selectionArgs the selectionArgs
     * @return the cursor. will be null if the album query returns null.
     */
    private Cursor queryAlbumWithYomiSort(
            Uri uri, String[] projection, String selection, String[] selectionArgs) {
        Cursor resultCursor = null;
        // Query album cursor
        Cursor albumCursor =
                getContentResolver().query(
                        uri, getProjectionWithColumn(
                                projection, BaseColumns._ID),
                        selection, selectionArgs, ALBUM_ORDER_BY);
        // A null album cursor is passed through as null and the yomi table is not queried.
        if (albumCursor == null) {
            resultCursor = null;
        } else {
            // Query album yomi cursor
            Cursor albumYomiCursor =
                    getContentResolver().query(
                            URI_ALBUM_YOMI, PROJECTION_ALBUM_YOMI, null, null, ALBUM_YOMI_ORDER_BY);
            // YomiSortCursor closes the yomi cursor itself and keeps the album cursor as the one
            // it wraps.
            resultCursor =
                    new YomiSortCursor(albumCursor, albumYomiCursor,
                            BaseColumns._ID,
                            "album_id",
                            "album_yomi",
                            MediaStore.Audio.AlbumColumns.ALBUM);
        }

        return resultCursor;
    }

    /**
     * Returns the projection with the given column appended if it is missing.
     *
     * @param projection the projection
     * @param column the column
     * @return the projection with column
     */
    private String[] getProjectionWithColumn(String[] projection, String column) {
        // A null projection already asks for every column and is returned as is. For example,
        // {"album"} becomes {"album", "_id"}. An array that already contains the column is
        // returned as is, not copied.
        if (projection == null) {
            return null;
        }
        // Copied into an ArrayList because the list from Arrays.asList cannot grow.
        List<String> strings = new ArrayList<String>(Arrays.asList(projection));
        if (!strings.contains(column)) {
            strings.add(column);
            projection = strings.toArray(new String[strings.size()]);
        }
        return projection;
    }

    /**
     * QueryArtistWithYomiSort - Sorts the artist query by Yomi.
     *
     * @param uri the uri
     * @param projection the projection
     * @param selection the selection
     * @param selectionArgs the selectionArgs
     * @return the cursor. will be null if the artist query returns null.
     */
    private Cursor queryArtistWithYomiSort(
            Uri uri, String[] projection, String selection, String[] selectionArgs) {
        Cursor resultCursor = null;
        // Query artist cursor
        Cursor artistCursor =
                getContentResolver().query(
                        uri, getProjectionWithColumn(
                                projection, BaseColumns._ID),
                        selection, selectionArgs, ARTIST_ORDER_BY);
        if (artistCursor == null) {
            resultCursor = null;
        } else {
            // Query artist yomi cursor
            Cursor artistYomiCursor =
                    getContentResolver().query(URI_ARTIST_YOMI, PROJECTION_ARTIST_YOMI, null, null,
                            ARTIST_YOMI_ORDER_BY);
            resultCursor =
                    new YomiSortCursor(artistCursor, artistYomiCursor,
                            BaseColumns._ID,
                            "artist_id",
                            "artist_yomi",
                            MediaStore.Audio.ArtistColumns.ARTIST);
        }

        return resultCursor;
    }

    /**
     * isTitleSortedByYomi.
     *
     * @return true, if available
     */
    @Override
    public boolean isTitleSortedByYomi() {
        // False outside Japan; otherwise the cached flag, or a first reflection probe that fills
        // it.
        boolean result = false;
        Locale locale = Locale.getDefault();
        if (locale.getCountry().equals(Locale.JAPAN.getCountry())) {
            if (mIsTitleYomiSupported != null) {
                result = mIsTitleYomiSupported;
            } else {
                result = isTitleYomiSupported();
            }
        }
        return result;
    }

    /**
     * isArtistAlbumSortedByYomi.
     *
     * @return true, if available
     */
    @Override
    public boolean isArtistAlbumSortedByYomi() {
        // False outside Japan; otherwise the cached flag, or a provider probe that fills it.
        boolean result = false;
        Locale locale = Locale.getDefault();
        if (locale.getCountry().equals(Locale.JAPAN.getCountry())) {
            if (mIsArtistAlbumYomiSupported != null) {
                result = mIsArtistAlbumYomiSupported;
            } else {
                result = isArtistAlbumYomiSupported();
            }
        }
        return result;
    }

    @Override
    public void addGenre(String genre, long trackId) {
        // Not Implemented.
        return;
    }

    @Override
    public void addAlbumArt(byte[] data, long albumId) {
        // Not Implemented.
        return;
    }

    @Override
    public boolean hasAlbumArt(long albumId) {
        String albumArt = null;
        // The id is written straight into the selection, e.g. albumId 7 gives "_id = 7".
        String albumArtSelection = BaseColumns._ID + " = " + albumId;
        // Goes through this.query with a null sort order, so the yomi path is never taken.
        Cursor cursor = query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                PROJECTION_ALBUMART, albumArtSelection, null, null);
        if (cursor != null) {
            try {
                int dataColumnIndex = cursor.getColumnIndex(
                        MediaStore.Audio.AlbumColumns.ALBUM_ART);
                if (cursor.moveToFirst()) {
                    albumArt = cursor.getString(dataColumnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        // True only when a matching row exists and its album art value is not null.
        return albumArt != null;
    }

    @Override
    public void addSmfmfData(byte[] data, long trackId) {
        // Not Implemented.
        return;
    }

    @Override
    public void addArtistImage(byte[] data, long artistId) {
        // Not Implemented.
        return;
    }

    @Override
    public void addArtistImage(String jpgPath, long artistId) {
        // Not Implemented.
        return;
    }

    @Override
    public boolean hasArtistImage(long artistId) {
        String artistImage = null;
        // Same check as hasAlbumArt, against the extra store's artist image table and its _data
        // column.
        String artistImageSelection =
                BaseColumns._ID + " = " + artistId;
        Cursor cursor = query(MediaExtraStore.ArtistImageInfo.EXTERNAL_CONTENT_URI,
                PROJECTION_ARTISTIMAGE, artistImageSelection, null, null);
        if (cursor != null) {
            try {
                int dataColumnIndex = cursor.getColumnIndex("_data");
                if (cursor.moveToFirst()) {
                    artistImage = cursor.getString(dataColumnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        return artistImage != null;
    }

    @Override
    public void setPlayed(long id) {
        // Not Implemented.
    }

    @Override
    public Cursor getNeverPlayedPlaylistCursor(long playedPlaylistId, String[] projection) {
        // The result lists music tracks not found in the played playlist, ordered by title.
        String neverPlayedWhereClause = "is_music <> 0";
        Cursor playedCursor = null;

        // If the id is -1, the members query fails, or the playlist is empty, the where clause
        // keeps only the is_music filter.
        if (playedPlaylistId != -1) {
            Uri audioPlaylistUri = Uri.withAppendedPath(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    playedPlaylistId + "/members");
            String[] columns = new String[] {
                MediaStore.Audio.Playlists.Members.AUDIO_ID
            };
            // Only music members of the played playlist are fetched to build the exclusion list.
            final String neverPlayedPlaylistQuerySelection = "is_music <> 0";
            try {
                // A SQLiteException is caught and treated like an empty played list, so all music
                // is returned.
                playedCursor = query(
                        audioPlaylistUri, columns, neverPlayedPlaylistQuerySelection, null, null);
            } catch (SQLiteException e) {
                // query failed, treat as no played tracks.
                playedCursor = null;
            }
        }

        if (playedCursor != null) {
            try {
                if (playedCursor.moveToFirst()) {
                    StringBuilder neverPlayedPlaylistSelection = new StringBuilder();

                    neverPlayedPlaylistSelection.append("is_music <> 0 AND ");
                    int columnIndex = playedCursor.getColumnIndex(
                            MediaStore.Audio.Playlists.Members.AUDIO_ID);
                    neverPlayedPlaylistSelection.append("_id NOT IN (");
                    do {
                        neverPlayedPlaylistSelection.append(playedCursor.getInt(columnIndex));
                        // The isLast check avoids a trailing comma, e.g. members 3, 5 and 9 give
                        // "is_music <> 0 AND _id NOT IN (3,5,9)".
                        if (!playedCursor.isLast()) {
                            neverPlayedPlaylistSelection.append(",");
                        }
                    } while (playedCursor.moveToNext());
                    neverPlayedPlaylistSelection.append(")");
                    neverPlayedWhereClause = neverPlayedPlaylistSelection.toString();
                }
            } finally {
                playedCursor.close();
            }
        }
        // The media URI does not match the album or artist patterns, so the TITLE sort goes
        // through query unchanged.
        return this.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                neverPlayedWhereClause, null, MediaStore.Audio.Media.TITLE);
    }

    @Override
    public void removeTracks(Cursor cursor, RemoveListener listener) {
        // Each row must carry _id and _data; the track file at _data is what gets deleted.
        if (cursor == null) {
            throw new IllegalArgumentException("null tracks cursor is not allowed");
        }
        List<Integer> deletedrows = new ArrayList<Integer>();
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.MediaColumns.DATA));
                // With a listener, ids it rejects and files that fail to delete are reported
                // through onFailed, and only real deletions reach onDeleted. Without a listener,
                // failures are silently skipped.
                if (listener != null) {
                    if (listener.filter(id)) {
                        File file = new File(path);
                        if (file.delete()) {
                            listener.onDeleted(id);
                            deletedrows.add(id);
                        } else {
                            listener.onFailed(id);
                        }
                    } else {
                        listener.onFailed(id);
                    }
                } else {
                    File file = new File(path);
                    if (file.delete()) {
                        deletedrows.add(id);
                    }
                }
            } while (cursor.moveToNext());
        }

        // Only rows whose files were really deleted are removed from the database.
        removeTracksFromDatabase(deletedrows);
    }

    private void removeTracksFromDatabase(List<Integer> deletedrows) {
        // An empty list issues no delete at all.
        if (deletedrows.size() == 0) {
            return;
        }
        StringBuilder where = new StringBuilder();
        where.append(BaseColumns._ID + " IN (");
        where.append(deletedrows.remove(0));
        int length = deletedrows.size();
        for (int i = 0; i < length; i++) {
            where.append("," + String.valueOf(deletedrows.get(i)));
        }
        where.append(")");

        // One delete statement removes all the collected rows from the external audio table.
        delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where.toString(), null);
    }

    /**
     * Checks if the Title Yomi column is supported by MediaStore.
     * @return true if the column is supported.
     */
    private boolean isTitleYomiSupported() {
        // The reflection lookup runs once; any of the four caught exceptions records false, and
        // later calls return the stored value.
        if (mIsTitleYomiSupported == null) {
            try {
                Class.forName(EXTENDED_MEDIA_STORE)
                        .getDeclaredField(COLUMN_NAME_TITLE_YOMI).get(null);
                mIsTitleYomiSupported = true;
            } catch (ClassNotFoundException e) {
                mIsTitleYomiSupported = false;
            } catch (NoSuchFieldException e) {
                mIsTitleYomiSupported = false;
            } catch (IllegalArgumentException e) {
                mIsTitleYomiSupported = false;
            } catch (IllegalAccessException e) {
                mIsTitleYomiSupported = false;
            }
        }
        return mIsTitleYomiSupported;
    }

    /**
     * Checks if the Artists Albums Yomi column is supported by MediaStore.
     * @return true if the content provider is available.
     */
    private boolean isArtistAlbumYomiSupported() {
        if (mIsArtistAlbumYomiSupported == null) {
            // The yomi authority must resolve to a registered provider before a test query is
            // tried.
            final PackageManager packageManager = mContext.getPackageManager();
            ProviderInfo providerInfo =
                    packageManager.resolveContentProvider(URI_ARTIST_YOMI.getAuthority(), 0);
            if (providerInfo != null) {
                try {
                    // Any exception from the test query records false; a null cursor also ends
                    // here, because close on it throws.
                    Cursor cursor = getContentResolver().query(URI_ARTIST_YOMI,
                            PROJECTION_ARTIST_YOMI, null, null, null);
                    cursor.close();
                    mIsArtistAlbumYomiSupported = true;
                } catch (Exception e) {
                    mIsArtistAlbumYomiSupported = false;
                }
            } else {
                mIsArtistAlbumYomiSupported = false;
            }
        }
        return mIsArtistAlbumYomiSupported;
    }

}
