/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: only the members that GenieContentResolverWrapper and
 * GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import java.util.Iterator;

public class SyncLyric {
    public static class SyncLyricLine {
        public String getValue() { return null; }
        public long getTime() { return 0; }
    }
    public Iterator<SyncLyricLine> getSyncLyricLineIterator()
            throws Lyric.InvalidLicenseException, Lyric.InvalidDataException { return null; }
}
