/*
 * Shared constants and enums for the visualizer: cover-art sizing, intent action and extra names
 * for track events, track-id sentinels, playback error codes, the raw unknown-artist value, and
 * enums for core lifecycle, play state, theme and TTA version.
 */
package com.sonyericsson.musicvisualizer;

public class MusicVisualizerDefinition {

    // ==================================================
    // Constant
    // ==================================================
    static final int COVERART_SIZE = 128;
    /**
     * Bytes per RGBA pixel; for example, a 128 by 128 RGBA image takes 128 * 128 * 4 = 65536
     * bytes.
     */
    static final int RGBA_AS_BYTE = 4;

    public static final int ALBUM_ART_TYPE = 0;

    public static final int INVALID_QUEUE_POSITION = -1;
    public static final String TRACK_PREPARED_INTENT = "com.sonyericsson.music.TRACK_PREPARED";
    public static final String TRACK_PLAYERROR_INTENT = "com.sonyericsson.music.PLAYBACK_ERROR";
    public static final String TRACK_PAUSED_INTENT = "com.sonyericsson.music.playbackcontrol.ACTION_PAUSED";
    public static final String TRACK_STARTED_INTENT = "com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED";
    public static final String TRACK_SKIPPED_INTENT = "com.sonyericsson.music.playbackcontrol.ACTION_SKIPPED";
    public static final String EXTRA_TRACK_ID = "TRACK_ID";
    public static final String EXTRA_ERROR_CODE = "ERROR_CODE";

    public static final int DEFAULT_TRACK_ID = -2;
    /**
     * The default and illegal ids are distinct negative values, so the two cases can be told
     * apart.
     */
    public static final int ILLEGAL_TRACK_ID = -1;
    public static final String ACTION_INFINITE = "ACTION_INFINITE";

    public static final String ALBUM_ART_URI = "content://media/external/audio/albumart/";
    public static final String EXTRA_PLAYBACK_POSITION_CHANGED = "com.sonyericsson.music.playercallbacks.EXTRA_PLAYBACK_POSITION_CHANGED";

    // PlaybackService error codes
    public static final int PLAYBACK_SERVICE_ERROR_MEDIA_UNKNOWN = 10;
    /**
     * Error codes step by tens from 10 to 50.
     */
    public static final int PLAYBACK_SERVICE_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 20;
    public static final int PLAYBACK_SERVICE_MEDIA_ERROR_SERVER_DIED = 30;
    public static final int PLAYBACK_SERVICE_ERROR_SECURITY = 40;
    public static final int PLAYBACK_SERVICE_ERROR_GENERIC_FAILURE = 50;

    /**
     * Raw artist value that syncMusicInformation replaces with a localized label.
     */
    public static final String DEFAULT_UNKNOWN_ARTIST = "<unknown>";

    // ==================================================
    // Enum
    // ==================================================
    public enum UXVisualizerCoreState {
        /**
         * Listed in lifecycle order from before initialization to destroyed.
         */
        BeforeInitialize, Constructed, SurfaceCreating, SurfaceCreated, Running, Destroying, Destroyed
    };

    public enum UXPlayState {
        Play, Pause, Seek, HeadPlay, HeadPause
    };

    public enum UXTheme {
        /**
         * Random sits beside the named themes as a choice of its own.
         */
        Gate, Balloon, Glow, Animal, Albums, Graffiti, Sumi, Random
    };

    public enum UXTTAState {
        /**
         * Version0 is the default that createAlternativeMusicData uses.
         */
        VersionMinus1, Version0, Version1, Version2
    };

}
