/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

/**
 * Makes the conditions of queries, updates, inserts and deletes.
 */
public class SmartConditionFactory {

    static final String OBJECTS = "objects";
    static final String AUDIO = "kind = 'audio'";
    private static final String[] MEDIA_COLUMNS = {"smfmf_versions", "NULL"};
    private static final String MEMBERS = "(SELECT m._id AS _id, m.parent_id AS parent_id,"
            + " m.reference_id AS reference_id, m.child_index AS child_index, r.title AS title,"
            + " r.artist AS artist, r.artist_id AS artist_id, r.album AS album,"
            + " r.album_id AS album_id, r.duration AS duration, r.filepath AS filepath,"
            + " r.mime_type AS mime_type, r.play_count AS play_count"
            + " FROM objects m JOIN objects r ON r._id = m.reference_id WHERE m.kind = 'member')";
    private static final String[] ALBUM_COLUMNS = {
        "_id", "album_id", "album", "MAX(album)", "artist", "MAX(artist)",
        "album_rep_media_artist", "MAX(artist)", "album_rep_media_coverart", "MAX(coverart)",
        "number_of_medias", "COUNT(*)", "album_sortstr", "MAX(album_sortstr)",
    };
    private static final String[] ARTIST_COLUMNS = {
        "_id", "artist_id", "artist", "MAX(artist)", "number_of_albums", "COUNT(DISTINCT album_id)",
        "number_of_medias", "COUNT(*)", "_count", "COUNT(*)",
        "artist_sortstr", "MAX(artist_sortstr)", "artist_image", "MAX(artist_image)",
    };
    private static final String GENRES = "(SELECT g._id AS genre_id, g.name AS genre,"
            + " o._id AS _id FROM genres g JOIN objects o ON o.genre = g.name AND o.kind = 'audio')";
    private static final Object[] NONE = {};

    SmartConditionFactory() {
    }

    private static QueryCondition media(String where, Object arg, String path) {
        return new QueryCondition(OBJECTS, where, arg == null ? NONE : new Object[] {arg}, null,
                MEDIA_COLUMNS, "title_sortstr, title, _id", path);
    }

    private static QueryCondition albums(String where, Object arg, String order, String path) {
        return new QueryCondition(OBJECTS, AUDIO + " AND album_id IS NOT NULL" + where,
                arg == null ? NONE : new Object[] {arg}, "album_id", ALBUM_COLUMNS, order, path);
    }

    private static QueryCondition artists(String where, Object arg, String path) {
        return new QueryCondition(OBJECTS, AUDIO + " AND artist_id IS NOT NULL" + where,
                arg == null ? NONE : new Object[] {arg}, "artist_id", ARTIST_COLUMNS,
                "MAX(artist_sortstr), MAX(artist)", path);
    }

    /** @return the media object of an id */
    public static QueryCondition createQueryConditionMedia(Constant.Volume v, long id) {
        return media("_id = ?", id, "media/" + id);
    }

    /** @return the media object of a file */
    public static QueryCondition createQueryConditionMedia(Constant.Volume v, String path) {
        return media("filepath = ?", path, "media");
    }

    /** @return the album of an id */
    public static QueryCondition createQueryConditionAlbum(Constant.Volume v, long id) {
        return albums(" AND album_id = ?", id, null, "audio/albums/" + id);
    }

    /** @return the artist of an id */
    public static QueryCondition createQueryConditionArtist(Constant.Volume v, long id) {
        return artists(" AND artist_id = ?", id, "audio/artists/" + id);
    }

    /** @return all audio media */
    public static QueryCondition createQueryConditionAudioMediaList(Constant.Volume v) {
        return media(AUDIO, null, "audio/media");
    }

    /** @return all albums */
    public static QueryCondition createQueryConditionAudioAlbumList(Constant.Volume v) {
        return albums("", null, "MAX(album_sortstr), MAX(album)", "audio/albums");
    }

    /** @return all artists */
    public static QueryCondition createQueryConditionAudioArtistList(Constant.Volume v) {
        return artists("", null, "audio/artists");
    }

    /** @return all playlists */
    public static QueryCondition createQueryConditionAudioPlaylistList(Constant.Volume v) {
        return new QueryCondition(OBJECTS, "kind = 'playlist'", NONE, null, new String[0],
                "title", "audio/playlists");
    }

    /** @return all genres */
    public static QueryCondition createQueryConditionAudioGenreList(Constant.Volume v) {
        return new QueryCondition(GENRES, null, NONE, "genre_id",
                new String[] {"genre", "MAX(genre)", "number_of_medias", "COUNT(*)"},
                "MAX(genre)", "audio/genres");
    }

    /** @return all release years */
    public static QueryCondition createQueryConditionAudioYearList(Constant.Volume v) {
        return new QueryCondition(OBJECTS, AUDIO + " AND year IS NOT NULL", NONE, "year",
                new String[] {"_id", "year", "number_of_medias", "COUNT(*)"}, "year",
                "audio/years");
    }

    /** @return all video media */
    public static QueryCondition createQueryConditionVideoMediaList(Constant.Volume v) {
        return media("kind = 'video'", null, "video/media");
    }

    /** @return the media of an album */
    public static QueryCondition createQueryConditionAudioAlbumMediaList(Constant.Volume v,
            long albumId) {
        return media(AUDIO + " AND album_id = ?", albumId, "audio/albums/" + albumId + "/media");
    }

    /** @return the media of an artist */
    public static QueryCondition createQueryConditionAudioArtistMediaList(Constant.Volume v,
            long artistId) {
        return media(AUDIO + " AND artist_id = ?", artistId,
                "audio/artists/" + artistId + "/media");
    }

    /** @return the albums of an artist */
    public static QueryCondition createQueryConditionAudioArtistAlbumList(Constant.Volume v,
            long artistId) {
        return albums(" AND artist_id = ?", artistId, "MAX(album_sortstr), MAX(album)",
                "audio/artists/" + artistId + "/albums");
    }

    /** @return the members of a playlist, in their order, with their tracks' columns */
    public static QueryCondition createQueryConditionAudioPlaylistMediaList(Constant.Volume v,
            long playlistId) {
        return new QueryCondition(MEMBERS, "parent_id = ?", new Object[] {playlistId}, null,
                MEDIA_COLUMNS, "child_index, _id", "audio/playlists/" + playlistId + "/members");
    }

    /** @return the media of a genre */
    public static QueryCondition createQueryConditionAudioGenreMediaList(Constant.Volume v,
            long genreId) {
        return media(AUDIO + " AND genre = (SELECT name FROM genres WHERE _id = ?)", genreId,
                "audio/genres/" + genreId + "/members");
    }

    /** @return the albums added since a time, newest first */
    public static QueryCondition createQueryConditionAudioRecentAlbumList(Constant.Volume v,
            long since) {
        return albums(" AND date_added >= ?", since, "MAX(date_added) DESC", "audio/recent_albums");
    }

    /** @return the update of an object's columns */
    public static UpdateCondition createUpdateCondition(Constant.Volume v, long id) {
        return UpdateCondition.object(id);
    }

    /** @return the move of a playlist member from one position to another */
    public static UpdateCondition createMoveItemUpdateCondition(Constant.Volume v, long playlistId,
            int from, int to) {
        return UpdateCondition.move(playlistId, from, to);
    }

    /** @return the insert of tracks into a playlist */
    public static InsertCondition createInsertConditionIntoPlaylist(Constant.Volume v,
            long playlistId) {
        return BaseConditionFactory.createInsertConditionIntoPlaylist(v, playlistId);
    }

    /** @return the delete of an object */
    public static DeleteCondition createDeleteCondition(Constant.Volume v, long id) {
        return BaseConditionFactory.createDeleteCondition(v, id);
    }
}
