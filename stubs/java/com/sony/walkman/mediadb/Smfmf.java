/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: only the members that GenieContentResolverWrapper and
 * GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import java.io.InputStream;

public class Smfmf {
    public InputStream getInputStream() { return null; }
    public Smfmf merge(Smfmf old) { return null; }
}
