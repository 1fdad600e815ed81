/*
 * Gives the fixed answers for the Android MediaStore: a root filter of the values 0 to 8, and no
 * synchronized lyrics.
 */
package com.sonyericsson.mediaproxy.content.mediastore;

import com.sonyericsson.mediaproxy.content.Capability;

import java.util.Arrays;

/**
 * Implementation of {@link Capability} describing what the Android MediaStore supports.
 */
public class MediaStoreCapability implements Capability {

    /** Filter for which MediaTypes that are valid on the Root level */
    private static final int[] ROOT_FILTER = new int[] {
            0, 1, 2, 3, 4, 5, 6, 7, 8,
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getRootFilter() {
        // Returns a fresh copy, so a caller that edits the array cannot change ROOT_FILTER, which
        // all instances share.
        return Arrays.copyOf(ROOT_FILTER, ROOT_FILTER.length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSyncLyricsSupported() {
        // MediaStore has no lyrics.
        return false;
    }

}
