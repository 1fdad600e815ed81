package com.sonyericsson.mediaproxy.content.lyrics;

import java.util.List;

/**
 * The lyric of a track, read from the media database.
 */
public interface Lyric {

    /**
     * Reads the lyric data. Must be called before the other methods.
     */
    void setup();

    /**
     * Gets the status: 0 not set up, 1 accessible, 2 no license, 3 unsupported data.
     *
     * @return the status value
     */
    int getStatus();

    /**
     * Gets the lyric lines.
     *
     * @return the list of lyric lines
     */
    List<String> getLines();

    /**
     * Gets the play position time of a line.
     *
     * @param index the index of the lyric line
     * @return the time in ms
     */
    int getTime(int index);

    /**
     * Gets the index of the line for a play position.
     *
     * @param time the play position time in ms
     * @return the line index, or -1 if there is none
     */
    int getIndex(int time);

    /**
     * Tells whether the lyric has time data for each line.
     *
     * @return true if synchronous
     */
    boolean isSynchronous();
}
