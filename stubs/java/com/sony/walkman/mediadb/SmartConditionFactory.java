/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: only the members that GenieContentResolverWrapper and
 * GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

public class SmartConditionFactory {
    public static QueryCondition createQueryConditionMedia(Constant.Volume v, long id) { return null; }
    public static QueryCondition createQueryConditionMedia(Constant.Volume v, String path) { return null; }
    public static QueryCondition createQueryConditionAlbum(Constant.Volume v, long id) { return null; }
    public static QueryCondition createQueryConditionArtist(Constant.Volume v, long id) { return null; }
    public static QueryCondition createQueryConditionAudioMediaList(Constant.Volume v) { return null; }
    public static QueryCondition createQueryConditionAudioAlbumList(Constant.Volume v) { return null; }
    public static QueryCondition createQueryConditionAudioArtistList(Constant.Volume v) { return null; }
    public static QueryCondition createQueryConditionAudioPlaylistList(Constant.Volume v) { return null; }
    public static QueryCondition createQueryConditionAudioGenreList(Constant.Volume v) { return null; }
    public static QueryCondition createQueryConditionAudioYearList(Constant.Volume v) { return null; }
    public static QueryCondition createQueryConditionVideoMediaList(Constant.Volume v) { return null; }
    public static QueryCondition createQueryConditionAudioAlbumMediaList(Constant.Volume v, long albumId) { return null; }
    public static QueryCondition createQueryConditionAudioArtistMediaList(Constant.Volume v, long artistId) { return null; }
    public static QueryCondition createQueryConditionAudioArtistAlbumList(Constant.Volume v, long artistId) { return null; }
    public static QueryCondition createQueryConditionAudioPlaylistMediaList(Constant.Volume v, long playlistId) { return null; }
    public static QueryCondition createQueryConditionAudioGenreMediaList(Constant.Volume v, long genreId) { return null; }
    public static QueryCondition createQueryConditionAudioRecentAlbumList(Constant.Volume v, long since) { return null; }
    public static UpdateCondition createUpdateCondition(Constant.Volume v, long id) { return null; }
    public static UpdateCondition createMoveItemUpdateCondition(Constant.Volume v, long playlistId, int from, int to) { return null; }
    public static InsertCondition createInsertConditionIntoPlaylist(Constant.Volume v, long playlistId) { return null; }
    public static DeleteCondition createDeleteCondition(Constant.Volume v, long id) { return null; }
}
