/*
 * Miniplayer visibility flags and the file suffix for lyric files.
 */
package com.sonyericsson.musicvisualizer;

public class MusicVisualizerInfo {

    public static final boolean MINIPLAYER_SHOWN = true;

    public static final boolean MINIPLAYER_HIDE = false;
    public static final String LRC_SUFFIX = ".lrc";
}
