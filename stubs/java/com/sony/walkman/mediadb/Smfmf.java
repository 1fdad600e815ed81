/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The SMF/MF (12-tone analysis) data of a medium, in version 1 and version 2.
 */
public class Smfmf {

    final byte[] mVersion1;
    final byte[] mVersion2;

    Smfmf(byte[] version1, byte[] version2) {
        mVersion1 = version1;
        mVersion2 = version2;
    }

    /** @return the data of the highest version held */
    public InputStream getInputStream() {
        return new ByteArrayInputStream(mVersion2 != null ? mVersion2 : mVersion1);
    }

    /** @return this data, with the versions it lacks taken from the old data */
    public Smfmf merge(Smfmf old) {
        return new Smfmf(mVersion1 != null ? mVersion1 : old.mVersion1,
                mVersion2 != null ? mVersion2 : old.mVersion2);
    }
}
