package com.sonyericsson.mediaproxy.player.common;

/**
 * The Method enumeration lists the Player's Method functions.
 *
 * @hide
 */
public enum Method {
    /** Start or resume playback. */
    Start,

    /**
     * Seek to the desired position.
     */
    SeekTo,

    /**
     * Stop
     * internal command, just need to check if the Player supports this method
     */
    Stop,

    /**
     * Pause
     * internal command, just need to check if the Player supports this method
     */
    Pause,

    /** Release
     * internal command, just need to check if the Player supports this method */
    Release,

    /**
     * Reset
     * internal command, just need to check if the Player supports this method
     */
    Reset,

    /**
     * Prepare : start prepare. This is normally blocking implementation
     */
    Prepare,

    /**
     * PrepareAsync: Non-blocking version of prepare.
     */
    PrepareAsync,

    /**
     * SetDisplay
     * Just need to know if Player support to set the display.
     */
    SetDisplay,

    /**
     * Set the data source.
     */
    SetDataSource,

    /**
     * SetDataSourceDtcpIp
     */
    SetDataSourceDtcpIp,

    /** SetDataSourceProgressDL */
    SetDataSourceProgressiveDL,

    /** Set media playback speed */
    SetPlaySpeed,

    /** Set audio playback stream type */
    SetAudioStreamType,

    /** Set mute */
    SetMute,

    /** get duration
     * internal command, just need to check if the Player supports this method
     */
    GetDuration,

    /** get CurrentPosition
     * internal command, just need to check if the Player supports this method */
    GetCurrentPosition,

    /** Get video widht
     * internal command, just need to check if the Player supports this method
     */
    GetVideoWidth,

    /** Get video height
     * internal command, just need to check if the Player supports this method
     */
    GetVideoHeight,

    /** Get audio session ID
     * internal command, just need to check if the Player supports this method */
    GetAudioSessionId,

    /** Set looping mode for the media playback.
     * internal command, just need to check if the Player supports this method */
    SetLooping,

    /** Check if looping playback is enabled.
     * internal command, just need to check if the Player supports this method */
    IsLooping,

    /** Check if the media is PLAYING or not.
     * internal command, just need to check if the Player supports this method */
    IsPlaying,

    /** Check if user would like to keep the screen On while playing
     * internal command, just need to check if the Player supports this method */
    SetScreenOnWhilePlaying,

    /** Media MetaData API */
    GetMetadata,

    /** Seek to next chapter method information. */
    NextChapter,

    /** Seek to prev chapter method information. */
    PrevChapter,

    /** Get the current chapter mode. */
    GetCurrentChapter,

    /** Get number of chapter mode. */
    GetNumOfChapter,

    /** Seek of flash entry. */
    Flash,

    /** Retrieve the recent error information */
    GetErrorDetail,

    /**
     * Retrieves information on number of stream(s).
     */
    GetNumOfStreams,

    /** Retrieves information on the named stream */
    GetStreamInfo,

    /** Retrieves information on what sub stream is on */
    GetSelectedIndex,

    /** Selects or disables a sub stream */
    SelectStream,

    /** Set subtitles */
    SetSubtitleSurfaceHolder,

}
