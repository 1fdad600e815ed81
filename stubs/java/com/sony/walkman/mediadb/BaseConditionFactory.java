/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

/**
 * Makes the conditions of playlist inserts, replacements and deletes.
 */
public class BaseConditionFactory {

    BaseConditionFactory() {
    }

    /** @return the insert of a new playlist, made by the user */
    public static InsertCondition createInsertConditionPlaylist(Constant.Volume v) {
        return new InsertCondition(-1);
    }

    /** @return the insert of tracks into a playlist */
    public static InsertCondition createInsertConditionIntoPlaylist(Constant.Volume v,
            long playlistId) {
        return new InsertCondition(playlistId);
    }

    /** @return the replacement of a playlist's members by the tracks of ids, in their order */
    public static UpdateCondition createReplacePlaylistUpdateCondition(Constant.Volume v,
            long playlistId, long[] ids) {
        return UpdateCondition.replace(playlistId, ids);
    }

    /** @return the delete of an object */
    public static DeleteCondition createDeleteCondition(Constant.Volume v, long id) {
        return new DeleteCondition(id);
    }
}
