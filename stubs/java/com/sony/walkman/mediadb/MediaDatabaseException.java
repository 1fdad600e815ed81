/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

/**
 * A failure of the media database.
 */
public class MediaDatabaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public MediaDatabaseException(String message) {
        super(message);
    }

    /** @return what went wrong */
    public String getError() {
        return getMessage();
    }
}
