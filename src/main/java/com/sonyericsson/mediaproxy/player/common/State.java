package com.sonyericsson.mediaproxy.player.common;

/**
 * The enum State represent HI internal state of Media Proxy player.
 * @hide
 */
public enum State {
    /**
     * Idle state.
     */
    Idle(new Method[] {
            Method.Release,
            Method.Reset,
            Method.SetDisplay,
            Method.SetDataSource,
            Method.SetPlaySpeed,
            Method.SetAudioStreamType,
            Method.SetMute,
            Method.GetCurrentPosition,
            Method.GetVideoWidth,
            Method.GetVideoHeight,
            Method.GetAudioSessionId,
            Method.SetLooping,
            Method.IsLooping,
            Method.IsPlaying,//in Idle state, it returns "false".
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetErrorDetail,
    }),
    /**
     * Initialized state.
     */
    Initialized(new Method[] {
            Method.Release,
            Method.Reset,
            Method.Prepare,
            Method.PrepareAsync,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.SetAudioStreamType,
            Method.SetMute,
            Method.GetCurrentPosition,
            Method.GetVideoWidth,
            Method.GetVideoHeight,
            Method.GetAudioSessionId,
            Method.SetLooping,
            Method.IsLooping,
            Method.IsPlaying,//in Initialized state, it returns "false".
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetErrorDetail,
    }),
    /**
     * Preparing state. Entered when calling prepare or prepareAsync.
     */
    Preparing(new Method[] {
            Method.Release,
            Method.Reset,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.GetAudioSessionId,
            Method.SetSubtitleSurfaceHolder,
            Method.IsLooping,
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.GetErrorDetail,
    }),
    /**
     * Prepared state.
     */
    Prepared(new Method[] {
            Method.Start,
            Method.SeekTo,
            Method.Stop,
            Method.Release,
            Method.Reset,
            Method.NextChapter,
            Method.PrevChapter,
            Method.Flash,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.SetAudioStreamType,
            Method.SetMute,
            Method.GetDuration,
            Method.GetCurrentChapter,
            Method.GetNumOfChapter,
            Method.GetCurrentPosition,
            Method.GetVideoWidth,
            Method.GetVideoHeight,
            Method.GetAudioSessionId,
            Method.SetLooping,
            Method.IsLooping,
            Method.IsPlaying,//in prepared state, it returns "false".
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetNumOfStreams,
            Method.GetStreamInfo,
            Method.GetSelectedIndex,
            Method.SelectStream,
            Method.GetErrorDetail,

    }),
    /**
     * Started state.
     */
    Started(new Method[] {
            Method.Start,
            Method.SeekTo,
            Method.Stop,
            Method.Pause,
            Method.Release,
            Method.Reset,
            Method.NextChapter,
            Method.PrevChapter,
            Method.Flash,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.SetAudioStreamType,
            Method.SetMute,
            Method.GetDuration,
            Method.GetCurrentChapter,
            Method.GetNumOfChapter,
            Method.GetCurrentPosition,
            Method.GetVideoWidth,
            Method.GetVideoHeight,
            Method.GetAudioSessionId,
            Method.SetLooping,
            Method.IsLooping,
            Method.IsPlaying,//in started state, it returns "true".
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetNumOfStreams,
            Method.GetStreamInfo,
            Method.GetSelectedIndex,
            Method.SelectStream,
            Method.GetErrorDetail,

    }),
    /**
     * Stopped state. Entered when calling stop.
     */
    Stopped(new Method[] {
            Method.Stop,
            Method.Release,
            Method.Reset,
            Method.Prepare,
            Method.PrepareAsync,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.SetAudioStreamType,
            Method.SetMute,
            Method.GetDuration,
            Method.GetCurrentChapter,
            Method.GetNumOfChapter,
            Method.GetCurrentPosition,
            Method.GetVideoWidth,
            Method.GetVideoHeight,
            Method.GetAudioSessionId,
            Method.SetLooping,
            Method.IsLooping,
            Method.IsPlaying,//in stopped state, it returns "false".
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetNumOfStreams,
            Method.GetStreamInfo,
            Method.GetSelectedIndex,
            Method.SelectStream,
            Method.GetErrorDetail,

    }),
    /**
     * Paused state. Entered when calling pause.
     */
    Paused(new Method[] {
            Method.Start,
            Method.SeekTo,
            Method.Stop,
            Method.Pause,
            Method.Release,
            Method.Reset,
            Method.NextChapter,
            Method.PrevChapter,
            Method.Flash,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.SetAudioStreamType,
            Method.SetMute,
            Method.GetDuration,
            Method.GetCurrentChapter,
            Method.GetNumOfChapter,
            Method.GetCurrentPosition,
            Method.GetVideoWidth,
            Method.GetVideoHeight,
            Method.GetAudioSessionId,
            Method.SetLooping,
            Method.IsLooping,
            Method.IsPlaying,//in paused state, it returns "false".
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetNumOfStreams,
            Method.GetStreamInfo,
            Method.GetSelectedIndex,
            Method.SelectStream,
            Method.GetErrorDetail,

    }),
    /**
     * PlaybackCompleted state.
     */
    PlaybackCompleted(new Method[] {
            Method.Start,
            Method.SeekTo,
            Method.Stop,
            Method.Pause,
            Method.Release,
            Method.Reset,
            Method.NextChapter,
            Method.PrevChapter,
            Method.Flash,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.SetAudioStreamType,
            Method.SetMute,
            Method.GetDuration,
            Method.GetCurrentChapter,
            Method.GetNumOfChapter,
            Method.GetCurrentPosition,
            Method.GetVideoWidth,
            Method.GetVideoHeight,
            Method.GetAudioSessionId,
            Method.SetLooping,
            Method.IsLooping,
            Method.IsPlaying,//in PlaybackCompleted state, it returns "false".
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetNumOfStreams,
            Method.GetStreamInfo,
            Method.GetSelectedIndex,
            Method.SelectStream,
            Method.GetErrorDetail,

    }),
    /**
     * Error state.
     */
    Error(new Method[] {
            Method.Release,
            Method.Reset,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.GetAudioSessionId,
            Method.IsLooping,
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.SetSubtitleSurfaceHolder,
            Method.GetErrorDetail,
    }),
    /**
     * End state.
     */
    End(new Method[] {
            Method.Release,
            Method.SetDisplay,
            Method.SetPlaySpeed,
            Method.GetAudioSessionId,
            Method.SetSubtitleSurfaceHolder,
            Method.IsLooping,
            Method.SetScreenOnWhilePlaying,
            Method.GetMetadata,
            Method.GetErrorDetail,
    });

    /**
     * The methods accepted in this state. Order has no meaning. Across the lists: SetDataSource is
     * accepted only in Idle. Prepare and PrepareAsync are accepted in Initialized
     * and Stopped. Start and SeekTo are accepted in Prepared, Started, Paused and
     * PlaybackCompleted but not in Stopped. Pause is accepted in Started, Paused and
     * PlaybackCompleted but not in Prepared. Stop is also accepted in Stopped, so a repeated stop
     * passes the check.
     */
    private Method[] mValidMethods;

    /**
     * Each array is built inline in its constant and kept as given, so no code outside this enum
     * holds a reference to it.
     */
    State(Method[] methods) {
        // Further rules from the lists: Preparing and Error offer only Release and Reset among the
        // methods that change playback state, and End accepts Release but not Reset. Duration and
        // the stream queries are accepted from Prepared through PlaybackCompleted, Stopped
        // included. NextChapter, PrevChapter and Flash are accepted in the same states except
        // Stopped, while GetCurrentChapter and GetNumOfChapter are accepted in Stopped too.
        // SetDisplay, SetPlaySpeed, GetAudioSessionId, IsLooping, SetScreenOnWhilePlaying,
        // GetMetadata, SetSubtitleSurfaceHolder and GetErrorDetail are accepted in every state.
        mValidMethods = methods;
    }

    /**
     * Return true if the API is valid at the current state
     * @param method Method to check
     * @return true if method is valid at the current state
     */
    public boolean isValid(Method method) {
        // Linear scan over a short array. A null method matches no entry and yields false, the
        // same as any method left out of this state's list.
        boolean bFound = false;
        for (Method m : mValidMethods) {
            if (m.equals(method)) {
                bFound = true;
                break;
            }
        }
        return bFound;
    }

}
