/*
 * Translates platform media content-resolver calls (query, insert, update, delete, bulk insert,
 * input streams, observers and type lookups) into calls on a media database client. Most entry
 * points first classify the uri with GenieConvertUtil.uriMatch. Unmatched uris go to the inherited
 * platform resolver, and matched ones are rewritten into query, insert, update or delete
 * conditions built by the condition factories. Selection and sort strings are never executed as
 * SQL: getTargetIds and getTargetStrings pattern-match them to pull out ids, names or paths, which
 * then pick a factory condition and add Selection filters. Query results are wrapped in
 * GenieCursor with projection columns mapped to raw database names, and database exceptions mostly
 * resurface as IllegalArgumentException or IllegalStateException.
 */
package com.sonyericsson.mediaproxy.content.genie;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.sony.walkman.mediadb.BaseConditionFactory;
import com.sony.walkman.mediadb.Constant;
import com.sony.walkman.mediadb.CoverArt;
import com.sony.walkman.mediadb.DeleteCondition;
import com.sony.walkman.mediadb.InsertCondition;
import com.sony.walkman.mediadb.MediaDatabaseClient;
import com.sony.walkman.mediadb.MediaDatabaseException;
import com.sony.walkman.mediadb.QueryCondition;
import com.sony.walkman.mediadb.RichMetadataFactory;
import com.sony.walkman.mediadb.Selection;
import com.sony.walkman.mediadb.SmartConditionFactory;
import com.sony.walkman.mediadb.Smfmf;
import com.sony.walkman.mediadb.SortOrder;
import com.sony.walkman.mediadb.SyncLyric;
import com.sony.walkman.mediadb.UpdateCondition;
import com.sonyericsson.mediaextra.provider.MediaExtraStore;
import com.sonyericsson.mediaproxy.content.Capability;
import com.sonyericsson.mediaproxy.content.ContentResolverWrapper;
import com.sonyericsson.mediaproxy.content.common.Constants;
import com.sonyericsson.mediaproxy.content.lyrics.Lyric;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps platform media uris onto the media database client. Uris that GenieConvertUtil does not
 * match (UriMatcher.NO_MATCH) fall through to the plain content resolver.
 */
public class GenieContentResolverWrapper extends ContentResolverWrapper {

    /**
     * openInputStream strips this prefix plus a slash to get the album id, so ".../albumart/12"
     * yields "12".
     */
    private static final String ALBUM_ART_URI = "content://media/external/audio/albumart";
    /**
     * removeTrack refuses any track whose path starts with this text and reports it as a failure
     * without deleting anything.
     */
    private static final String AAD_FILE_PATH = "/mnt/sdcard/OMGAUDIO";
    /**
     * Raw columns read by getCoverArtBlob; only the cover art blob of the first returned row is
     * used.
     */
    private static final String[] ALBUM_ART_RAW_PROJ = {
        "_id",
        "album_rep_media_coverart",
    };

    /**
     * Raw columns read by getArtistImageBlob; only the image blob of the first returned row is
     * used.
     */
    private static final String[] ARTIST_IMAGE_RAW_PROJ = {
        "_id",
        "artist_image",
    };

    /**
     * insertYomiInternal needs only each member track's id, since it then updates the tracks one
     * by one.
     */
    private static final String[] PROJECTION_FOR_YOMI = {
        "_id"
    };

    /**
     * getTrackIdInPlaylist compares reference_id with the requested track id and returns the row's
     * _id, which deleteId and updatePlaylistMember then act on.
     */
    private static final String[] PROJECTION_FOR_TRACK_ID_IN_PLAYLIST = {
        "_id",
        "reference_id",
    };

    /**
     * Used by getFirstMediaIdInArtist, which reads only the first track id of an artist.
     */
    private static final String[] PROJECTION_ID = {
        "_id"
    };

    /**
     * Joined to a column name this gives the exact prefix, such as "album_id = ", whose length
     * getIdFromString skips; only single spaces around the equals sign line up.
     */
    private static final String WHERE = " = ";
    private static final boolean DOLOGGING = false;
    /**
     * Value written into play_count by setPlayed.
     */
    private static final int PLAYED = 1;
    /**
     * Sentinel passed by query so that executeQuery leaves the condition's window width unset.
     */
    private static final int INVALID_CURSOR_WINDOW_WIDTH = -1;
    /**
     * Shared -1 sentinel: getTargetIds also returns -1 for "nothing found" and for a '?' that
     * cannot be resolved from selectionArgs.
     */
    private static final int INVALID_ID = -1;

    /**
     * The (?<!NOT) lookbehind stops "x NOT IN (...)" from also counting as IN. The greedy group
     * takes everything up to the last closing parenthesis, so "_id IN (3, 5)" captures "3, 5".
     */
    private static final Pattern IN_REGEXP = Pattern.compile("(?<!NOT)\\s+IN\\s+\\((.*)\\)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Same capture as IN_REGEXP for the negated form; "_id NOT IN (3, 5)" captures "3, 5".
     */
    private static final Pattern NOT_IN_REGEXP = Pattern.compile("\\s+NOT IN\\s+\\((.*)\\)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Captures the leading digits after an equals sign, so "_id=7" and "_id = 7" both give "7".
     */
    private static final Pattern EQUAL_ID_REGEXP = Pattern.compile("\\s*\\w+\\s*=\\s*(\\d+)");
    /**
     * Captures the run of non-digits after an equals sign, stopping at the first digit; "name =
     * 'Rock'" gives "'Rock'", which getTargetStrings then trims and unquotes.
     */
    private static final Pattern EQUAL_STRING_REGEXP = Pattern.compile("\\s*\\w+\\s*=\\s*(\\D+)");
    /**
     * Detects a "= ?" placeholder; callers then read only selectionArgs[0], whatever the position
     * of the placeholder.
     */
    private static final Pattern ARGS_EQUAL_REGEXP = Pattern.compile("\\s*?=\\s*?\\?");
    /**
     * Captures the single word before DESC, so "date_added DESC" gives "date_added"; the match is
     * case-sensitive.
     */
    private static final Pattern DESC_REGEXP = Pattern.compile("\\s*(\\w+)\\s+DESC\\s*");
    /**
     * Captures the number after an upper-case LIMIT, so "title LIMIT 20" gives "20".
     */
    private static final Pattern LIMIT_REGEXP = Pattern.compile("LIMIT\\s+(\\d+)");
    /**
     * Matches a projection entry shaped like replace(col, "a", "b"), capturing the column name and
     * the last quoted string; getUnknownInfo hands both to GenieCursor.
     */
    private static final Pattern UNKNOWN_REGEXP
        = Pattern.compile("replace\\((\\w+),\\s*\\\".+\\\",\\s*\\\"(.+)\\\"\\)");

    /**
     * Order matters: the first pattern with any match anywhere in the selection wins, even if it
     * gives no value. For "x = ? AND _id = 5" the placeholder pattern is found before the numeric
     * equality, so the result comes from selectionArgs[0].
     */
    private static final Pattern[] POSITIVE_SELECTION_PATTERNS = {
        IN_REGEXP,
        ARGS_EQUAL_REGEXP,
        EQUAL_ID_REGEXP,
        EQUAL_STRING_REGEXP,
    };

    /**
     * Passing this exact array makes convToQueryConditionTrackWithTrackId build inequality
     * selections instead of equalities.
     */
    private static final Pattern[] NEGATIVE_SELECTION_PATTERNS = {
        NOT_IN_REGEXP,
    };
    /**
     * Created once in the constructor and returned unchanged by getCapability.
     */
    private Capability mCapability;
    /**
     * Every media database read and write in this class goes through this single client.
     */
    private MediaDatabaseClient mClient;

    public GenieContentResolverWrapper(Context context) {
        // The platform resolver kept by the superclass is the fallback for every uri that
        // GenieConvertUtil does not match.
        super(context.getContentResolver());
        mClient = new MediaDatabaseClient(context);
        mCapability = new GenieCapability();
    }

    @Override
    public Capability getCapability() {
        return mCapability;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Plain queries carry the sentinel so no window width is applied.
        return executeQuery(uri, projection, selection, selectionArgs, sortOrder,
                INVALID_CURSOR_WINDOW_WIDTH);
    }

    @Override
    public Cursor queryWithSetCursorWindowWidth(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int cursorWindowWidth) {
        return executeQuery(uri, projection, selection, selectionArgs, sortOrder, cursorWindowWidth);
    }

    /**
     * Album art, track cover art and smfmf data come from the media database. An artist art uri
     * returns null, and every other uri goes to the platform resolver. Database errors surface as
     * IllegalArgumentException.
     */
    @Override
    public InputStream openInputStream(Uri uri) throws FileNotFoundException {
        InputStream ret = null;
        if (uri == null) {
            throw new IllegalArgumentException();
        }
        int uriType = GenieConvertUtil.uriMatch(uri);
        if (uriType == GenieConvertUtil.URI_TYPE_ALBUMART) {
            // Everything after the prefix must be a plain number; any other tail makes
            // Long.valueOf throw NumberFormatException.
            String prefix = ALBUM_ART_URI + "/";
            String albumIdStr = uri.toString().substring(prefix.length());
            long albumId = Long.valueOf(albumIdStr);
            // getCoverart returns null when the album has no stored blob, leaving the result null
            // rather than throwing.
            CoverArt cover = getCoverart(albumId);
            if (cover != null) {
                ret = cover.getRawDataInputStream();
            }
        } else if (uriType == GenieConvertUtil.URI_TYPE_TRACK_ID) {
            // Concatenating the uri uses its string form; the remainder after the slash must be an
            // integer track id.
            String prefix = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/";
            String trackIdStr = uri.toString().substring(prefix.length());
            int trackId = Integer.valueOf(trackIdStr);
            try {
                CoverArt cover = (CoverArt)mClient.getRichMetadata(Constant.Volume.DEFAULT, trackId,
                        "coverart", CoverArt.class);
                if (cover != null) {
                    ret = cover.getRawDataInputStream();
                }
            } catch (MediaDatabaseException e) {
                throw new IllegalArgumentException("invalid parameter for openInputStream");
            }
        } else if (uriType == GenieConvertUtil.URI_TYPE_ARTISTART) {
            // no stream is provided for this uri type
        } else if (uriType == GenieConvertUtil.URI_TYPE_EXTRA_SMFMF_INFO_ID) {
            String prefix = MediaExtraStore.SmfmfInfo.EXTERNAL_CONTENT_URI + "/";
            // The smfmf record is keyed by the track id that follows the prefix.
            int trackId = getIdFromUri(uri, prefix, null);
            try{
                Smfmf smfmf = (Smfmf)mClient.getRichMetadata(Constant.Volume.DEFAULT, trackId, "smfmf",
                        Smfmf.class);
                if (smfmf != null) {
                    ret = smfmf.getInputStream();
                }
            } catch (MediaDatabaseException e) {
                throw new IllegalArgumentException("invalid parameter for openInputStream");
            }

        } else {
            ret = getContentResolver().openInputStream(uri);
        }
        return ret;
    }

    private void insertAlbumYomi(ContentValues values) {
        // getAsLong returns null when album_id is absent, and unboxing that into a long throws
        // NullPointerException.
        long albumId = values.getAsLong("album_id");
        String albumYomi = values.getAsString("album_yomi");
        QueryCondition qc = SmartConditionFactory.createQueryConditionAudioAlbumMediaList(
                Constant.Volume.DEFAULT, albumId);
        // The same yomi text is written as album_sortstr on every track of the album.
        insertYomiInternal(albumYomi, "album_sortstr", qc);
    }

    private void insertArtistYomi(ContentValues values) {
        // A missing artist_id throws NullPointerException when the null Long is unboxed.
        long artistId = values.getAsLong("artist_id");
        String artistYomi = values.getAsString("artist_yomi");
        QueryCondition qc = SmartConditionFactory.createQueryConditionAudioArtistMediaList(
                Constant.Volume.DEFAULT, artistId);
        insertYomiInternal(artistYomi, "artist_sortstr", qc);
    }

    /**
     * Runs the query, then issues one update per returned track with the same column value. The
     * first failed update aborts the loop with IllegalArgumentException, and tracks updated before
     * it keep the new value; the cursor is closed in every case.
     */
    private void insertYomiInternal(String yomi, String yomiColumn, QueryCondition qc) {
        Cursor c = null;
        try {
            c = mClient.query(qc, PROJECTION_FOR_YOMI);
        } catch (MediaDatabaseException e) {
            throw new IllegalArgumentException("Database error");
        }
        ContentValues rawValues = new ContentValues();
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    long audioId = c.getLong(c.getColumnIndex("_id"));
                    UpdateCondition uc = SmartConditionFactory.createUpdateCondition(
                            Constant.Volume.DEFAULT, audioId);
                    // The ContentValues object is reused across rows, so clearing it keeps each
                    // update to just the one sort column.
                    rawValues.clear();
                    rawValues.put(yomiColumn, yomi);
                    try {
                        mClient.update(uc, rawValues);
                    } catch (MediaDatabaseException e) {
                        throw new IllegalArgumentException("Database error");
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * Returns the new playlist uri only for the playlists uri. Member, yomi and face-info inserts
     * return null, and other types go to the platform resolver.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri ret = null;
        int uriType = GenieConvertUtil.uriMatch(uri);
        if (uriType == GenieConvertUtil.URI_TYPE_PLAYLIST) {
            InsertCondition ic = BaseConditionFactory.createInsertConditionPlaylist(
                    Constant.Volume.DEFAULT);
            ContentValues rawValues = new ContentValues();
            String playlistName = values.getAsString("name");
            // The platform "name" column is stored under the raw "title" column.
            rawValues.put("title", playlistName);
            try {
                // The new row id is appended to the platform playlists uri, so id 42 gives
                // ".../playlists/42".
                long id = mClient.insert(ic, rawValues);
                ret = Uri.withAppendedPath(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));
            } catch (MediaDatabaseException e) {
                throw new IllegalArgumentException("invalid parameter for insert");
            }
        } else if (uriType == GenieConvertUtil.URI_TYPE_PLAYLIST_MEMBERS) {
            // The id sits between the playlists prefix and "/members"; ".../playlists/7/members"
            // gives 7.
            int playlistId = getIdFromUri(uri, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI + "/", "/members");
            InsertCondition ic = BaseConditionFactory.createInsertConditionIntoPlaylist(
                    Constant.Volume.DEFAULT, playlistId);
            ContentValues rawValues = new ContentValues();
            // A missing AUDIO_ID makes unboxing throw NullPointerException; a value of -1 is kept
            // out of the insert values.
            int trackId = values.getAsInteger(MediaStore.Audio.Playlists.Members.AUDIO_ID);
            if (trackId != INVALID_ID) {
                rawValues.put("_id", trackId);
            }
            try {
                mClient.insert(ic, rawValues);
            } catch (MediaDatabaseException e) {
                throw new IllegalArgumentException("invalid parameter for insert");
            }
            // Only when a play order is supplied is the member updated afterwards;
            // updatePlaylistMember finds the first playlist entry that points at this track, which
            // is an earlier entry if the track already appeared in the playlist.
            Integer playOrder = values.getAsInteger(MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            if (playOrder != null && playOrder != INVALID_ID) {
                updatePlaylistMember(playlistId, trackId, values);
            }
        } else if (uriType == GenieConvertUtil.URI_TYPE_EXTRA_ALBUM_YOMI) {
            insertAlbumYomi(values);
        } else if (uriType == GenieConvertUtil.URI_TYPE_EXTRA_ARTIST_YOMI) {
            insertArtistYomi(values);
        } else if (uriType == GenieConvertUtil.URI_TYPE_EXTRA_ARTIST_FACE_INFO_ID) {
            // The artist id is the last path segment; absent position or size keys arrive as null
            // and addFaceInfo leaves them out.
            addFaceInfo(values.getAsInteger("pos_x"),
                        values.getAsInteger("pos_y"),
                        values.getAsInteger("width"),
                        values.getAsInteger("height"),
                        Long.parseLong(uri.getLastPathSegment()));
        } else {
            ret = getContentResolver().insert(uri, values);
        }
        return ret;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int ret = 0;
        int uriType = GenieConvertUtil.uriMatch(uri);
        // For playlist members the start of the where clause decides how the parsed numbers are
        // read; the clearing paths leave the returned count at 0.
        if (uriType == GenieConvertUtil.URI_TYPE_PLAYLIST_MEMBERS) {
            int playlistId = getIdFromUri(uri, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI + "/", "/members");
            if (! TextUtils.isEmpty(where)) {
                if (where.startsWith(MediaStore.Audio.Playlists.Members.AUDIO_ID)) {
                    // These numbers are track ids, so each is mapped to its playlist entry first;
                    // tracks not found in the playlist are skipped.
                    int[] refTrackIds = getTargetIds(MediaStore.Audio.Playlists.Members.AUDIO_ID,
                            where, selectionArgs, POSITIVE_SELECTION_PATTERNS);
                    int len = refTrackIds.length;
                    for (int i = 0; i < len; i++) {
                        int trackId = getTrackIdInPlaylist(refTrackIds[i], playlistId);
                        if (trackId != -1) {
                            ret += deleteId(trackId);
                        }
                    }
                } else if (where.startsWith("_id")) {
                    // These numbers are already entry ids and are deleted directly.
                    int[] trackIds = getTargetIds("_id", where, selectionArgs,
                            POSITIVE_SELECTION_PATTERNS);
                    int len = trackIds.length;
                    for (int i = 0; i < len; i++) {
                        if (trackIds[i] != -1) {
                            ret += deleteId(trackIds[i]);
                        }
                    }
                } else if (where.startsWith(MediaStore.Audio.Playlists.Members.PLAYLIST_ID)) {
                    // Only the first parsed playlist id is used, and all of its members are
                    // cleared even if it differs from the playlist in the uri.
                    int[] playlistIds = getTargetIds(MediaStore.Audio.Playlists.Members.PLAYLIST_ID,
                            where, selectionArgs, POSITIVE_SELECTION_PATTERNS);
                    int len = playlistIds.length;
                    if (len > 0 && playlistIds[0] != -1) {
                        clearPlaylistMembers(playlistIds[0]);
                    }
                }
            } else {
                // An empty where clause clears every member of the playlist named in the uri.
                clearPlaylistMembers(playlistId);
            }
        } else if (uriType == GenieConvertUtil.URI_TYPE_TRACK) {
            // When no id can be parsed getTargetIds returns {-1}, so nothing is deleted and 0 is
            // returned.
            int[] trackIds = getTargetIds("_id",
                    where, selectionArgs, POSITIVE_SELECTION_PATTERNS);
            int len = trackIds.length;
            for (int i = 0; i < len; i++) {
                if (trackIds[i] != -1) {
                    ret += deleteId(trackIds[i]);
                }
            }
        } else if (uriType == GenieConvertUtil.URI_TYPE_PLAYLIST_ID) {
            // For ".../audio/playlists/5" the path segments are external, audio, playlists and 5,
            // so index 3 is the id.
            int playlistId = Integer.parseInt(uri.getPathSegments().get(3));
            ret = deleteId(playlistId);
        } else if (uriType == GenieConvertUtil.URI_TYPE_PLAYLIST) {
            int[] playlistIds = getTargetIds("_id",
                    where, selectionArgs, POSITIVE_SELECTION_PATTERNS);
            int len = playlistIds.length;
            for (int i = 0; i < len; i++) {
                if (playlistIds[i] != -1) {
                    ret += deleteId(playlistIds[i]);
                }
            }
        } else if (uriType == GenieConvertUtil.URI_TYPE_ALBUMART) {
            long albumId = Long.parseLong(uri.getPathSegments().get(3));
            // Passing null data clears the cover art on every track of the album; the returned
            // count stays 0.
            addAlbumArt(null, albumId);
        } else {
            ret = getContentResolver().delete(uri, where, selectionArgs);
        }
        return ret;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int ret = 0;
        int uriType = GenieConvertUtil.uriMatch(uri);
        // Only playlist-member uris are handled; any other uri returns 0 without reaching either
        // store.
        if (uriType != GenieConvertUtil.URI_TYPE_PLAYLIST_MEMBERS) {
            return ret;
        }

        int playlistId = getIdFromUri(uri, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI + "/", "/members");
        // A non-empty array goes to the media database; an empty array is handed to the platform
        // resolver.
        if (values.length != 0) {
            ContentValues[] rawValues = new ContentValues[values.length];
            for (int i = 0; i < values.length; i++) {
                ContentValues rawValue = new ContentValues();
                Integer audioId = values[i].getAsInteger(
                        MediaStore.Audio.Playlists.Members.AUDIO_ID);
                if (audioId != null && audioId != INVALID_ID) {
                    // The track id is stored as a long under the raw "_id" column; a missing id or
                    // -1 leaves it out of that row.
                    rawValue.put("_id", (long)audioId);
                }
                Integer playOrder = values[i].getAsInteger(
                        MediaStore.Audio.Playlists.Members.PLAY_ORDER);
                if (playOrder != null && playOrder != INVALID_ID) {
                    // The platform play order is stored as the raw child_index.
                    rawValue.put("child_index", playOrder);
                }
                rawValues[i] = rawValue;
            }
            InsertCondition ic = SmartConditionFactory.createInsertConditionIntoPlaylist(
                    Constant.Volume.DEFAULT, playlistId);
            ic.addOption(InsertCondition.InsertOption.OMIT_VERIFICATION);
            try {
                // The client's return value is passed through as the inserted count; a failure
                // rethrows with the client's error appended.
                ret = mClient.bulkInsert(ic, rawValues);
            } catch (MediaDatabaseException e) {
                throw new IllegalArgumentException("invalid parameter for bulkInsert. "
                        + e.getError());
            }
        } else {
            ret = getContentResolver().bulkInsert(uri, values);
        }
        return ret;
    }

    @Override
    public void notifyChange(Uri uri, ContentObserver observer) {
        int uriType = GenieConvertUtil.uriMatch(uri);
        if (uriType == UriMatcher.NO_MATCH) {
            getContentResolver().notifyChange(uri, observer);
        } else {
            // The condition is built only for its resolver uri, so observers are notified on the
            // media database uri, the same one registerContentObserver registers on.
            QueryCondition qc = convToQueryCondition(uriType, uri, null, null, null, null);
            QueryCondition.ResolverArgs args = qc.createResolverArgs();
            getContentResolver().notifyChange(args.getUri(), observer);
        }
    }

    private void clearPlaylistMembers(int playlistId) {
        // Replacing the playlist's contents with an empty id array is how every member is removed;
        // the empty ContentValues carries no extra change.
        long[] ids = {};
        UpdateCondition uc = BaseConditionFactory.createReplacePlaylistUpdateCondition(
                Constant.Volume.DEFAULT, playlistId, ids);
        try {
            ContentValues cv = new ContentValues();
            mClient.update(uc, cv);
        } catch (MediaDatabaseException e) {
            throw new IllegalStateException();
        }
    }

    /**
     * Returns 0 when the track is not a member of the playlist, or the update count otherwise.
     */
    private int updatePlaylistMember(int playlistId, int trackId, ContentValues values) {
        int ret = 0;
        int memberId = getTrackIdInPlaylist(trackId, playlistId);
        if (memberId != -1) {
            // The platform member values are converted to raw column names only after the entry is
            // found.
            ContentValues rawValues = GenieConvertUtil.convToRawContentValuesPlaylistMember(values);
            UpdateCondition uc = SmartConditionFactory.createUpdateCondition(
                    Constant.Volume.DEFAULT, memberId);
            try {
                ret = mClient.update(uc, rawValues);
            } catch (MediaDatabaseException e) {
                throw new IllegalStateException("Database error");
            }
        }
        return ret;
    }

    @Override
    public void setPlayed(long trackId) {
        // The condition targets just the given track id.
        UpdateCondition uc = SmartConditionFactory.createUpdateCondition(Constant.Volume.DEFAULT,
                trackId);
        ContentValues values = new ContentValues();
        values.put("play_count", PLAYED);
        try {
            mClient.update(uc, values);
        } catch (MediaDatabaseException e) {
            throw new IllegalStateException("Database error");
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        // Matched uri types without a branch below return -1 without any change.
        int ret = -1;
        int uriType = GenieConvertUtil.uriMatch(uri);
        if (uriType == UriMatcher.NO_MATCH) {
            ret = getContentResolver().update(uri, values, where, selectionArgs);
        } else if (uriType == GenieConvertUtil.URI_TYPE_TRACK
                || uriType == GenieConvertUtil.URI_TYPE_EXTRA_AUDIO_INFO) {
            // The values are converted once and reused for every target id.
            ContentValues rawValues = GenieConvertUtil.convToRawContentValuesMedia(values);
            int[] trackIds = getTargetIds("_id",
                    where, selectionArgs, POSITIVE_SELECTION_PATTERNS);
            int len = trackIds.length;
            ret = 0;
            for (int i = 0; i < len; i++) {
                if (trackIds[i] != -1) {
                    // This calls the private update(long, ContentValues) overload, which updates
                    // one row by id.
                    ret += update(trackIds[i], rawValues);
                }
            }
        } else if (uriType == GenieConvertUtil.URI_TYPE_PLAYLIST) {
            ContentValues rawValues = GenieConvertUtil.convToRawContentValuesPlaylist(values);
            int[] playlistIds = getTargetIds("_id",
                    where, selectionArgs, POSITIVE_SELECTION_PATTERNS);
            ret = 0;
            int len = playlistIds.length;
            for (int i = 0; i < len; i++) {
                if (playlistIds[i] != -1) {
                    ret += update(playlistIds[i], rawValues);
                }
            }
        } else if (uriType == GenieConvertUtil.URI_TYPE_PLAYLIST_MEMBERS) {
            // Member updates parse track ids from AUDIO_ID; updatePlaylistMember maps each to its
            // entry and converts the raw values itself, so the platform values are passed as they
            // are.
            int playlistId = getIdFromUri(uri, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI + "/", "/members");
            int[] trackIds = getTargetIds(MediaStore.Audio.Playlists.Members.AUDIO_ID,
                    where, selectionArgs, POSITIVE_SELECTION_PATTERNS);
            int len = trackIds.length;
            ret = 0;
            for (int i = 0; i < len; i++) {
                if (trackIds[i] != -1) {
                    ret += updatePlaylistMember(playlistId, trackIds[i], values);
                }
            }
        }
        return ret;
    }

    @Override
    public boolean moveItem(long playlistId, int from, int to) {
        // Any argument equal to -1 is rejected before the database is touched.
        if (playlistId == INVALID_ID || from == INVALID_ID || to == INVALID_ID) {
            throw new IllegalArgumentException("invalid parameter for moveItem");
        }
        UpdateCondition uc = SmartConditionFactory.createMoveItemUpdateCondition(
                Constant.Volume.DEFAULT, playlistId, from, to);
        ContentValues cv = new ContentValues();
        int ret = 0;
        try {
            ret = mClient.update(uc, cv);
        } catch (MediaDatabaseException e) {
            throw new IllegalStateException("Database error");
        }
        // True when the client reports a non-zero result for the move.
        return (ret != 0);
    }

    @Override
    public void registerContentObserver(Uri uri, boolean notifyForDescendents,
            ContentObserver observer) {
        int uriType = GenieConvertUtil.uriMatch(uri);
        if (uriType == UriMatcher.NO_MATCH) {
            getContentResolver().registerContentObserver(uri, notifyForDescendents, observer);
        } else {
            // Registering on the translated media database uri means notifyChange, which
            // translates the same way, reaches this observer.
            QueryCondition qc = convToQueryCondition(uriType, uri, null, null, null, null);
            QueryCondition.ResolverArgs args = qc.createResolverArgs();
            getContentResolver().registerContentObserver(args.getUri(), notifyForDescendents, observer);
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        // Every registration ends up on the platform resolver, so unregistering there covers
        // matched and unmatched uris alike.
        getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public String getType(Uri uri) {
        String type;
        int uriType = GenieConvertUtil.uriMatch(uri);
        if (uriType == UriMatcher.NO_MATCH) {
            type = getContentResolver().getType(uri);
        } else {
            // The type is asked of the platform resolver for the translated media database uri.
            QueryCondition qc = convToQueryCondition(uriType, uri, null, null, null, null);
            QueryCondition.ResolverArgs args = qc.createResolverArgs();
            type = getContentResolver().getType(args.getUri());
        }
        return type;
    }

    @Override
    public Lyric getSyncLyrics(int trackId) {
        Lyric ret = null;
        SyncLyric rawLyric = null;
        try {
            rawLyric = (SyncLyric)mClient.getRichMetadata(Constant.Volume.DEFAULT, trackId,
                    "synclyric", SyncLyric.class);
        } catch (MediaDatabaseException e) {
            throw new IllegalStateException("Database error");
        }
        if (rawLyric != null) {
            // The raw lyric is wrapped in GenieSyncLyric; a track without synced lyrics gives
            // null.
            ret = new GenieSyncLyric(rawLyric);
        }
        return ret;
    }

    @Override
    public boolean isTitleSortedByYomi() {
        return true;
    }

    @Override
    public boolean isArtistAlbumSortedByYomi() {
        return true;
    }

    /**
     * Pulls numeric values for idString out of a selection string. Returns {-1} when the selection
     * is null, does not contain idString, or no pattern yields a value. The containment test is a
     * plain substring test and the patterns scan the whole selection, so idString "_id" is also
     * found in "album_id = 3", which then yields 3.
     */
    private int[] getTargetIds(String idString, String selection,
            String[] selectionArgs, Pattern[] patterns) {
        int[] ret = {-1};
        if (selection != null && selection.contains(idString) && patterns != null) {
            int length = patterns.length;
            for (int i = 0; i < length; i++) {
                Matcher m = patterns[i].matcher(selection);
                if (m.find()) {
                    // groupCount is 1 for every pattern here, so this reads the single capture
                    // group.
                    if (m.pattern().equals(EQUAL_ID_REGEXP)) {
                        ret = new int[]{Integer.parseInt(m.group(m.groupCount()).trim())};
                    } else if (m.pattern().equals(ARGS_EQUAL_REGEXP) && selectionArgs != null
                            && selectionArgs.length > 0) {
                        // Only the first argument is used, so "_id = ?" with {"12"} gives {12}.
                        ret = new int[]{Integer.valueOf(selectionArgs[0])};
                    } else if (m.pattern().equals(IN_REGEXP) || m.pattern().equals(NOT_IN_REGEXP)) {
                        // Placeholders are resolved by their position in the list. "_id IN (?, 4)"
                        // with {"9", "0"} gives {9, 4}; with {"9"} the lengths differ, so the '?'
                        // becomes -1 and the result is {-1, 4}.
                        String sub = m.group(m.groupCount());
                        String[] args = sub.split(",");
                        int len = 0;
                        // An empty "()" captures "", which split still turns into one empty
                        // element, so the length is forced to 0 and the {-1} result stands.
                        if (!sub.isEmpty()) { //sub not empty, use args
                           len = args.length;
                        }
                        boolean selectionArgsOk = (selectionArgs != null && selectionArgs.length == args.length);
                        if (len > 0) {
                            ret = new int[len];
                            for (int j = 0; j < len; j++) {
                                String s = args[j].trim();
                                if (s.equals("?")) {
                                    ret[j] = selectionArgsOk ? Integer.parseInt(selectionArgs[j]) : INVALID_ID;
                                } else {
                                    ret[j] = Integer.parseInt(s);
                                }
                            }
                        }
                    }
                    // The loop stops at the first pattern that matches, even when that pattern
                    // produced no value, such as a text equality or a placeholder without
                    // arguments.
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * This mirrors getTargetIds but returns raw text, with {null} meaning nothing was found. A
     * numeric "name = 5" matches EQUAL_ID_REGEXP first and so yields {null}. One pair of
     * surrounding quotes is not part of a value: "name = 'Rock'" gives "Rock".
     */
    private String[] getTargetStrings(String idString, String selection,
            String[] selectionArgs, Pattern[] patterns) {
        String[] ret = {null};
        if (selection != null && selection.contains(idString) && patterns != null) {
            int length = patterns.length;
            for (int i = 0; i < length; i++) {
                Matcher m = patterns[i].matcher(selection);
                if (m.find()) {
                    // Unlike getTargetIds, the text equality pattern supplies the value here and
                    // the numeric one produces nothing.
                    if (m.pattern().equals(EQUAL_STRING_REGEXP)) {
                        ret = new String[]{unquote(m.group(m.groupCount()).trim())};
                    } else if (m.pattern().equals(ARGS_EQUAL_REGEXP) && selectionArgs != null
                            && selectionArgs.length > 0) {
                        ret = new String[]{selectionArgs[0]};
                    } else if (m.pattern().equals(IN_REGEXP) || m.pattern().equals(NOT_IN_REGEXP)) {
                        // "name IN ('A', \"B\")" splits on commas and unquotes each part, giving
                        // {"A", "B"}; a value that itself holds a comma is split too.
                        String sub = m.group(m.groupCount());
                        String[] args = sub.split(",");
                        int len = 0;
                        if (!sub.isEmpty()) { //sub not empty, use args
                           len = args.length;
                        }
                        boolean selectionArgsOk = (selectionArgs != null && selectionArgs.length == args.length);
                        if (len > 0) {
                            ret = new String[len];
                            for (int j = 0; j < len; j++) {
                                String s = args[j].trim();
                                if (s.equals("?")) {
                                    // An unresolved placeholder becomes null, which the callers
                                    // skip.
                                    ret[j] = selectionArgsOk ? selectionArgs[j] : null;
                                } else {
                                    ret[j] = unquote(s);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
        return ret;
    }

    /** Drops one pair of surrounding quotes from a value. */
    private static String unquote(String value) {
        // The backreference requires the same quote at both ends: "'Rock'" gives "Rock", while
        // "'Rock\"" is returned unchanged.
        return value.replaceAll("^(['\"])(.*)\\1$", "$2");
    }

    /**
     * Returns null only when getTargetIds gave the {-1} sentinel. Any other result, including
     * entries of -1 from unresolved '?', becomes one _id selection per entry: an equality, or for
     * NOT IN an inequality.
     */
    private QueryCondition convToQueryConditionTrackWithTrackId(String selection,
            String[] selectionArgs, Pattern[] patterns) {
        QueryCondition qc = null;
        int[] trackIds = getTargetIds("_id", selection,
                selectionArgs, patterns);
        int len = trackIds.length;
        // Only the exact single-element {-1} counts as nothing found; {-1, -1} still produces a
        // condition.
        if (len != 1 || trackIds[0] != -1) {
            qc = SmartConditionFactory.createQueryConditionAudioMediaList(Constant.Volume.DEFAULT);
            for (int i = 0; i < len; i++) {
                // Arrays are compared by identity, so only the static NEGATIVE_SELECTION_PATTERNS
                // array, not a copy of it, produces inequalities.
                Selection sel = patterns == NEGATIVE_SELECTION_PATTERNS
                        ? Selection.ne("_id", trackIds[i]) : Selection.eq("_id", trackIds[i]);
                qc.addSelection(sel);
            }
        }
        return qc;
    }

    /**
     * Picks a track list by trying the selection in a fixed order: artist_id, then album_id, then
     * a _data path, then _id by equality or IN, then _id by NOT IN, and finally the whole audio
     * list. For example "album_id = 3" fails the artist test, then yields the media list of album
     * 3.
     */
    private QueryCondition convToQueryConditionTrack(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        QueryCondition qc = null;
        if (selection == null) {
            // A null selection means every audio track.
            qc = SmartConditionFactory.createQueryConditionAudioMediaList(Constant.Volume.DEFAULT);
        } else {
            int[] artistIds = getTargetIds("artist_id", selection,
                    selectionArgs, POSITIVE_SELECTION_PATTERNS);
            int artistId = artistIds[0];
            if (artistId != -1) {
                qc = SmartConditionFactory.createQueryConditionAudioArtistMediaList(
                        Constant.Volume.DEFAULT, artistId);
            } else {
                int[] albumIds = getTargetIds("album_id", selection,
                        selectionArgs, POSITIVE_SELECTION_PATTERNS);
                int albumId = albumIds[0];
                if (albumId != -1) {
                    qc = SmartConditionFactory.createQueryConditionAudioAlbumMediaList(
                            Constant.Volume.DEFAULT, albumId);
                } else {
                    String[] files = getTargetStrings("_data", selection,
                            selectionArgs, POSITIVE_SELECTION_PATTERNS);
                    String path = files[0];
                    if (path != null) {
                        // A file path turns the query into a lookup of that single media entry.
                        qc = SmartConditionFactory.createQueryConditionMedia(Constant.Volume.DEFAULT,
                                path);
                    } else {
                        qc = convToQueryConditionTrackWithTrackId(selection, selectionArgs,
                                POSITIVE_SELECTION_PATTERNS);
                        if (qc == null) {
                            qc = convToQueryConditionTrackWithTrackId(selection, selectionArgs,
                                    NEGATIVE_SELECTION_PATTERNS);
                            // A selection that names none of these columns falls back to every
                            // audio track.
                            qc = qc != null ? qc : SmartConditionFactory.createQueryConditionAudioMediaList(Constant.Volume.DEFAULT);
                        }
                    }
                }
            }
        }
        return qc;
    }

    /**
     * Only an artist_id in the selection narrows the album list; any other selection returns every
     * album.
     */
    private QueryCondition convToQueryConditionAlbum(Uri uri, String selection,
            String[] selectionArgs, String sortOrder) {
        QueryCondition qc = null;
        if (selection == null) {
            qc = SmartConditionFactory.createQueryConditionAudioAlbumList(Constant.Volume.DEFAULT);
        } else {
            int[] artistIds = getTargetIds("artist_id", selection,
                    selectionArgs, POSITIVE_SELECTION_PATTERNS);
            int artistId = artistIds[0];
            if (artistId != -1) {
                qc = SmartConditionFactory.createQueryConditionAudioArtistAlbumList(
                        Constant.Volume.DEFAULT, artistId);
            } else {
                qc = SmartConditionFactory.createQueryConditionAudioAlbumList(Constant.Volume.DEFAULT);
            }
        }
        return qc;
    }

    /**
     * Parsed artist ids become equality filters on artist_id; names are tried only when no usable
     * id was found.
     */
    private QueryCondition convToQueryConditionArtist(Uri uri, String selection,
            String[] selectionArgs, String sortOrder) {
        QueryCondition qc = SmartConditionFactory.createQueryConditionAudioArtistList(Constant.Volume.DEFAULT);
        if (selection != null) {
            int[] artistIds = getTargetIds("_id", selection,
                    selectionArgs, POSITIVE_SELECTION_PATTERNS);
            int length = artistIds.length;
            boolean done = false;
            for (int i = 0; i < length; i++) {
                if (artistIds[i] != -1) {
                    Selection sel = Selection.eq("artist_id", artistIds[i]);
                    qc.addSelection(sel);
                    done = true;
                }
            }
            if (!done) {
                // Each non-null artist name becomes its own equality filter on the raw artist
                // column.
                String[] artistStrings = getTargetStrings("artist", selection,
                        selectionArgs, POSITIVE_SELECTION_PATTERNS);
                length = artistStrings.length;
                for (int i = 0; i < length; i++) {
                    if (artistStrings[i] != null) {
                        Selection sel = Selection.eq("artist", artistStrings[i]);
                        qc.addSelection(sel);
                    }
                }
            }
        }
        return qc;
    }

    /**
     * Three independent passes may each add filters: ids by equality, names by equality, and names
     * from a NOT IN list by inequality. The name column is stored as raw title.
     */
    private QueryCondition convToQueryConditionPlaylist(Uri uri, String selection,
            String[] selectionArgs, String sortOrder) {
        QueryCondition qc = SmartConditionFactory.createQueryConditionAudioPlaylistList(Constant.Volume.DEFAULT);
        if (selection != null) {
            int[] playlistIds = getTargetIds("_id", selection,
                    selectionArgs, POSITIVE_SELECTION_PATTERNS);
            int len = playlistIds.length;
            for (int i = 0; i < len; i++) {
                if (playlistIds[i] != -1) {
                    qc.addSelection(Selection.eq("_id", playlistIds[i]));
                }
            }
            String[] playlistNames = getTargetStrings("name",
                    selection, selectionArgs, POSITIVE_SELECTION_PATTERNS);
            len = playlistNames.length;
            for (int i = 0; i < len; i++) {
                if (playlistNames[i] != null) {
                    qc.addSelection(Selection.eq("title", playlistNames[i]));
                }
            }
            // Running only the NOT IN pattern yields the excluded names; the positive pass above
            // finds nothing in a NOT IN clause because IN_REGEXP skips it.
            playlistNames = getTargetStrings("name",
                    selection, selectionArgs, new Pattern[] {NOT_IN_REGEXP});
            len = playlistNames.length;
            for (int i = 0; i < len; i++) {
                if (playlistNames[i] != null) {
                    qc.addSelection(Selection.ne("title", playlistNames[i]));
                }
            }
        }
        return qc;
    }

    /**
     * Only the first parsed _id and the first parsed cleanup_flag are applied, each as an equality
     * on the audio list.
     */
    private QueryCondition convToQueryConditionAudioInfo(Uri uri, String selection,
            String[] selectionArgs, String sortOrder) {
        QueryCondition ret = SmartConditionFactory.createQueryConditionAudioMediaList(
                Constant.Volume.DEFAULT);
        if (selection != null) {
            int[] trackIds = getTargetIds("_id", selection,
                    selectionArgs, POSITIVE_SELECTION_PATTERNS);
            if (trackIds.length > 0 && trackIds[0] != -1) {
                Selection sel = Selection.eq("_id", trackIds[0]);
                ret.addSelection(sel);
            }
            int[] cleanupFlags = getTargetIds("cleanup_flag", selection,
                    selectionArgs, POSITIVE_SELECTION_PATTERNS);
            if (cleanupFlags.length > 0 && cleanupFlags[0] != -1) {
                Selection sel = Selection.eq("cleanup_flag", cleanupFlags[0]);
                ret.addSelection(sel);
            }
        }
        return ret;
    }

    private QueryCondition convToQueryConditionAlbumYomi(Uri uri, String selection,
            String[] selectionArgs, String sortOrder) {
        QueryCondition ret = null;
        if (selection == null) {
            ret = SmartConditionFactory.createQueryConditionAudioAlbumList(Constant.Volume.DEFAULT);
        } else {
            // getIdFromString skips the length of "album_id = " and parses the rest, so "album_id
            // = 12" gives 12; any other tail throws NumberFormatException. The result stays null
            // only for an id of -1.
            int albumId = getIdFromString(selection, "album_id" + WHERE, null);
            if (albumId != -1) {
                ret = SmartConditionFactory.createQueryConditionAudioAlbumMediaList(
                        Constant.Volume.DEFAULT, albumId);
            }
        }
        return ret;
    }

    private QueryCondition convToQueryConditionArtistYomi(Uri uri, String selection,
            String[] selectionArgs, String sortOrder) {
        QueryCondition ret = null;
        if (selection == null) {
            ret = SmartConditionFactory.createQueryConditionAudioArtistList(
                    Constant.Volume.DEFAULT);
        } else {
            // Same fixed-prefix parse as for albums, so "artist_id = 4" gives the track list of
            // artist 4.
            int artistId = getIdFromString(selection, "artist_id" + WHERE, null);
            if (artistId != -1) {
                ret = SmartConditionFactory.createQueryConditionAudioArtistMediaList(
                        Constant.Volume.DEFAULT, artistId);
            }
        }
        return ret;
    }

    private QueryCondition convToQueryConditionGenre(Uri uri, String selection,
            String[] selectionArgs, String sortOrder) {
        // The genre list is returned whole unless a name is found.
        QueryCondition ret
                = SmartConditionFactory.createQueryConditionAudioGenreList(Constant.Volume.DEFAULT);
        if (selection != null) {
            String[] genreNames = getTargetStrings("name",
                    selection, selectionArgs, POSITIVE_SELECTION_PATTERNS);
            // Only the first name is used, and it is applied as a like match on the raw genre
            // column.
            String genreName = genreNames[0];
            if (genreName != null) {
                ret.addSelection(Selection.like("genre", genreName));
            }
        }
        return ret;
    }

    /**
     * Builds the media database query for a matched uri type. Unknown types return null. Sort
     * order and LIMIT are parsed from sortOrder only for tracks and playlist members.
     */
    private QueryCondition convToQueryCondition(int uriType, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        QueryCondition ret = null;
        switch (uriType) {
        case GenieConvertUtil.URI_TYPE_TRACK:
            ret = convToQueryConditionTrack(uri, projection, selection, selectionArgs, sortOrder);
            if (ret != null) {
                // The sort and limit are applied only when a track condition was built; both read
                // the sortOrder text.
                ret = setSortOrderDesc(uriType, ret, sortOrder);
                ret = setLimit(uriType, ret, sortOrder);
            }
            break;
        case GenieConvertUtil.URI_TYPE_TRACK_ID:
            // For ".../audio/media/15" the id after the media prefix is 15.
            int trackId = getIdFromUri(uri, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/", null);
            ret = SmartConditionFactory.createQueryConditionMedia(Constant.Volume.DEFAULT, trackId);
            break;
        case GenieConvertUtil.URI_TYPE_ALBUM:
            ret = convToQueryConditionAlbum(uri, selection, selectionArgs, sortOrder);
            break;
        case GenieConvertUtil.URI_TYPE_ALBUM_ID:
            ret = SmartConditionFactory.createQueryConditionAudioAlbumList(Constant.Volume.DEFAULT);
            // Path segment 3 of ".../audio/albums/4" is 4.
            ret.addSelection(Selection.eq("album_id", Integer.parseInt(uri.getPathSegments().get(3))));
            break;
        case GenieConvertUtil.URI_TYPE_ARTIST:
            ret = convToQueryConditionArtist(uri, selection, selectionArgs, sortOrder);
            break;
        case GenieConvertUtil.URI_TYPE_ARTIST_ID:
            ret = SmartConditionFactory.createQueryConditionAudioArtistList(Constant.Volume.DEFAULT);
            // Path segment 3 of ".../audio/artists/2" is 2.
            ret.addSelection(Selection.eq("artist_id", Integer.parseInt(uri.getPathSegments().get(3))));
            break;
        case GenieConvertUtil.URI_TYPE_ARTISTALBUM:
            // The id lies between the artists prefix and the first "/album", so
            // ".../artists/2/albums" gives 2.
            int artistId = getIdFromUri(uri,
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI + "/", "/album");
            ret = SmartConditionFactory.createQueryConditionAudioArtistAlbumList(
                    Constant.Volume.DEFAULT, artistId);
            break;
        case GenieConvertUtil.URI_TYPE_PLAYLIST:
            ret = convToQueryConditionPlaylist(uri, selection, selectionArgs, sortOrder);
            break;
        case GenieConvertUtil.URI_TYPE_PLAYLIST_ID:
            ret
                = SmartConditionFactory.createQueryConditionAudioPlaylistList(Constant.Volume.DEFAULT);
            // Path segment 3 holds the playlist id, the same segment delete reads.
            ret.addSelection(Selection.eq("_id", Integer.parseInt(uri.getPathSegments().get(3))));
            break;
        case GenieConvertUtil.URI_TYPE_GENRE:
            ret = convToQueryConditionGenre(uri, selection, selectionArgs, sortOrder);
            break;
        case GenieConvertUtil.URI_TYPE_PLAYLIST_MEMBERS:
            int playlistId = getIdFromUri(uri, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI + "/", "/members");
            ret = SmartConditionFactory.createQueryConditionAudioPlaylistMediaList(
                    Constant.Volume.DEFAULT, playlistId);
            // AUDIO_ID values in the selection become filters on reference_id, the column holding
            // the track each entry points to.
            int[] trackIds = getTargetIds(MediaStore.Audio.Playlists.Members.AUDIO_ID,
                    selection, selectionArgs, POSITIVE_SELECTION_PATTERNS);
            int len = trackIds.length;
            for (int i = 0; i < len; i++) {
                if (trackIds[i] != -1) {
                    Selection sel = Selection.eq("reference_id", trackIds[i]);
                    ret.addSelection(sel);
                }
            }
            ret = setSortOrderDesc(uriType, ret, sortOrder);
            ret = setLimit(uriType, ret, sortOrder);
            break;
        case GenieConvertUtil.URI_TYPE_RELEASE_YEAR:
            ret = SmartConditionFactory.createQueryConditionAudioYearList(Constant.Volume.DEFAULT);
            break;
        case GenieConvertUtil.URI_TYPE_RECENTLY_ADDED:
            ret = SmartConditionFactory.createQueryConditionAudioRecentAlbumList(
                    Constant.Volume.DEFAULT, 0L);
            break;
        case GenieConvertUtil.URI_TYPE_EXTRA_AUDIO_INFO:
            ret = convToQueryConditionAudioInfo(uri, selection, selectionArgs, sortOrder);
            break;
        case GenieConvertUtil.URI_TYPE_EXTRA_AUDIO_INFO_ID:
            ret = SmartConditionFactory.createQueryConditionAudioMediaList(Constant.Volume.DEFAULT);
            // The int parsed from the uri is widened to a long for the selection.
            long infoTrackId = getIdFromUri(uri, MediaExtraStore.AudioInfo.EXTERNAL_CONTENT_URI + "/", null);
            ret.addSelection(Selection.eq("_id", infoTrackId));
            break;
        case GenieConvertUtil.URI_TYPE_EXTRA_ALBUM_YOMI:
            ret = convToQueryConditionAlbumYomi(uri, selection, selectionArgs, sortOrder);
            break;
        case GenieConvertUtil.URI_TYPE_EXTRA_ARTIST_YOMI:
            ret = convToQueryConditionArtistYomi(uri, selection, selectionArgs, sortOrder);
            break;
        case GenieConvertUtil.URI_TYPE_EXTRA_ARTIST_FACE_INFO_ID:
            // The artist id is the last path segment; the result is that artist's track list.
            ret = SmartConditionFactory.createQueryConditionAudioArtistMediaList(Constant.Volume.DEFAULT, Long.parseLong(uri.getLastPathSegment()));
            break;
        case GenieConvertUtil.URI_TYPE_EXTRA_SMFMF_INFO_ID:
            int smfmfId = getIdFromUri(uri, MediaExtraStore.SmfmfInfo.EXTERNAL_CONTENT_URI + "/", null);
            ret = SmartConditionFactory.createQueryConditionMedia(Constant.Volume.DEFAULT, smfmfId);
            break;
        case GenieConvertUtil.URI_TYPE_VIDEO_TRACK:
            ret = SmartConditionFactory.createQueryConditionVideoMediaList(Constant.Volume.DEFAULT);
            break;
        case GenieConvertUtil.URI_TYPE_VIDEO_TRACK_INFO:
            int videoId = getIdFromUri(uri, MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/", null);
            ret = SmartConditionFactory.createQueryConditionMedia(Constant.Volume.DEFAULT, videoId);
            break;
        case GenieConvertUtil.URI_TYPE_GENRE_TRACK_MEMBERS:
            // The genre id lies between the genres prefix and "/members".
            int genreId = getIdFromUri(uri, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI + "/", "/members");
            ret = SmartConditionFactory.createQueryConditionAudioGenreMediaList(Constant.Volume.DEFAULT, genreId);
            break;
        case GenieConvertUtil.URI_TYPE_TRACK_ID_GENRES:
            // The track id lies between the media prefix and "/genre"; the genre list is then
            // filtered by that id.
            int audioId = getIdFromUri(uri, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/", "/genre");
            ret = SmartConditionFactory.createQueryConditionAudioGenreList(Constant.Volume.DEFAULT);
            ret.addSelection(Selection.eq("_id", audioId));
            break;
        default:
            break;
        }
        return ret;
    }

    /**
     * Maps platform column names to raw ones, dropping any column GenieConvertUtil cannot map. A
     * null projection is rejected, so matched uris need an explicit projection even though the
     * platform resolver accepts null.
     */
    private String[] convToRawProjection(int uriType, String[] projection) {
        if (projection == null) {
            throw new IllegalArgumentException();
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < projection.length; i++) {
            String s = GenieConvertUtil.convToRawColumnName(uriType, projection[i]);
            if (s != null) {
                // SMFMF_VERSIONS also pulls in the two state columns, placed before it in the
                // list.
                if (s.equals(GenieConvertUtil.SMFMF_VERSIONS)) {
                    list.add("smfmf_12tonev1_state");
                    list.add("smfmf_12tonev2_state");
                }
                list.add(s);
            }
        }
        // Album and artist queries that read the name also fetch the matching sort-string column,
        // appended after the requested columns.
        if (uriType == GenieConvertUtil.URI_TYPE_ALBUM && list.contains("album")) {
            list.add("album_sortstr");
        }
        if (uriType == GenieConvertUtil.URI_TYPE_ARTIST && list.contains("artist")) {
            list.add("artist_sortstr");
        }
        return list.toArray(new String[0]);
    }

    /**
     * Reads the first row's cover art blob for the album; returns null when there is no row or the
     * cursor is null, and closes the cursor on every path.
     */
    private byte[] getCoverArtBlob(long albumId) {
        byte[] ret = null;
        QueryCondition qc = SmartConditionFactory.createQueryConditionAlbum(
                Constant.Volume.DEFAULT, albumId);
        Cursor c = null;
        try {
            c = mClient.query(qc, ALBUM_ART_RAW_PROJ);
        } catch (MediaDatabaseException e) {
            throw new IllegalArgumentException("invalid parameter for getCoverArtBlob");
        }
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ret = c.getBlob(c.getColumnIndex("album_rep_media_coverart"));
                }
            } finally {
                c.close();
            }
        }
        return ret;
    }

    @Override
    public boolean hasAlbumArt(long albumId) {
        boolean ret = false;
        // Any non-null blob counts as present, including an empty one.
        byte[] blob = getCoverArtBlob(albumId);
        if (blob != null) {
            ret = true;
        }
        return ret;
    }

    private CoverArt getCoverart(long albumId) {
        CoverArt ret = null;
        byte[] blob = getCoverArtBlob(albumId);
        if (blob != null) {
            // The client decodes the raw blob into a CoverArt object; there is no call when the
            // blob is null.
            ret = (CoverArt)mClient.getRichMetadata(blob, CoverArt.class);
        }
        return ret;
    }

    /**
     * Same single-row blob read as getCoverArtBlob, using the artist condition and artist_image
     * column.
     */
    private byte[] getArtistImageBlob(long artistId) {
        byte[] ret = null;
        QueryCondition qc
                = SmartConditionFactory.createQueryConditionArtist(Constant.Volume.DEFAULT, artistId);
        Cursor c = null;
        try {
            c = mClient.query(qc, ARTIST_IMAGE_RAW_PROJ);
        } catch (MediaDatabaseException e) {
            throw new IllegalArgumentException("invalid parameter for getArtistImageBlob");
        }
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ret = c.getBlob(c.getColumnIndex("artist_image"));
                }
            } finally {
                c.close();
            }
        }
        return ret;
    }

    @Override
    public boolean hasArtistImage(long artistId) {
        boolean ret = false;
        // Any non-null image blob counts as present.
        byte[] blob = getArtistImageBlob(artistId);
        if (blob != null) {
            ret = true;
        }
        return ret;
    }

    @Override
    public Uri getTrackUri(int trackId) {
        QueryCondition qc = SmartConditionFactory.createQueryConditionMedia(
                Constant.Volume.DEFAULT, trackId);
        String[] filter = {
                "_id", "filepath"
        };
        Cursor c = null;
        try {
            c = mClient.query(qc, filter);
        } catch (MediaDatabaseException e) {
            // A query failure is only logged, so the method returns null as it does when the track
            // is not found.
            Log.e(Constants.LOG_TAG, "query error in getTrackUri");
        }
        Uri retVal = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // The stored filepath becomes the path of a uri with the file scheme and no
                    // authority.
                    String path = c.getString(c.getColumnIndex("filepath"));
                    Uri.Builder builder = new Uri.Builder();
                    builder.path(path);
                    builder.scheme("file");
                    retVal = builder.build();
                }
            } finally {
                c.close();
            }
        }
        return retVal;
    }

    @Override
    public String getColumnName(String rawColumnName) {
        // Maps a raw media column name back through GenieConvertUtil.
        return GenieConvertUtil.convToMediaRawColumnName(rawColumnName);
    }

    /**
     * Returns the media database uri for a matched uri, or the input unchanged for an unmatched
     * one.
     */
    @Override
    public Uri getRawUri(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri cannot be null");
        }
        int uriType = GenieConvertUtil.uriMatch(uri);
        if (uriType != UriMatcher.NO_MATCH) {
            QueryCondition qc = convToQueryCondition(uriType, uri, null, null, null, null);
            // The condition is built only for its resolver uri.
            uri = qc.createResolverArgs().getUri();
        }
        return uri;
    }

    /**
     * The prefix is used only for its length and is not checked against the uri. The id ends at
     * the first occurrence of postfix, or at the end when postfix is null; a missing postfix gives
     * index -1 and substring throws, and a non-numeric id throws NumberFormatException.
     */
    private static int getIdFromUri(Uri uri, String prefix, String postfix) {
        String uriStr = uri.toString();
        int preIndex = (prefix != null) ? prefix.length() : 0;
        int postIndex = (postfix != null) ? uriStr.indexOf(postfix) : uriStr.length();
        String idStr = uriStr.substring(preIndex, postIndex);
        return Integer.valueOf(idStr);
    }

    /**
     * Works like getIdFromUri on a plain string: for "album_id = 12" with prefix "album_id = " the
     * result is 12.
     */
    private static int getIdFromString(String str, String prefix, String postfix) {
        int preIndex = (prefix != null) ? prefix.length() : 0;
        int postIndex = (postfix != null) ? str.indexOf(postfix) : str.length();
        String idStr = str.substring(preIndex, postIndex);
        return Integer.valueOf(idStr);
    }

    /**
     * True only when playlist_type equals 6. The uri is built so that path segment 3 holds the id
     * that URI_TYPE_PLAYLIST_ID reads.
     */
    @Override
    public boolean isPlaylistUserCreated(long playlistId) {
        boolean ret = false;
        if (playlistId != -1) {
            Uri uri = Uri.withAppendedPath(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, String.valueOf(playlistId));
            // playlist_type is passed as a raw column name, with no mapping.
            String[] projection = { "playlist_type" };
            QueryCondition qc = convToQueryCondition(GenieConvertUtil.URI_TYPE_PLAYLIST_ID, uri,
                    null, null, null, null);
            Cursor cursor = null;
            try {
                cursor = mClient.query(qc, projection);
            } catch (MediaDatabaseException e) {
                throw new IllegalStateException("Database error");
            }
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        if (cursor.getInt(cursor.getColumnIndex("playlist_type")) == 6) {
                            ret = true;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    @Override
    public void addAlbumArt(byte[] data, long albumId) {
        // The album's tracks are queried first, and then the same cover, or null when data is
        // null, is set on each of them. A failure part-way leaves the tracks before it already
        // updated.
        QueryCondition qc = SmartConditionFactory.createQueryConditionAudioAlbumMediaList(
                Constant.Volume.DEFAULT, albumId);
        String[] projection = {
            "_id"
        };
        Cursor c = null;
        try {
            c = mClient.query(qc, projection);
        } catch (MediaDatabaseException e) {
            throw new IllegalArgumentException("Database error");
        }

        CoverArt cover = null;
        if (data != null) {
            // Null data leaves cover null, which setRichMetadata receives as is; delete relies on
            // this for album art uris.
            cover = RichMetadataFactory.createCoverArt(data);
        }

        if (c != null) {
            try {
                while (c.moveToNext()) {
                    long audioId = c.getLong(c.getColumnIndex("_id"));
                    try {
                        mClient.setRichMetadata(Constant.Volume.DEFAULT, audioId,
                                "coverart", cover);
                    } catch (MediaDatabaseException e) {
                        throw new IllegalArgumentException("Database error");
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    @Override
    public void addSmfmfData(byte[] data, long trackId) {
        Smfmf old = null;
        try {
            // A failed read of existing data is ignored, and the new data is then stored without
            // merging.
            old = (Smfmf)mClient.getRichMetadata(Constant.Volume.DEFAULT, trackId, "smfmf", Smfmf.class);
        } catch (MediaDatabaseException e) { }
        Smfmf smfmf = RichMetadataFactory.createSmfmf(data);
        if (old != null) {
            // When earlier data exists, the new record is merged with it before being written
            // back.
            smfmf = smfmf.merge(old);
        }
        try {
            mClient.setRichMetadata(Constant.Volume.DEFAULT, trackId, "smfmf", smfmf);
        } catch (MediaDatabaseException e) {
            throw new IllegalArgumentException("Database error");
        }
    }

    @Override
    public void addGenre(String genre, long trackId) {
        ContentValues values = new ContentValues();
        values.put("genre", genre);
        // Only the one track's genre column is updated.
        UpdateCondition cond = SmartConditionFactory.createUpdateCondition(
                Constant.Volume.DEFAULT, trackId);
        try {
            mClient.update(cond, values);
        } catch (MediaDatabaseException e) {
            throw new IllegalArgumentException("Database error");
        }
    }

    @Override
    public void addArtistImage(byte[] data, long artistId) {
        // The image is stored on the artist's first track only; an artist without tracks gets
        // nothing, and write errors are ignored.
        long targetId = getFirstMediaIdInArtist(artistId);
        if (targetId != -1) {
            CoverArt art = RichMetadataFactory.createCoverArt(data);
            try {
                mClient.setRichMetadata(Constant.Volume.DEFAULT, targetId,
                        "artist_image", art);
            } catch (MediaDatabaseException e) {
            }
        }
    }

    @Override
    public void addArtistImage(String path, long artistId) {
        // Same as the byte-array form, but the cover is created from a file path.
        long targetId = getFirstMediaIdInArtist(artistId);
        if (targetId != -1) {
            CoverArt art = RichMetadataFactory.createCoverArt(path);
            try {
                mClient.setRichMetadata(Constant.Volume.DEFAULT, targetId,
                        "artist_image", art);
            } catch (MediaDatabaseException e) {
            }
        }
    }

    /**
     * Scans the whole playlist for the first entry whose reference_id equals the track id. Returns
     * -1 when the playlist id is -1, the cursor is null, or there is no match; an empty cursor is
     * after its last row at once, so the loop never runs.
     */
    private int getTrackIdInPlaylist(int refTrackId, int playlistId) {
        int ret = -1;
        if (playlistId != -1) {
            QueryCondition qc = SmartConditionFactory.createQueryConditionAudioPlaylistMediaList(
                    Constant.Volume.DEFAULT, playlistId);
            Cursor cursor = null;
            try {
                cursor = mClient.query(qc, PROJECTION_FOR_TRACK_ID_IN_PLAYLIST);
            } catch (MediaDatabaseException e) {
                throw new IllegalStateException("Database error");
            }
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        long referenceId = cursor.getLong(cursor
                                .getColumnIndex("reference_id"));
                        if (referenceId == refTrackId) {
                            ret = cursor.getInt(cursor.getColumnIndex("_id"));
                            break;
                        }
                        cursor.moveToNext();
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    private int deleteId(int id) {
        // One delete by id serves tracks, playlists and playlist entries alike; the count comes
        // straight from the client.
        DeleteCondition dc = SmartConditionFactory.createDeleteCondition(Constant.Volume.DEFAULT, id);
        try {
            return mClient.delete(dc);
        } catch (MediaDatabaseException e) {
            throw new IllegalStateException("Database error");
        }
    }

    private int update(long id, ContentValues values) {
        // Updates one row by id and returns the client's count; failures become
        // IllegalStateException.
        UpdateCondition uc = SmartConditionFactory.createUpdateCondition(Constant.Volume.DEFAULT, id);
        try {
            return mClient.update(uc, values);
        } catch (MediaDatabaseException e) {
            throw new IllegalStateException("Database error");
        }
    }

    /**
     * Returns the first track id of the artist, or -1 when there are none; a query failure is
     * swallowed and also gives -1.
     */
    private long getFirstMediaIdInArtist(long artistId) {
        long ret = -1;
        QueryCondition qc = SmartConditionFactory.createQueryConditionAudioArtistMediaList(
                Constant.Volume.DEFAULT, artistId);
        Cursor c = null;
        try {
            c = mClient.query(qc, PROJECTION_ID);
        } catch (MediaDatabaseException e) {
        }
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ret = c.getLong(c.getColumnIndex("_id"));
                }
            } finally {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Applies only a descending order: the first word before DESC is mapped to its raw column name
     * and set as the single sort key. Ascending clauses are not applied, so "date_added DESC LIMIT
     * 10" sorts on the mapped date_added and setLimit then reads 10.
     */
    private QueryCondition setSortOrderDesc(int uriType, QueryCondition qc, String sortOrder) {
        if (!TextUtils.isEmpty(sortOrder)) {
            Matcher m = DESC_REGEXP.matcher(sortOrder);
            if (m.find()) {
                String s = m.group(m.groupCount());
                if (!TextUtils.isEmpty(s)) {
                    String rawDescTarget = GenieConvertUtil.convToRawColumnName(uriType, s);
                    SortOrder order = new SortOrder();
                    order.add(rawDescTarget, SortOrder.Order.DESCEND);
                    qc.setSortOrder(order);
                }
            }
        }
        return qc;
    }

    /**
     * The LIMIT number replaces any earlier limit on the condition; text without LIMIT leaves the
     * condition unchanged.
     */
    private QueryCondition setLimit(int uriType, QueryCondition qc, String sortOrder) {
        if (!TextUtils.isEmpty(sortOrder)) {
            Matcher m = LIMIT_REGEXP.matcher(sortOrder);
            if (m.find()) {
                String s = m.group(m.groupCount());
                if (!TextUtils.isEmpty(s)) {
                    int rawLimitNum = Integer.valueOf(s.trim());
                    qc.setLimit(rawLimitNum);
                }
            }
        }
        return qc;
    }

    /**
     * An unmatched uri goes straight to the platform resolver with the original arguments. Every
     * other type is rewritten into a media database query and its raw cursor is wrapped in
     * GenieCursor. The window width must be set on the condition before the query runs.
     */
    private Cursor executeQuery(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int cursorWindowWidth) {
        if (uri == null) {
            throw new IllegalArgumentException("uri cannot be null");
        }
        int uriType = GenieConvertUtil.uriMatch(uri);
        Cursor ret = null;
        if (uriType == UriMatcher.NO_MATCH) {
            ret = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } else {
            QueryCondition qc = convToQueryCondition(uriType, uri, projection, selection,
                    selectionArgs, sortOrder);
            // The width must be applied before the query runs, since the condition is handed to
            // the client right after.
            if (cursorWindowWidth != INVALID_CURSOR_WINDOW_WIDTH) {
                qc.setWindowWidth(cursorWindowWidth);
            }
            // A null projection throws here, before the database is queried.
            String[] rawProj = convToRawProjection(uriType, projection);
            try {
                Cursor rawCursor = mClient.query(qc, rawProj);
                if (rawCursor != null) {
                    // The replace() entry is looked up in the platform projection, while its
                    // column index comes from the raw cursor.
                    GenieCursor.UnknownInfo unknown = getUnknownInfo(uriType, projection, rawCursor);
                    ret = new GenieCursor(uriType, rawCursor, unknown);
                }
            } catch (MediaDatabaseException e) {
                throw new IllegalArgumentException("invalid parameter for query");
            }
        }
        return ret;
    }

    /**
     * Only coordinates that were supplied are written, on the artist's first track; with no tracks
     * nothing is written.
     */
    private void addFaceInfo(Integer x, Integer y, Integer w, Integer h, long artistId) {
        long mediaId = getFirstMediaIdInArtist(artistId);
        if (mediaId != -1) {
            ContentValues values = new ContentValues();
            if (x != null) {
                values.put("artist_facex", x);
            }
            if (y != null) {
                values.put("artist_facey", y);
            }
            if (w != null) {
                values.put("artist_facew", w);
            }
            if (h != null) {
                values.put("artist_faceh", h);
            }
            update(mediaId, values);
        }
    }

    @Override
    public Cursor getNeverPlayedPlaylistCursor(long playedPlaylistId, String[] columns) {
        QueryCondition qc = SmartConditionFactory.createQueryConditionAudioMediaList(
                Constant.Volume.DEFAULT);
        // Never-played tracks are those whose play_count is 0 or NULL, combined with or into a
        // single filter.
        Selection selZero = Selection.eq("play_count", 0);
        Selection selNull = Selection.isNull("play_count");
        Selection sel = selZero.or(selNull);
        qc.addSelection(sel);
        Cursor c;
        try {
            // Columns are mapped as for track queries, so a null column array throws
            // IllegalArgumentException.
            c = mClient.query(qc, convToRawProjection(GenieConvertUtil.URI_TYPE_TRACK, columns));
        } catch (MediaDatabaseException e) {
            throw new IllegalStateException("Database error");
        }
        return c == null ? null : new GenieCursor(GenieConvertUtil.URI_TYPE_TRACK, c,
                getUnknownInfo(GenieConvertUtil.URI_TYPE_TRACK, columns, c));
    }

    @Override
    public void removeTracks(Cursor tracks, RemoveListener listener) {
        // The caller keeps ownership of the cursor; it is read from the first row and not closed
        // here.
        if (tracks == null) {
            throw new IllegalArgumentException("null tracks cursor is not allowed");
        }
        if (tracks.moveToFirst()) {
            do {
                int id = tracks.getInt(tracks.getColumnIndex(MediaStore.Audio.Media._ID));
                String path = tracks.getString(tracks.getColumnIndex(MediaStore.Audio.Media.DATA));
                if (listener != null) {
                    // The filter runs first and short-circuits, so a rejected id is reported
                    // through onFailed without being deleted; a database error throws and stops
                    // the loop.
                    if (listener.filter(id) && removeTrack(id, path)) {
                        listener.onDeleted(id);
                    } else {
                        listener.onFailed(id);
                    }
                } else {
                    removeTrack(id, path);
                }
            } while (tracks.moveToNext());
        }
    }

    /**
     * Returns false without deleting for paths under AAD_FILE_PATH. Otherwise the delete option
     * removes both the database entry and the media file, and a failure throws with the client's
     * error appended.
     */
    private boolean removeTrack(long id, String path) {
        boolean success = true;
        if (path.startsWith(AAD_FILE_PATH)) {
            success = false;
        } else {
            DeleteCondition cond
                    = BaseConditionFactory.createDeleteCondition(Constant.Volume.DEFAULT, id);
            cond.setDeleteOption(DeleteCondition.DeleteOption.DBENTRY_AND_MEDIAFILE);
            try {
                mClient.delete(cond);
            } catch (MediaDatabaseException e) {
                throw new IllegalArgumentException("invalid parameter. " + e.getError());
            }
        }
        return success;
    }

    /**
     * Uses only the first projection entry that matches UNKNOWN_REGEXP. Its column is mapped to
     * the raw name and looked up in the raw cursor, so an absent column gives index -1; without a
     * matching entry the result is null.
     */
    private GenieCursor.UnknownInfo getUnknownInfo(int uriType, String[] projection, Cursor c) {
        GenieCursor.UnknownInfo ret = null;
        String unknown = null;
        String proj = null;
        for (String s : projection) {
            Matcher m = UNKNOWN_REGEXP.matcher(s);
            if (m.find()) {
                proj = m.group(1);
                unknown = m.group(2);
                break;
            }
        }
        if (proj != null && unknown != null) {
            proj = GenieConvertUtil.convToRawColumnName(uriType, proj);
            int columnIndex = c.getColumnIndex(proj);
            ret = new GenieCursor.UnknownInfo(unknown, columnIndex);
        }
        return ret;
    }
}
