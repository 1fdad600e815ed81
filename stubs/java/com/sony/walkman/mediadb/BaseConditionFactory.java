/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: only the members that GenieContentResolverWrapper and
 * GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

public class BaseConditionFactory {
    public static InsertCondition createInsertConditionPlaylist(Constant.Volume v) { return null; }
    public static InsertCondition createInsertConditionIntoPlaylist(Constant.Volume v, long playlistId) { return null; }
    public static UpdateCondition createReplacePlaylistUpdateCondition(Constant.Volume v, long playlistId, long[] ids) { return null; }
    public static DeleteCondition createDeleteCondition(Constant.Volume v, long id) { return null; }
}
