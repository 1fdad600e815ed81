package com.sonyericsson.mediaproxy.content.genie;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

import java.util.Iterator;
import java.util.Set;

/**
 * GenieConvertUtil.java
 * <p>
 * Utility class for genie database access.
 * This class converts Android SDK AudioStore into Media Proxy AudioStore.
 * </p>
 */
public class GenieConvertUtil {

    /**
     * Authority of the extra tables. URIs under it match only the URI_TYPE_EXTRA_* codes
     * registered in the static block.
     */
    private static final String MEDIA_EXTRA_STORE_AUTHORITY =
            "com.sonyericsson.mediaextra";

    public static final String ARTIST_NAME =
            "artist_name";

    public static final String ALBUM_NAME =
            "album_name";

    public static final String TITLE_YOMI =
            "title_yomi";

    /**
     * The same key maps to album_sortstr for album URI types and to artist_sortstr for artist URI
     * types.
     */
    public static final String ARTIST_ALBUM_YOMI =
            "yomi";

    /**
     * This is both the raw name returned for "version" and the column that GenieCursor.getInt
     * replaces with a value built from two state columns.
     */
    public static final String SMFMF_VERSIONS =
            "smfmf_versions";

    /**
     * Projections that start with this prefix, such as "replace(album, ...)" or "replace(artist,
     * ...)", are mapped back to the plain album or artist column.
     */
    public static final String PREFIX_REPLACE =
            "replace(";

    /**
     * UriMatcher for media access.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * These codes are what uriMatch returns and what GenieCursor keeps as its type. They must stay
     * distinct from each other and from UriMatcher.NO_MATCH (-1), because convToRawColumnName
     * switches on them.
     */
    public static final int URI_TYPE_TRACK = 0;
    public static final int URI_TYPE_ALBUM = 1;
    public static final int URI_TYPE_ARTIST = 2;
    public static final int URI_TYPE_GENRE = 3;
    public static final int URI_TYPE_RELEASE_YEAR = 4;
    /**
     * No URI is registered for URI_TYPE_RELEASE_YEAR or URI_TYPE_RECENTLY_ADDED, so uriMatch never
     * returns them. They only reach convToRawColumnName when a caller passes them directly.
     */
    public static final int URI_TYPE_RECENTLY_ADDED = 5;
    public static final int URI_TYPE_PLAYLIST = 6;
    public static final int URI_TYPE_FOLDER = 7;
    // for artist and album
    public static final int URI_TYPE_ALBUM_ID = 8;
    public static final int URI_TYPE_ARTIST_ID = 9;
    public static final int URI_TYPE_PLAYLIST_ID = 10;

    //URI_TYPE_TRACK subset. (series value begins "100")
    public static final int URI_TYPE_TRACK_ID = 100;

    // EXTRA table
    public static final int URI_TYPE_EXTRA_AUDIO_INFO = 10000;
    public static final int URI_TYPE_EXTRA_AUDIO_INFO_ID = 10001;
    public static final int URI_TYPE_EXTRA_ALBUM_YOMI = 10002;
    public static final int URI_TYPE_EXTRA_ARTIST_YOMI = 10003;
    public static final int URI_TYPE_EXTRA_ARTIST_FACE_INFO_ID = 10004;
    public static final int URI_TYPE_EXTRA_SMFMF_INFO_ID = 10005;

    //URI_TYPE_ALBUM subset. (series value begins "200")
    public static final int URI_TYPE_ALBUMART = 200;
    public static final int URI_TYPE_ARTISTART = 210;
    public static final int URI_TYPE_ARTISTALBUM = 220;

    // Video subset. (series value begins "1000")
    public static final int URI_TYPE_VIDEO_TRACK = 1000;
    public static final int URI_TYPE_VIDEO_TRACK_INFO = 1100;

    // URI_TYPE_PLAYLIST subset. (series value begins "300")
    public static final int URI_TYPE_PLAYLIST_MEMBERS = 300;

    // URI_TYPE_GENRE_TRACK_MEMBERS
    public static final int URI_TYPE_GENRE_TRACK_MEMBERS = 1006;
    // URI_TYPE_TRACK_ID_GENRES
    public static final int URI_TYPE_TRACK_ID_GENRES = 1007;

    //Static initializer
    static {
        sUriMatcher.addURI("media", "*/audio/media", URI_TYPE_TRACK);
        sUriMatcher.addURI("media", "*/audio/media/#", URI_TYPE_TRACK_ID);
        sUriMatcher.addURI("media", "*/audio/media/#/genres", URI_TYPE_TRACK_ID_GENRES);
        sUriMatcher.addURI("media", "*/audio/albums", URI_TYPE_ALBUM);
        sUriMatcher.addURI("media", "*/audio/albums/#", URI_TYPE_ALBUM_ID);
        // An artist id followed by any one segment, for example ".../audio/artists/5/albums",
        // gives URI_TYPE_ARTISTALBUM. A bare ".../audio/artists/5" still gives URI_TYPE_ARTIST_ID.
        sUriMatcher.addURI("media", "*/audio/artists/#/*", URI_TYPE_ARTISTALBUM);
        sUriMatcher.addURI("media", "*/audio/albumart/#", URI_TYPE_ALBUMART);
        sUriMatcher.addURI("media", "*/audio/artists", URI_TYPE_ARTIST);
        sUriMatcher.addURI("media", "*/audio/artists/#", URI_TYPE_ARTIST_ID);
        sUriMatcher.addURI("media", "*/audio/genres", URI_TYPE_GENRE);
        sUriMatcher.addURI("media", "*/audio/genres/#/members", URI_TYPE_GENRE_TRACK_MEMBERS);
        sUriMatcher.addURI("media", "*/audio/playlists", URI_TYPE_PLAYLIST);
        sUriMatcher.addURI("media", "*/audio/playlists/#", URI_TYPE_PLAYLIST_ID);
        sUriMatcher.addURI("media", "*/audio/playlists/#/members", URI_TYPE_PLAYLIST_MEMBERS);
        sUriMatcher.addURI("media", "*/audio/folder", URI_TYPE_FOLDER);
        sUriMatcher.addURI("media", "*/video/media", URI_TYPE_VIDEO_TRACK);
        sUriMatcher.addURI("media", "*/video/media/#", URI_TYPE_VIDEO_TRACK_INFO);
        //EXTRA table
        sUriMatcher.addURI(MEDIA_EXTRA_STORE_AUTHORITY, "*/audioinfo",
                URI_TYPE_EXTRA_AUDIO_INFO);
        sUriMatcher.addURI(MEDIA_EXTRA_STORE_AUTHORITY, "*/audioinfo/#",
                URI_TYPE_EXTRA_AUDIO_INFO_ID);
        sUriMatcher.addURI(MEDIA_EXTRA_STORE_AUTHORITY, "*/albumyomi",
                URI_TYPE_EXTRA_ALBUM_YOMI);
        sUriMatcher.addURI(MEDIA_EXTRA_STORE_AUTHORITY, "*/artistyomi",
                URI_TYPE_EXTRA_ARTIST_YOMI);
        sUriMatcher.addURI(MEDIA_EXTRA_STORE_AUTHORITY, "*/smfmfinfo/#",
                URI_TYPE_EXTRA_SMFMF_INFO_ID);
        sUriMatcher.addURI(MEDIA_EXTRA_STORE_AUTHORITY, "*/artistfaceinfo/#",
                URI_TYPE_EXTRA_ARTIST_FACE_INFO_ID);
        // UNKNOWN (External File Uri)
        sUriMatcher.addURI("media", "*/extended_file",
                URI_TYPE_TRACK);
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private GenieConvertUtil() {
        //Prevent instantiation
    }

    /**
     * Matches the URI to one of the URI types.
     *
     * @param uri the database URI
     * @return the uri type
     */
    public static int uriMatch(Uri uri) {
        // Returns UriMatcher.NO_MATCH (-1) for any URI not registered above. For that code,
        // convToRawColumnName returns null for every column.
        return sUriMatcher.match(uri);
    }

    /**
     * Map columns from MediaColumn or AlbumColumn to
     * DB raw column name.
     *
     * @param uriType the database URI type
     * @param columnName the column name
     * @return raw column name
     */
    public static String convToRawColumnName(int uriType, String columnName) {
        String ret = null;

        // Several URI types share one mapper through case fall-through. Any type without a case
        // leaves ret null, and callers treat null as "no such column".
        switch (uriType) {
            case URI_TYPE_TRACK:
            case URI_TYPE_TRACK_ID:
            // Genre member rows are tracks, so they use the media track columns.
            case URI_TYPE_GENRE_TRACK_MEMBERS:
                //MediaStore.Audio.Genres.Members
            case URI_TYPE_EXTRA_AUDIO_INFO:
            case URI_TYPE_EXTRA_AUDIO_INFO_ID:
                ret = convToMediaRawColumnName(columnName);
                break;
            case URI_TYPE_ALBUM_ID:
            case URI_TYPE_ALBUM:
                //MediaStore.Audio.Albums
            case URI_TYPE_ARTISTALBUM:
            // Recently added results are read with the album column mapping.
            case URI_TYPE_RECENTLY_ADDED:
                ret = convToAlbumsRawColumnName(columnName);
                break;
            case URI_TYPE_ARTIST:
                //MediaStore.Audio.Artists
            case URI_TYPE_ARTIST_ID:
                ret = convToArtistsRawColumnName(columnName);
                break;
            case URI_TYPE_TRACK_ID_GENRES:
            case URI_TYPE_GENRE:
                //MediaStore.Audio.Genres
                ret = convToGenreRawColumnName(columnName);
                break;
            case URI_TYPE_RELEASE_YEAR:
                ret = convToReleaseYearRawColumnName(columnName);
                break;
            case URI_TYPE_PLAYLIST:
                //MediaStore.Audio.Playlists
            case URI_TYPE_PLAYLIST_ID:
                ret = convToPlaylistRawColumnName(columnName);
                break;
            case URI_TYPE_PLAYLIST_MEMBERS:
                ret = convToPlaylistMemberRawColumnName(columnName);
                break;
            case URI_TYPE_VIDEO_TRACK:
            case URI_TYPE_VIDEO_TRACK_INFO:
                ret = convToVideoMediaRawColumnName(columnName);
                break;
            case URI_TYPE_EXTRA_ALBUM_YOMI:
                ret = convToExtraAlbumYomiColumnName(columnName);
                break;
            case URI_TYPE_EXTRA_ARTIST_YOMI:
                ret = convToExtraArtistYomiColumnName(columnName);
                break;
            case URI_TYPE_EXTRA_ARTIST_FACE_INFO_ID:
                ret = convToExtraArtistFaceInfoColumnName(columnName);
                break;
            case URI_TYPE_EXTRA_SMFMF_INFO_ID:
                ret = convToExtraSmfmfInfoColumnName(columnName);
                break;
            default:
                // Unknown URI Type.
                break;
        }

        return ret;
    }

    /**
     * Map columns from MediaColumn DB raw column name.
     *
     * @param columnName column name
     * @return raw column name (media columns)
     */
    public static String convToMediaRawColumnName(String columnName) {
        String ret = null;

        // Names are compared exactly, so case matters. A null or unlisted name returns null. Most
        // names pass through unchanged; the renamed ones are the reason this table exists.
        if ("_id".equals(columnName)) {
            ret = "_id";
        } else if ("mime_type".equals(columnName)) {
            ret = "mime_type";
        } else if ("album_id".equals(columnName)) {
            ret = "album_id";
        } else if ("title".equals(columnName)) {
            ret = "title";
        } else if ("artist".equals(columnName)) {
            ret = "artist";
        } else if ("artist_id".equals(columnName)) {
            ret = "artist_id";
        } else if ("album".equals(columnName)) {
            ret = "album";
        } else if ("year".equals(columnName)) {
            ret = "year";
        } else if ("duration".equals(columnName)) {
            ret = "duration";
        } else if ("_data".equals(columnName)) {
            // "_data" becomes "filepath", which the ContentValues converters below skip as read
            // only.
            ret = "filepath";
        } else if ("track".equals(columnName)) {
            ret = "track";
        } else if ("date_added".equals(columnName)) {
            ret = "date_added";
        } else if ("date_modified".equals(columnName)) {
            ret = "date_modified";
        } else if (TITLE_YOMI.equals(columnName)) {
            ret = "title_sortstr";
        } else if ("album_yomi".equals(columnName)) {
            ret = "album_sortstr";
        } else if ("artist_yomi".equals(columnName)) {
            ret = "artist_sortstr";
        } else if ("version".equals(columnName)) {
            // Reading this column through GenieCursor.getInt yields a value computed from the
            // state columns, not the stored value.
            ret = SMFMF_VERSIONS;
        } else if ("cleanup_flag".equals(columnName)) {
            ret = "cleanup_flag";
        } else if ("public_id".equals(columnName)) {
            ret = "cleanup_publicid";
        } else if ("fingerprint".equals(columnName)) {
            ret = "fingerprint";
        } else if ("pos_x".equals(columnName)) {
            ret = "artist_facex";
        } else if ("pos_y".equals(columnName)) {
            ret = "artist_facey";
        } else if ("height".equals(columnName)) {
            ret = "artist_faceh";
        } else if ("width".equals(columnName)) {
            ret = "artist_facew";
        } else if ("audio_id".equals(columnName)) {
            // Track rows reached through a reference expose the referenced track id as
            // reference_id.
            ret = "reference_id";
        }

        return ret;
    }

    /**
     * Map columns from albumColumns DB raw column name.
     *
     * @param columnName column name
     * @return raw column name (album columns)
     */
    private static String convToAlbumsRawColumnName(String columnName) {
        String ret = null;

        if ("_id".equals(columnName)) {
            ret = "_id";
        } else if ("_id".equals(columnName)) {
            ret = "album_id";
        } else if ("album".equals(columnName)) {
            ret = "album";
        } else if ("artist".equals(columnName)) {
            // The album's artist and cover art come from the album's representative media row.
            ret = "album_rep_media_artist";
        } else if ("numsongs".equals(columnName)) {
            // numsongs and numsongs_by_artist both read number_of_medias, so they give the same
            // count.
            ret = "number_of_medias";
        } else if ("numsongs_by_artist".equals(columnName)) {
            ret = "number_of_medias";
        } else if ("album_art".equals(columnName)) {
            ret = "album_rep_media_coverart";
        } else if (ALBUM_NAME.equals(columnName)) {
            // Altered column coming from album search, now same as ALBUM
            ret = "album";
        } else if (columnName != null && columnName.startsWith(PREFIX_REPLACE + "album")) {
            ret = "album";
        } else if (ARTIST_ALBUM_YOMI.equals(columnName)) {
            ret = "album_sortstr";
        }

        return ret;
    }

    /**
     * Map columns from artistColumns DB raw column name.
     *
     * @param columnName column name
     * @return raw column name (artist columns)
     */
    private static String convToArtistsRawColumnName(String columnName) {
        String ret = null;

        if ("_id".equals(columnName)) {
            ret = "_id";
        } else if ("artist".equals(columnName)) {
            ret = "artist";
        } else if ("_count".equals(columnName)) {
            ret = "_count";
        } else if ("number_of_albums".equals(columnName)) {
            ret = "number_of_albums";
        } else if ("number_of_tracks".equals(columnName)) {
            // number_of_tracks is renamed; the other artist counts keep their names.
            ret = "number_of_medias";
        } else if (ARTIST_NAME.equals(columnName)) {
            // Altered column coming from Artist search, now same as ARTIST
            ret = "artist";
        } else if (columnName != null
                && columnName.startsWith(PREFIX_REPLACE + "artist")) {
            ret = "artist";
        } else if (ARTIST_ALBUM_YOMI.equals(columnName)) {
            ret = "artist_sortstr";
        }

        return ret;
    }

    /**
     * Map columns from genresColumns DB raw column name.
     *
     * @param columnName column name
     * @return raw column name (genre columns)
     */
    private static String convToGenreRawColumnName(String columnName) {
        String ret = null;

        // Genre rows expose "name" as genre and "_id" as genre_id.
        if ("name".equals(columnName)) {
            ret = "genre";
        } else if ("_id".equals(columnName)) {
            ret = "genre_id";
        }

        return ret;
    }

    /**
     * Map columns from albumColumns DB raw column name.
     *
     * @param columnName column name
     * @return raw column name (album columns)
     */
    private static String convToReleaseYearRawColumnName(String columnName) {
        String ret = null;

        // Release year rows map only "_id"; every other name returns null.
        if ("_id".equals(columnName)) {
            ret = "_id";
        }

        return ret;
    }

    /**
     * Map columns from playlistColumns DB raw column name.
     *
     * @param columnName column name
     * @return raw column name (playlist columns)
     */
    private static String convToPlaylistRawColumnName(String columnName) {
        String ret = null;

        if ("_id".equals(columnName)) {
            ret = "_id";
        } else if ("name".equals(columnName)) {
            // A playlist's "name" is stored as title.
            ret = "title";
        }

        return ret;
    }

    /**
     * Map columns from playlistMemberColumns DB raw column name.
     *
     * @param columnName column name
     * @return raw column name (playlistMember columns)
     */
    private static String convToPlaylistMemberRawColumnName(String columnName) {
        String ret = null;

        if ("audio_id".equals(columnName)) {
            ret = "reference_id";
        } else if ("_id".equals(columnName)) {
            ret = "_id";
        } else if ("_data".equals(columnName)) {
            ret = "filepath";
        } else if ("title".equals(columnName)) {
            ret = "title";
        } else if ("artist_id".equals(columnName)) {
            ret = "artist_id";
        } else if ("artist".equals(columnName)) {
            ret = "artist";
        } else if ("album_id".equals(columnName)) {
            ret = "album_id";
        } else if ("album".equals(columnName)) {
            ret = "album";
        } else if ("duration".equals(columnName)) {
            ret = "duration";
        } else if ("play_order".equals(columnName)) {
            // play_order is stored as child_index. It is the only member column that
            // convToRawContentValuesPlaylistMember writes.
            ret = "child_index";
        }

        return ret;
    }

    /**
     * Map columns from videoMediaColumns DB raw column name.
     *
     * @param columnName column name
     * @return raw column name (video media columns)
     */
    private static String convToVideoMediaRawColumnName(String columnName) {
        String ret = null;

        if ("_id".equals(columnName)) {
            ret = "_id";
        } else if ("_data".equals(columnName)) {
            ret = "filepath";
        } else if ("_size".equals(columnName)) {
            ret = "size";
        } else if ("title".equals(columnName)) {
            ret = "title";
        } else if ("_display_name".equals(columnName)) {
            // title and _display_name both read the same title column.
            ret = "title";
        } else if ("date_modified".equals(columnName)) {
            ret = "date_modified";
        } else if ("mime_type".equals(columnName)) {
            ret = "mime_type";
        } else if ("bookmark".equals(columnName)) {
            // bookmark is read from the broadcasting_station column.
            ret = "broadcasting_station";
        } else if ("duration".equals(columnName)) {
            ret = "duration";
        } else if ("audio_id".equals(columnName)) {
            ret = "reference_id";
        }

        return ret;
    }

    /**
     * Map columns from albumYomiColumns DB raw column name.
     *
     * @param columnName column name
     * @return raw column name (album yomi)
     */
    public static String convToExtraAlbumYomiColumnName(String columnName) {
        String ret = null;

        if ("album_yomi".equals(columnName)) {
            ret = "album_sortstr";
        } else if ("album_id".equals(columnName)) {
            // In the extra yomi table, the album id is the row's own _id.
            ret = "_id";
        }

        return ret;
    }

    /**
     * Map columns from artistYomiColumns DB raw column name.
     *
     * @param columnName column name
     * @return raw column name (artist yomi)
     */
    public static String convToExtraArtistYomiColumnName(String columnName) {
        String ret = null;

        if ("artist_yomi".equals(columnName)) {
            ret = "artist_sortstr";
        } else if ("artist_id".equals(columnName)) {
            // In the extra yomi table, the artist id is the row's own _id.
            ret = "_id";
        }

        return ret;
    }

    /**
     * Map columns from artistFaceInfoColumns DB raw column name.
     *
     * @param columnName column name
     * @return raw column name (artist face info)
     */
    public static String convToExtraArtistFaceInfoColumnName(String columnName) {
        String ret = null;

        if ("pos_x".equals(columnName)) {
            ret = "artist_facex";
        } else if ("pos_y".equals(columnName)) {
            ret = "artist_facey";
        } else if ("height".equals(columnName)) {
            ret = "artist_faceh";
        } else if ("width".equals(columnName)) {
            ret = "artist_facew";
        }

        return ret;
    }

    /**
     * Map columns from smfmfinfoColumns DB raw column name.
     *
     * @param columnName column name
     * @return raw column name (smfmfInfo info)
     */
    public static String convToExtraSmfmfInfoColumnName(String columnName) {
        String ret = null;

        if ("version".equals(columnName)) {
            ret = SMFMF_VERSIONS;
        }

        return ret;
    }

    /**
     * Convert the specified {@link ContentValues} into raw
     * {@link ContentValues}.
     *
     * @param values {@link ContentValues}.
     * @return raw {@link ContentValues}.
     */
    public static ContentValues convToRawContentValuesMedia(ContentValues values) {
        // Each key is renamed to its raw column and the value is copied with a type chosen by the
        // raw name. Keys are visited in keySet order, and the input is only read.
        ContentValues rawValues = new ContentValues();
        Set<String> keySet = values.keySet();
        Iterator<String> it = keySet.iterator();
        while (it.hasNext()) {
            String columnName = it.next();
            String rawColumnName = convToMediaRawColumnName(columnName);
            // A key with no raw name, such as play_count, keeps its own name.
            if (rawColumnName == null) {
                rawColumnName = columnName;
            }
            // -- filepath is read only --.
            if (rawColumnName.equals("filepath")) {
                continue;
            }
            // year, track and cleanup_flag are stored as integers, the id columns as longs, and
            // every other column as strings.
            if (rawColumnName.equals("year")
                    || rawColumnName.equals("track")
                    || rawColumnName.equals("cleanup_flag")) {
                int val = values.getAsInteger(rawColumnName);
                rawValues.put(rawColumnName, val);
            } else if (rawColumnName.equals("artist_id")
                    || rawColumnName.equals("album_id")
                    || rawColumnName.equals("play_count")) {
                long val = values.getAsLong(rawColumnName);
                rawValues.put(rawColumnName, val);
            } else {
                String val = values.getAsString(columnName);
                rawValues.put(rawColumnName, val);
            }

        }
        return rawValues;
    }

    /**
     * Convert the specified {@link ContentValues} into raw
     * {@link ContentValues}.
     *
     * @param values {@link ContentValues}.
     * @return raw {@link ContentValues}.
     */
    public static ContentValues convToRawContentValuesPlaylist(ContentValues values) {
        ContentValues rawValues = new ContentValues();
        Set<String> keySet = values.keySet();
        Iterator<String> it = keySet.iterator();
        while (it.hasNext()) {
            String columnName = it.next();
            String rawColumnName = convToPlaylistRawColumnName(columnName);

            // Only _id (as an int) and title (as a string) are kept. Any other key, including
            // names with no playlist mapping, is dropped.
            if ("_id".equals(rawColumnName)) {
                int val = values.getAsInteger(rawColumnName);
                rawValues.put(rawColumnName, val);
            } else if ("title".equals(rawColumnName)) {
                String val = values.getAsString(columnName);
                rawValues.put(rawColumnName, val);
            }
        }
        return rawValues;
    }

    /**
     * Convert the specified {@link ContentValues} into raw
     * {@link ContentValues}.
     *
     * @param values {@link ContentValues}.
     * @return raw {@link ContentValues}.
     */
    public static ContentValues convToRawContentValuesPlaylistMember(ContentValues values) {
        ContentValues rawValues = new ContentValues();
        Set<String> keySet = values.keySet();
        Iterator<String> it = keySet.iterator();
        while (it.hasNext()) {
            String columnName = it.next();
            String rawColumnName = convToPlaylistMemberRawColumnName(columnName);
            // Only play_order (as child_index, stored as a long) is copied. _data and every other
            // member column are dropped.
            if ("filepath".equals(rawColumnName)) {
                // -- filepath is read only --
            } else if ("child_index".equals(rawColumnName)) {
                long val = values.getAsLong(columnName);
                rawValues.put(rawColumnName, val);
            }
        }
        return rawValues;
    }

}
