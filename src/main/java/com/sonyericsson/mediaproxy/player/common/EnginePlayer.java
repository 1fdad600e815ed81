/*
 * Base IPlayer that forwards each call to an Engine after checking it against the current State,
 * and reports results through a PlayerNotifier. The state field is written only through setState
 * and read by check, both under this object's lock. Calls move it through Idle, Initialized,
 * Preparing, Prepared, Started, Paused, Stopped and End. The engine's own events arrive on the
 * public on* methods, which set the state first and notify listeners second, so a listener that
 * calls back sees the new state. Subclasses provide the engine, can narrow isMethodSupported, and
 * can supply MIME types.
 */
package com.sonyericsson.mediaproxy.player.common;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.ErrorDetail;
import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.StreamInfo;

import java.io.IOException;

/**
 * The part of the Walkman and DLNA players that they share: an {@link IPlayer} over a playing
 * engine of another app, kept to the calls each {@link State} allows, with its events sent
 * through a {@link PlayerNotifier}. The engine's events arrive through the public on* methods.
 * @hide
 */
public abstract class EnginePlayer implements IPlayer {

    /**
     * The calls a player makes on its engine.
     */
    protected interface Engine {
        void setSource(String source, String mimeType);

        void setProgressiveSource(String file, String mimeType, long totalSize);

        void setDtcpSource(String url, String host, int port, int duration, int position);

        void prepare() throws IOException;

        int getDuration();

        int[] getVideoSize();

        String[] getStreams(String type);

        void selectStream(String type, int index);

        int getSelectedStream(String type);

        int[] getChapters();

        void play();

        void pause();

        void stop();

        void seekTo(int msec);

        int getPosition();

        void setSpeed(float speed);

        void setVolume(float volume);

        void setLooping(boolean looping);

        void release();
    }

    /**
     * Counter shared by all EnginePlayers. It is incremented only under the class lock, so the
     * first player gets 1, the second 2, and so on.
     */
    private static int sAudioSessionId;

    private final Engine mEngine;
    private final PlayerNotifier mNotifier;
    private final int mAudioSessionId;
    /**
     * Starts Idle, so setDataSource is the only meaningful first call.
     */
    private State mState = State.Idle;
    /**
     * Null until onError runs, and set back to null by reset.
     */
    private ErrorDetail mErrorDetail;
    /**
     * Kept here because the Engine offers no way to read looping back.
     */
    private boolean mLooping;

    /**
     * @param engine the engine to play through.
     */
    protected EnginePlayer(Engine engine) {
        mEngine = engine;
        mNotifier = new PlayerNotifier(this);
        // The class lock stops two players built on different threads from reading the same
        // counter value and getting the same session id.
        synchronized (EnginePlayer.class) {
            mAudioSessionId = ++sAudioSessionId;
        }
    }

    /**
     * Gets the MIME type of a source, for the engine.
     * @param source the file path or URL.
     * @return the MIME type, or null when it is not known.
     */
    protected String getMimeType(String source) {
        // The default gives the engine no MIME type; WalkmanPlayer overrides it.
        return null;
    }

    /** Throws IllegalStateException unless the state allows the method. */
    private synchronized void check(Method method) {
        if (!mState.isValid(method)) {
            throw new IllegalStateException(method + " is not allowed in state " + mState);
        }
    }

    private synchronized void setState(State state) {
        mState = state;
    }

    /** Checks an optional method, then the state. */
    private void checkSupported(Method method) {
        // Support is checked before the state, so an unsupported source type throws
        // UnsupportedOperationException in any state.
        if (!isMethodSupported(method)) {
            throw new UnsupportedOperationException(method + " is not supported");
        }
        check(Method.SetDataSource);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        // The null check comes before the state check, so a null uri gives
        // IllegalArgumentException even in a state that would reject the call.
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        check(Method.SetDataSource);
        mEngine.setSource(uri.toString(), getMimeType(uri.toString()));
        // The state advances only after the engine accepted the source; if setSource throws, the
        // player stays in its old state.
        setState(State.Initialized);
    }

    /**
     * The DTCP-IP source is the content at uri on the server host:port, of the duration given,
     * played from the position given.
     */
    @Override
    public void setDataSourceDtcpIp(Context context, Uri uri, String host, int port, int duration,
            DtcpSeekType seekType, int position) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException, UnsupportedOperationException {
        if (uri == null || host == null) {
            throw new IllegalArgumentException("uri and host must not be null");
        }
        checkSupported(Method.SetDataSourceDtcpIp);
        mEngine.setDtcpSource(uri.toString(), host, port, duration, position);
        setState(State.Initialized);
    }

    @Override
    public void setDataSourceProgressiveDL(Context context, Uri uri, long totalSize)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException, UnsupportedOperationException {
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        checkSupported(Method.SetDataSourceProgressiveDL);
        String file = uri.getPath();
        mEngine.setProgressiveSource(file, getMimeType(file), totalSize);
        setState(State.Initialized);
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        check(Method.Prepare);
        // Preparing is set before the engine runs, so calls made while it prepares are checked
        // against Preparing.
        setState(State.Preparing);
        // Synchronous: the prepared and video-size events are sent on the caller's thread before
        // prepare returns.
        prepareEngine();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        check(Method.PrepareAsync);
        setState(State.Preparing);
        // A new thread per call runs the engine's prepare, so the prepared event arrives on that
        // thread, not the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    prepareEngine();
                } catch (IOException e) {
                    // The engine has reported the error through onError.
                }
            }
        }, "EnginePlayer.prepareAsync").start();
    }

    private void prepareEngine() throws IOException {
        mEngine.prepare();
        // Prepared is set before listeners are told, so an OnPreparedListener may call start at
        // once. If engine.prepare throws, the state stays Preparing.
        setState(State.Prepared);
        int[] size = mEngine.getVideoSize();
        // Only a positive width triggers a size event, so a source with width 0, such as audio,
        // reports no video size. The engine must return at least two elements.
        if (size[0] > 0) {
            mNotifier.notifyVideoSizeChanged(size[0], size[1]);
        }
        mNotifier.notifyPrepared();
    }

    @Override
    public void start() {
        check(Method.Start);
        if (mState == State.PlaybackCompleted) {
            // As a MediaPlayer does, playing again after the end starts from the beginning.
            mEngine.stop();
        }
        mEngine.play();
        // Started is set only after the engine's play returns, so isPlaying turns true only then.
        setState(State.Started);
    }

    @Override
    public void pause() throws IllegalStateException {
        check(Method.Pause);
        mEngine.pause();
        setState(State.Paused);
    }

    @Override
    public void stop() throws IllegalStateException {
        check(Method.Stop);
        mEngine.stop();
        setState(State.Stopped);
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        check(Method.SeekTo);
        // The state does not change. Completion of the seek is reported later through
        // onSeekComplete.
        mEngine.seekTo(msec);
    }

    @Override
    public void setPlaySpeed(float speed) throws IllegalStateException {
        check(Method.SetPlaySpeed);
        mEngine.setSpeed(speed);
    }

    @Override
    public int getCurrentPosition() {
        check(Method.GetCurrentPosition);
        // With no source prepared yet, 0 is returned without asking the engine.
        return mState == State.Idle || mState == State.Initialized ? 0 : mEngine.getPosition();
    }

    @Override
    public int getDuration() {
        check(Method.GetDuration);
        return mEngine.getDuration();
    }

    @Override
    public int getVideoWidth() {
        check(Method.GetVideoWidth);
        return mEngine.getVideoSize()[0];
    }

    @Override
    public int getVideoHeight() {
        check(Method.GetVideoHeight);
        return mEngine.getVideoSize()[1];
    }

    @Override
    public void reset() {
        check(Method.Reset);
        mEngine.release();
        mNotifier.removeEvents();
        // Clearing the detail makes getErrorDetail return null again after a reset.
        mErrorDetail = null;
        // Back to Idle, so the player can take a new data source.
        setState(State.Idle);
    }

    @Override
    public void release() {
        check(Method.Release);
        mEngine.release();
        mNotifier.clear();
        // End is final: no other method passes check afterwards.
        setState(State.End);
    }

    /**
     * Moves by span ms from the current position, within the medium.
     */
    @Override
    public void flash(int span) throws IllegalStateException {
        check(Method.Flash);
        // Clamps the target to the medium. Position 5000 with span -8000 seeks to 0; position
        // 200000 with span 30000 and duration 215000 seeks to 215000.
        seekTo(Math.max(0, Math.min(getCurrentPosition() + span, getDuration())));
    }

    @Override
    public void nextChapter() throws IllegalStateException {
        check(Method.NextChapter);
        int[] chapters = mEngine.getChapters();
        int next = getCurrentChapter() + 1;
        // The chapter array holds start positions. With [0, 60000, 120000] and position 130000,
        // current is 2 and next is 3, past the end, so the seek goes to the duration.
        seekTo(next < chapters.length ? chapters[next] : getDuration());
    }

    @Override
    public void prevChapter() throws IllegalStateException {
        check(Method.PrevChapter);
        int current = getCurrentChapter();
        // Goes to the start of the previous chapter, not the current one. With [0, 60000, 120000]
        // and position 70000, current is 1, so it seeks to 0; in chapter 0 it stays at
        // chapters[0].
        seekTo(mEngine.getChapters()[current > 0 ? current - 1 : 0]);
    }

    @Override
    public int getCurrentChapter() throws IllegalStateException {
        check(Method.GetCurrentChapter);
        int[] chapters = mEngine.getChapters();
        int position = mEngine.getPosition();
        int current = 0;
        // Linear scan that relies on ascending starts. A position exactly on a start counts as
        // that chapter, and an empty or one-element array gives 0.
        while (current + 1 < chapters.length && chapters[current + 1] <= position) {
            current++;
        }
        return current;
    }

    @Override
    public int getNumOfChapter() throws IllegalStateException {
        check(Method.GetNumOfChapter);
        return mEngine.getChapters().length;
    }

    private static String streamType(StreamType streamType) {
        if (streamType == null) {
            throw new IllegalArgumentException("stream type must not be null");
        }
        // Every non-Audio type maps to subtitle.
        return streamType == StreamType.Audio ? "audio" : "subtitle";
    }

    @Override
    public int getNumOfStreams(StreamType streamType) {
        check(Method.GetNumOfStreams);
        return mEngine.getStreams(streamType(streamType)).length;
    }

    @Override
    public StreamInfo getStreamInfo(StreamType streamType, int streamIndex) {
        check(Method.GetStreamInfo);
        String[] streams = mEngine.getStreams(streamType(streamType));
        // An out-of-range index here throws IndexOutOfBoundsException, whereas selectStream
        // rejects the same case with IllegalArgumentException.
        if (streamIndex < 0 || streamIndex >= streams.length) {
            throw new IndexOutOfBoundsException("no stream " + streamIndex);
        }
        return new StreamInfo(streams[streamIndex]);
    }

    @Override
    public int getSelectedIndex(StreamType streamType) {
        check(Method.GetSelectedIndex);
        return mEngine.getSelectedStream(streamType(streamType));
    }

    @Override
    public void selectStream(StreamType streamType, int streamIndex) {
        check(Method.SelectStream);
        String type = streamType(streamType);
        if (streamIndex < 0 || streamIndex >= mEngine.getStreams(type).length) {
            throw new IllegalArgumentException("no stream " + streamIndex);
        }
        mEngine.selectStream(type, streamIndex);
    }

    @Override
    public int getAudioSessionId() {
        check(Method.GetAudioSessionId);
        // This is the id counted out in the constructor, not one obtained from the engine.
        return mAudioSessionId;
    }

    @Override
    public void setAudioStreamType(int streamType) {
        check(Method.SetAudioStreamType);
    }

    @Override
    public void setMute(boolean mute) {
        check(Method.SetMute);
        // Unmuting always sets full volume 1, not any earlier level.
        mEngine.setVolume(mute ? 0f : 1f);
    }

    @Override
    public void setLooping(boolean looping) {
        check(Method.SetLooping);
        mLooping = looping;
        mEngine.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        check(Method.IsLooping);
        return mLooping;
    }

    @Override
    public synchronized boolean isPlaying() {
        check(Method.IsPlaying);
        // True only in Started, so Paused, PlaybackCompleted and Error all read false.
        return mState == State.Started;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        check(Method.SetDisplay);
    }

    @Override
    public void setSubtitleSurfaceHolder(SurfaceHolder holder) {
        check(Method.SetSubtitleSurfaceHolder);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        check(Method.SetScreenOnWhilePlaying);
    }

    /**
     * The Android Metadata of the medium: pausing is possible, seeking once it has a length.
     */
    @Override
    public Object getMetadata(boolean update, boolean applyFilter) {
        check(Method.GetMetadata);
        // Seeking is reported as available only when the engine gives a positive duration.
        return new AndroidMetadataBuilder().setPauseAvailability(true)
                .setSeekAvailability(mEngine.getDuration() > 0).build();
    }

    @Override
    public synchronized ErrorDetail getErrorDetail() {
        check(Method.GetErrorDetail);
        return mErrorDetail;
    }

    @Override
    public boolean isMethodSupported(Method method) {
        // Every method is allowed here; subclasses narrow this, and checkSupported relies on it.
        return true;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mNotifier.setOnInfoListener(listener);
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mNotifier.setOnErrorListener(listener);
    }

    @Override
    public void setOnAutoStartedListener(OnAutoStartedListener listener) {
        mNotifier.setOnAutoStartedListener(listener);
    }

    @Override
    public void setOnAutoPausedListener(OnAutoPausedListener listener) {
        mNotifier.setOnAutoPausedListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mNotifier.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mNotifier.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mNotifier.setOnCompletionListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mNotifier.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mNotifier.setOnVideoSizeChangedListener(listener);
    }

    /** The engine reached the end of the medium. */
    public void onCompletion() {
        // The state is set before notifying, so a completion listener that calls start sees
        // PlaybackCompleted and playback restarts from the beginning.
        setState(State.PlaybackCompleted);
        mNotifier.notifyCompletion();
    }

    /** The engine failed. */
    public void onError(int what, int extra) {
        synchronized (this) {
            // Written under the same lock that getErrorDetail holds, so a reader never sees a
            // half-set detail.
            mErrorDetail = new ErrorDetail(what, extra);
        }
        // Error is set before the listener runs, so calls the listener makes are checked against
        // Error.
        setState(State.Error);
        mNotifier.notifyError(what, extra);
    }

    /** This much of a progressive download is there. */
    public void onBufferingUpdate(int percent) {
        mNotifier.notifyBufferingUpdate(percent);
    }

    /** The engine's device started or paused by itself. */
    public void onPlayingChanged(boolean playing) {
        // The engine's device can change playing by itself, so this follows it without any check;
        // true maps to Started and false to Paused.
        setState(playing ? State.Started : State.Paused);
        if (playing) {
            mNotifier.notifyStarted();
        } else {
            mNotifier.notifyPaused();
        }
    }

    /** The engine finished a seek. */
    public void onSeekComplete() {
        mNotifier.notifySeekComplete();
    }
}
