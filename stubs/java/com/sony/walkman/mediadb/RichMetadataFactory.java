/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: only the members that GenieContentResolverWrapper and
 * GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

public class RichMetadataFactory {
    public static CoverArt createCoverArt(byte[] data) { return null; }
    public static CoverArt createCoverArt(String path) { return null; }
    public static Smfmf createSmfmf(byte[] data) { return null; }
}
