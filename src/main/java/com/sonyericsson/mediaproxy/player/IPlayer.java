package com.sonyericsson.mediaproxy.player;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.common.Method;

import java.io.IOException;

/**
 * Common interface to communicate with Media Proxy Player.
 * Note! There should be one IPlayer per Media Proxy Player connection.
 * @hide */
public interface IPlayer {
    /**
     * Listener that should be implemented in order receive information regarding when player
     * is prepared to play and when it is in the prepared state.
     *
     * @see IPlayer.prepareAsync
     */
    public interface OnPreparedListener {
        /**
         * Called when media has been prepared.
         * At this point media can be played and seek.
         * @param ip The IPlayer object with which this listener was attached.
         */
        void onPrepared(IPlayer ip);
    }

    /**
     * Listener that should be implemented in order receive information regarding auto start.
     */
    public interface OnAutoStartedListener {
        /**
         * Called when media playback is resumed after the playStart internally paused by
         * Media proxy Player.
         * @see Method.Start
         * @param ip The IPlayer object with which this listener was attached.
         */
        void onAutoStarted(IPlayer ip);
    }

    /**
     * Listener that should be implemented in order receive information regarding auto pause.
     */
    public interface OnAutoPausedListener {
        /**
         * Called when media playback is paused internally by Media proxy Player.
         * @see IPlayer.pause
         * @param ip The IPlayer object with which this listener was attached.
         */
        void onAutoPaused(IPlayer ip);
    }

    /**
     * Listener that should be implemented in order receive information regarding when player has
     * finished it playback.
     *
     * @see IPlayer.stop
     */
    public interface OnCompletionListener {
        /**
         * Called when media is at the end.
         * @param ip The IPlayer object with which this listener was attached.
         */
        void onCompletion(IPlayer ip);
    }

    /**
     * Listener that should be implemented in order receive seek complete.
     *
     * @see IPlayer.seekTo
     */
    public interface OnSeekCompleteListener {
        /**
         * Called after seek operation has been completed.
         * @param ip The IPlayer object with which this listener was attached.
         */
        void onSeekComplete(IPlayer ip);
    }

    /**
     * Listener that should be implemented in order to receive notification about video size
     * changes.
     *
     * @see IPlayer.setDisplay
     */
    public interface OnVideoSizeChangedListener {
        /**
         * Called when video size is changed.
         * @param ip The IPlayer object with which this listener was attached.
         * @param width the changed video width.
         * @param height the changed video height.
         */
        void onVideoSizeChanged(IPlayer ip, int width, int height);
    }

    /**
     * Listener that should be implemented in order to get notified about information and warning.
     */
    public interface OnInfoListener {
        /**
         * Called info or warning.
         * @param ip The IPlayer object with which this listener was attached.
         * @param what information type.
         * @param extra extra code. Essentially not used yet.
         * @return Return true if the information/warning has been handled, return false otherwise.
         */
        boolean onInfo(IPlayer ip, int what, int extra);
    }

    /**
     * Listener that should be implemented in order to get notified about media buffer status.
     * Note that some protocols might not implement this functionality.
     */
    public interface OnBufferingUpdateListener {
        /**
         * Called to update status in buffering a media stream received through progressive HTTP
         * download. This method can also be used to track the playback progress for local files.
         * @param ip The IPlayer object with which this listener was attached.
         * @param percent the percentage (0-100) of the content that has been buffered/downloaded.
         */
        void onBufferingUpdate(IPlayer ip, int percent);
    }

    /**
     * Listener that should be implemented in order to get notified about errors.
     */
    public interface OnErrorListener {
        /**
         * Called to indicate an error.
         * @param ip The IPlayer object with which this listener was attached.
         * @param what the type of error that has occurred.
         * @param extra an extra code.
         * @return true if it was possible to handle. Typically false is returned.
         */
        boolean onError(IPlayer ip, int what, int extra);
    }

    /**
     * Used in order specify the intended lead-in direction when performing an seek with a DTCP-IP
     * media asset.
     *
     * @see IPlayer.setDataSourceDtcpIp
     */
    public static enum DtcpSeekType {
        /**
         * This TCP connection is seekable by BYTE unit.
         */
        BYTE,
        /**
         * This TCP connection is seekable by TIME unit.
         */
        TIME,
        /**
         * This TCP connection is not seekable.
         */
        NONE
    }

    /**
     * This describe information type of given stream.
     */
    public static enum StreamType {
        /**
         * Stream type is of Audio.
         */
        Audio,
        /**
         * Stream type is of Text.
         */
        Subtitle
    }

    // Normal playback speed of the video decoder
    public static final float NORMAL_PLAY_SPEED = 1f;

    /**
     * Unknown error
     * @see OnErrorListener
     */
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    /**
     * Media server died
     * @see OnErrorListener
     */
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    /**
     * Not valid for progressive playback
     * @see OnErrorListener
     */
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    /**
     * Video is too complex for the decoder: it can't decode frames fast
     * enough. Possibly only the audio plays fine at this stage.
     * @see OnInfoListener
     */
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    /**
     * MediaPlayer is temporarily pausing playback internally in order to
     * buffer more data.
     * @see OnInfoListener
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    /**
     * MediaPlayer is resuming playback after filling buffers.
     * @see OnInfoListener
     */
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /**
     * Bad interleaving means that a media has been improperly interleaved or
     * not interleaved at all, e.g has all the video samples first then all the audio ones. Video
     * is playing but a lot of disk seeks may be happening.
     * @see OnInfoListener
     */
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;

    /**
     * Register a callback to be invoked when an info/warning is available.
     * @param listener the error callback to be invoked.
     * @see OnInfoListener
     */
    public void setOnInfoListener(OnInfoListener listener);

    /**
     * Register a callback to be invoked when an error has occurred during an asynchronous
     * operation.
     * @param listener the error callback to be invoked.
     * @see OnErrorListener
     */
    public void setOnErrorListener(OnErrorListener listener);

    /**
     * Register a callback to be invoked when media playback is resumed after the playStart
     * internally paused by Media proxy Player.
     * @param listener the pause callback to be invoked.
     * @see Method.Start
     * @see OnAutoStartedListener
     */
    public void setOnAutoStartedListener(OnAutoStartedListener listener);

    /**
     * Register a callback to be invoked when media playback is paused internally by Media proxy
     * Player.
     * @param listener the pause callback to be invoked.
     * @see IPlayer.pause
     * @see OnAutoPausedListener
     */
    public void setOnAutoPausedListener(OnAutoPausedListener listener);

    /**
     * Register a callback to be invoked when the progressive DL buffer is updated.
     * @param listener the buffer updated callback to be invoked.
     * @see OnBufferingUpdateListener
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    /**
     * Register a callback to be invoked when the media source is ready to be play.
     * @param listener the prepared callback to be invoked.
     * @see IPlayer.setDataSource
     * @see IPlayer.prepare
     * @see IPlayer.prepareAsync
     * @see OnPreparedListener
     */
    public void setOnPreparedListener(OnPreparedListener listener);

    /**
     * Register a callback to be invoked when the end of a media source has been reached.
     * @param listener the completion callback to be invoked.
     * @see OnCompletionListener
     */
    public void setOnCompletionListener(OnCompletionListener listener);

    /**
     * Register a callback to be invoked when a seek operation has been completed.
     * @param listener the seek complete callback to be invoked.
     * @see OnSeekCompleteListener
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    /**
     * Register a callback to be invoked when the video size is known or updated.
     * @param listener the video size changed callback to be invoked.
     * @see OnVideoSizeChangedListener
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    /**
     * Sets the data source (file-path or http/rtsp URL) to use.
     * @param context the Context to use when resolving the Uri.
     * @param uri the Content URI of the data you want to play.
     * @throws IllegalStateException if it is called in an invalid state
     * Permission DENIED (SD Card)
     * @throws IOException Uri.toString or none media stream
     * @throws IllegalArgumentException if the uri parameter is null
     * @throws SecurityException failed to API check
     */
    public void setDataSource(Context context, Uri uri) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException;

    /**
     * Sets the data source DTCP-IP Local Server that is seekable by specified type respectively.
     * @param context the Context to use when resolving the Uri.
     * @param uri the URI representing the resource.
     * @param dtcpIp DTCP-IP encryption information.
     * @param dtcpPort Port information used for DTCP-IP sessions.
     * @param contentid Content-ID of the remote content.
     * @param dtcpSeekType The type of seek operation.
     * @param offset The range of time over which to seek.
     * @throws IOException Uri.toString or none media stream
     * @throws IllegalArgumentException Contents-ID is null.
     * @throws SecurityException Vendor license error.
     * @throws IllegalStateException State error.
     * @throws UnsupportedOperationException Not supported.
     */
    public void setDataSourceDtcpIp(Context context, Uri uri, String dtcpIp,
            int dtcpPort, int contentid, DtcpSeekType dtcpSeekType, int offset) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException,
            UnsupportedOperationException;

    /**
     * Sets the data source (file-path or http/rtsp URL) to use.
     * <p>
     * Note : This is for Download Progressive Playback support.
     * @param context the Context to use when resolving the Uri
     * @param uri the Content URI of the data you want to play
     * @param totalSize Total size DL file
     * @throws IOException Uri.toString or none media stream
     * @throws IllegalArgumentException Contents-ID is null.
     * @throws SecurityException Vendor license error.
     * @throws IllegalStateException State error.
     * @throws UnsupportedOperationException Not supported.
     */
    public void setDataSourceProgressiveDL(Context context, Uri uri, long totalSize)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException,
            UnsupportedOperationException;

    /**
     * Sets the {@link android.view.SurfaceHolder} to use for displaying the video portion of
     * the media. This call is optional. Not calling it when playing back a file with video
     * will result in an error being delivered to the error listener.
     *
     * @param sh the SurfaceHolder to use for video display.
     * @see OnErrorListener
     */
    public void setDisplay(SurfaceHolder sh);

    /**
     * Set the low-level power management behavior for this MediaPlayer.
     * This can be used to allow the screen to go dark when the MediaPlayer is not started,
     * while still allowing the CPU to continue processing until the media is completely
     * played and the screen dims. It can also be used for applications that are
     * displaying subtitles, to ensure that the device stays active just long
     * enough for the subtitle to be readable.
     * @param screenOn Supply true to keep the screen active while streaming video playback,
     * false to let it go dark again.
     */
    public void setScreenOnWhilePlaying(boolean screenOn);

    /**
     * Sets the surface for spu subtitle holder.
     * @param holder The surface for subtitle.
     */
    public void setSubtitleSurfaceHolder(SurfaceHolder holder);

    /**
     * Prepares the player for playback, asynchronously. After setting the source,
     * you should call either this method or the synchronous method {@link #prepare()}.
     * <p>
     * When the player can start it playback an effect is triggered by calling the
     * {@link OnPreparedListener}, if set. If there is an error,
     * {@link OnErrorListener#onError} is called.
     * @throws IllegalStateException if it is called in an invalid state
     * @see OnPreparedListener
     * @see OnErrorListener
     */
    public void prepareAsync() throws IllegalStateException;

    /**
     * Prepares the player for playback, synchronously.
     * After setting the source, you should call either this method or the asychronous method
     * {@link #prepareAsync()}.
     * <p>
     * When the player can start it playback an effect is triggered by calling the
     * {@link OnPreparedListener}, if set. If there is an error,
     * {@link OnErrorListener#onError} is called.
     * @throws IllegalStateException if it is called in an invalid state
     * @throws IOException stream open error
     * @see OnPreparedListener
     * @see OnErrorListener
     */
    public void prepare() throws IOException, IllegalStateException;

    /**
     * Starts or resumes playback. If playback had previously been paused, playback will continue
     * from where it was paused. If playback had been stopped, or never started before, playback
     * will start at the beginning.
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void start();

    /**
     * Sets the playback speed for a media.
     * Player shall choose one frame for every speed * X frame(s). The representation
     * of speed parameter indicates the range from smaller to larger speed (faster playback)
     * at index from 0.0001 to 100.0000
     * Slow motion and fast motion playback, play backward
     * @param speed playback speed
     * @throws IllegalStateException if it is called in an invalid state
     */
    public void setPlaySpeed(float speed) throws IllegalStateException;

    /**
     * Stops playback after playback has been stopped or paused.
     *
     * @throws IllegalStateException if the internal player engine has not been
     *         initialized.
     */
    public void stop() throws IllegalStateException;

    /**
     * Pauses playback. Call start() to resume.
     * @throws IllegalStateException if the internal player engine has not been
     *         initialized.
     */
    public void pause() throws IllegalStateException;

    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     * @throws IllegalStateException if the internal player engine has not been
     *         initialized
     */
    public void seekTo(int msec) throws IllegalStateException;

    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     */
    public int getCurrentPosition();

    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds
     */
    public int getDuration();

    /**
     * Gets the width of the video.
     *
     * @return the width of the video, or 0 if there is no video,
     * no display surface was set, or the width has not been determined
     * yet. The OnVideoSizeChangedListener can be registered via
     * {@link #setOnVideoSizeChangedListener(OnVideoSizeChangedListener)}
     * to provide a notification when the width is available.
     */
    public int getVideoWidth();

    /**
     * Gets the height of the video.
     *
     * @return the height of the video, or 0 if there is no video,
     * no display surface was set, or the height has not been determined
     * yet. The OnVideoSizeChangedListener can be registered via
     * {@link #setOnVideoSizeChangedListener(OnVideoSizeChangedListener)}
     * to provide a notification when the height is available.
     */
    public int getVideoHeight();

    /**
     * Resets the MediaPlayer to its uninitialized state. After calling
     * this method, you will have to initialize it again by setting the
     * data source and calling prepare().
     */
    public void reset();

    /**
     * Flash media
     * @param optionsFlag option flags
     * @throws IllegalStateException if the internal player engine has not been
     *         initialized
     */
    public void flash(int optionsFlag) throws IllegalStateException;

    /**
     * Seek the next chapter.
     * @throws IllegalStateException if the internal player engine has not been
     *         initialized
     */
    public void nextChapter() throws IllegalStateException;

    /**
     * Seek the previous chapter.
     * @throws IllegalStateException if the internal player engine has not been
     *         initialized
     */
    public void prevChapter() throws IllegalStateException;

    /**
     * Gets the current chapter.
     *
     * @return the current chapter number
     * @throws IllegalStateException if the internal player engine has not been
     *         initialized
     */
    public int getCurrentChapter() throws IllegalStateException;

    /**
     * Gets the number of chapter.
     *
     * @return the number of chapter
     * @throws IllegalStateException if the internal player engine has not been
     *         initialized
     */
    public int getNumOfChapter() throws IllegalStateException;

    /**
     * Retrieves the number of stream(s) for the specified stream type.
     * Used primary when choosing between different audio or subtitle streams.
     * @param streamType The type for which to retrieve number of streams.
     * Set to the specified media type (audio or subtitle).
     * @return the number of streams for the specified stream type.
     * @throws IllegalStateException if the internal player engine has not been
     *         initialized or prepared
     * @throws IllegalArgumentException if the illegal stream type has given
     */
    public int getNumOfStreams(StreamType streamType)
            throws IllegalStateException, IllegalArgumentException;

    /**
     * Retrieves stream specific details.
     * @param streamType The type for which to retrieve details
     *        about the current audio or subtitle stream.
     * @param streamIndex The specific stream among all streams for which to return details.
     * @return Stream details or null.
     * @throws IllegalStateException if the internal player engine has not been
     *         initialized, prepared or no streams available
     * @throws IllegalArgumentException if the illegal stream type has given
     * @throws IndexOutOfBoundsException if the stream index is negative or no number of streams
     */
    public StreamInfo getStreamInfo(StreamType streamType, int streamIndex)
            throws IllegalStateException, IllegalArgumentException, IndexOutOfBoundsException;

    /**
     * Gets the index of the stream for the given stream type currently
     * selected for playback.
     * @param streamType the type of stream selection to enquire about
     *        - audio or subtitle presently supported.
     * @return the index of the stream that is the currently selected.
     * If the stream is disabled no exception is thrown but MediaQuery.DISABLED is
     * returned to signal that no stream is active.
     * @throws IllegalArgumentException if the illegal stream type has given
     * @throws IllegalStateException if the internal player engine has not been
     *         initialized
     */
    public int getSelectedIndex(StreamType streamType)
            throws IllegalArgumentException, IllegalStateException;

    /**
     * Selects, or disables, the stream at the index as given by the streamIndex parameter.
     * Also selectStream(streamType, MediaQuery.DISABLED); can be used to disable streams.
     * @param streamType The type for which to set if the stream at the index is enabled or
     *        disabled - audio or subtitle presently supported.
     * @param streamIndex If this is given as MediaQuery.DISABLED then the stream for the
     * given stream type is disabled. Otherwise this is the stream to enable.
     * @throws IllegalArgumentException if the illegal stream type has given
     * @throws IllegalStateException if the internal player engine has not been
     *         initialized, prepared or no streams available
     */
    public void selectStream(StreamType streamType, int streamIndex)
            throws IllegalArgumentException, IllegalStateException;

    /**
     * Gets the audio session id.
     *
     * @return the audio session ID.
     */
    public int getAudioSessionId();

    /**
     * Sets the audio stream type for this MediaPlayer.
     * Might not have any effect unless called before
     * prepare() or prepareAsync().
     * AudioManager class for valid values.
     * @param streamType the audio stream type
     *        - one of the STREAM_ constants defined in
     * @see android.media.AudioManager
     */
    public void setAudioStreamType(int streamType);

    /**
     * Mute.
     * @param mute true if mute, false if unmute
     */
    public void setMute(boolean mute);

    /**
     * Sets the player to be looping or non-looping.
     * @param looping whether to loop or not
     */
    public void setLooping(boolean looping);

    /**
     * Checks whether the player is looping or non-looping.
     * @return true if the player is looping, false otherwise
     */
    public boolean isLooping();

    /**
     * Checks whether the player is playing.
     * @return true if currently playing, false otherwise
     */
    public boolean isPlaying();

    /**
     * Releases resources associated with this MediaPlayer object.
     * Should do this as soon as you don't need the MediaPlayer anymore
     * @see #reset()
     */
    public void release();

    /**
     * Gets a MediaQuery object from the player.
     * Returns null on failure.
     *
     * @param update Set true if new content has become available
     * since you last called getMetadata().
     * Set false if you are making a request for the MediaQuery
     * subset and have obtained the original
     * MediaQuery via a previous getMetadata() call.
     * @param applyFilter Set true if you only want to return the
     * restricted subset of metadata that is
     * implemented by the Java framework.
     * @return Return a MediaQuery object.
     * If null is returned, error has occurred.
     */
    public Object getMetadata(boolean update, boolean applyFilter);

    /**
     * Retrieve the player details about the recent error.
     * This could be any error got raised up by the player
     * so the actual error details can collected in this function if needed.
     * The detailed information which are available only with this function
     * should be manually converted and collected separately.
     * @return Return a ErrorDetail.
     * If null is returned, error has occurred.
     */
    public ErrorDetail getErrorDetail();

    /**
     * Check if the specified method is supported by this player.
     * @param method A method to check if it is supported or not.
     * @return Return true if the method is supported,
     *         otherwise false is returned.
     */
    public boolean isMethodSupported(Method method);
}
