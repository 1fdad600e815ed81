package com.sonyericsson.mediaproxy.content;

/**
 * Describes what a media database behind a {@link ContentResolverWrapper} supports.
 */
public interface Capability {

    /**
     * Gets the media types that are valid on the root level.
     *
     * @return the media types of the root level
     */
    int[] getRootFilter();

    /**
     * Tells whether synchronized lyrics can be read from the database.
     *
     * @return true if {@link ContentResolverWrapper#getSyncLyrics(int)} can give lyrics
     */
    boolean isSyncLyricsSupported();
}
