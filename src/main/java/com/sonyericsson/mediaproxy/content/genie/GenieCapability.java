package com.sonyericsson.mediaproxy.content.genie;

import com.sonyericsson.mediaproxy.content.Capability;

import java.util.Arrays;

/**
 * Implementation of {@link Capability} describing what the genie database
 * supports.
 */
public class GenieCapability implements Capability {

    /** Filter for which MediaTypes that are valid on the Root level */
    private static final int[] ROOT_FILTER = new int[] {
            0, 1, 2, 3, 4, 5, 6, 7, 8,
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public int[] getRootFilter() {
        // A fresh copy is returned on each call, so a caller that edits the result cannot change
        // ROOT_FILTER for everyone else.
        return Arrays.copyOf(ROOT_FILTER, ROOT_FILTER.length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSyncLyricsSupported() {
        return true;
    }

}
