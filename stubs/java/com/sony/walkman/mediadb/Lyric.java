/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

/**
 * The lyric types' failures.
 */
public interface Lyric {
    /** The lyric may not be read. */
    class InvalidLicenseException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    /** The lyric data is not understood. */
    class InvalidDataException extends Exception {
        private static final long serialVersionUID = 1L;
    }
}
