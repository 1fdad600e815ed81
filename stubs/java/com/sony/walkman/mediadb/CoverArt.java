/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * An image kept with a medium: its cover art or its artist's image, as the image file's bytes.
 */
public class CoverArt {

    final byte[] mData;

    CoverArt(byte[] data) {
        mData = data;
    }

    /** @return the image file's bytes */
    public InputStream getRawDataInputStream() {
        return new ByteArrayInputStream(mData);
    }
}
