/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

/**
 * Constants of the media database.
 */
public class Constant {
    /** The volumes of the database. */
    public enum Volume {
        DEFAULT
    }
}
