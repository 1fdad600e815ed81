/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: only the members that GenieContentResolverWrapper and
 * GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

public class DeleteCondition {
    public enum DeleteOption { DBENTRY_ONLY, DBENTRY_AND_MEDIAFILE }
    public void setDeleteOption(DeleteOption option) { }
}
