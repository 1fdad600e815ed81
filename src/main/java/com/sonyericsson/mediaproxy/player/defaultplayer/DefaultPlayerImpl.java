/*
 * Adapts android.media.MediaPlayer to the IPlayer interface, forwarding most calls directly and
 * wrapping each MediaPlayer callback so that listeners receive this wrapper instead of the raw
 * player. A seeking flag makes getCurrentPosition report the position from before a seek until the
 * seek-complete callback clears it, and the last buffering percentage is kept to limit how far
 * winding may seek. Play speeds other than normal are emulated by a SeekWindingUtil, which seeks
 * periodically through the inner adapter; the adapter calls back into this object's pause, start,
 * seekTo and completion listener. The util ignores seeks until prepare or the prepared callback
 * marks it prepared.
 */
package com.sonyericsson.mediaproxy.player.defaultplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.sonyericsson.mediaproxy.player.ErrorDetail;
import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.StreamInfo;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * IPlayer implementation backed by android.media.MediaPlayer.
 */
public class DefaultPlayerImpl implements IPlayer, MediaPlayer.OnBufferingUpdateListener {

    /**
     * Seek type names written as the SeekType value of the dtcpip URI built by buildDtcpIpUri.
     */
    private static final String SEEKTYPE_NONE_STR = "None";

    private static final String SEEKTYPE_TIME_STR = "Time";

    private static final String SEEKTYPE_BYTE_STR = "Byte";

    /**
     * Gain passed for both channels to setVolume when unmuting; MUTE_VALUE silences without
     * pausing.
     */
    private static final float NO_MUTE_VALUE = 1;

    private static final float MUTE_VALUE = 0;

    private MediaPlayer mPlayer;

    /**
     * True from seekTo until the seek-complete callback; while set, getCurrentPosition answers
     * with mCurrentPositionWhileSeeking instead of the player.
     */
    private boolean mIsSeeking;

    /**
     * Position captured at the start of the latest seek; -1 until the first seek.
     */
    private int mCurrentPositionWhileSeeking;

    /**
     * Last percentage from onBufferingUpdate, or -1 if none has arrived since construction or
     * reset; getSeekableTime treats -1 as the whole duration being seekable.
     */
    private int mBufferedPercent;

    /**
     * Kept so that the winding adapter can report reaching the head or end as a completion.
     */
    private OnCompletionListener mOnCompletionListener;

    private OnBufferingUpdateListener mOnBufferingUpdateListener;

    /**
     * Passed to setSeekUpdateTime, so winding ticks every 200 ms and each tick's step is (200 +
     * 200) ms times the speed.
     */
    private static final long SEEK_UPDATE_PERIOD = 200;

    private SeekWindingUtil mSeekUtil;

    /**
     * Serves the util both as its PlayerAdapter and as its head/end listener.
     */
    private final SeekWindingUtilAdapter mSeekUtilAdapter;

    /**
     * Constructs a DefaultPlayerImpl.
     */
    public DefaultPlayerImpl() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnBufferingUpdateListener(this);
        // The seek-complete and prepared registrations clear the seeking flag and mark the winding
        // util prepared; setOnSeekCompleteListener and setOnPreparedListener replace them.
        setOnSeekCompleteListener(null);
        setOnPreparedListener(null);
        // No seek is pending and no buffering is known yet; -1 makes getSeekableTime allow the
        // full duration.
        mIsSeeking = false;
        mCurrentPositionWhileSeeking = -1;
        mBufferedPercent = -1;
        mSeekUtilAdapter = new SeekWindingUtilAdapter();
        // Must run after mSeekUtilAdapter is assigned, because setupSeekUtil hands that adapter to
        // the util.
        setupSeekUtil();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start() {
        mPlayer.start();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void seekTo(final int msec) throws IllegalStateException {
        // Read before the flag is set, because afterwards getCurrentPosition returns the captured
        // value; if a seek is already pending, this re-reads the previously captured position, so
        // rapid seeks keep reporting the position from before the first one.
        mCurrentPositionWhileSeeking = getCurrentPosition();

        // Cleared by the seek-complete listener that the constructor or setOnSeekCompleteListener
        // installs.
        mIsSeeking = true;
        mPlayer.seekTo(msec);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() throws IllegalStateException {
        mPlayer.stop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pause() throws IllegalStateException {
        // Ends the winding ticks so that the paused position stays put; the util keeps its speed,
        // so a later setPlaySpeed with the same speed does nothing.
        mSeekUtil.stopTimer();
        mPlayer.pause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {
        // Stops the timer and shuts down the executor before the player goes, so no tick seeks a
        // released player. The util cannot schedule ticks again after this.
        mSeekUtil.close();
        mPlayer.release();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        // Returning to normal speed stops any winding before the player goes back to idle. A
        // pending seek and the buffered part belong to the old content.
        mSeekUtil.resetPlaySpeed();
        mPlayer.reset();
        mIsSeeking = false;
        mBufferedPercent = -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepare() throws IOException, IllegalStateException {
        mPlayer.prepare();
        // Synchronous path only. After prepareAsync, the util is marked prepared by the prepared
        // listener that the constructor or setOnPreparedListener installs; until then its seeks
        // are ignored.
        mSeekUtil.onPlayerPrepared();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        mPlayer.prepareAsync();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDisplay(final SurfaceHolder sh) {
        mPlayer.setDisplay(sh);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDataSource(final Context c, final Uri uri) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {

        mPlayer.setDataSource(c, uri);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDataSourceDtcpIp(Context c, Uri uri, String host, int port, int duration,
            DtcpSeekType seekType, int position) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException, UnsupportedOperationException {

        // buildDtcpIpUri returns null when the uri or host is null or the port is not positive,
        // and that null is passed on as is.
        Uri dtcpIpUri = buildDtcpIpUri(uri, host, port, duration, seekType, position);
        setDataSource(c, dtcpIpUri);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDataSourceProgressiveDL(final Context c, final Uri uri, final long fileSize)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException, UnsupportedOperationException {

        // Always throws; isMethodSupported reports this method as unsupported.
        throw new UnsupportedOperationException("DefaultPlayer does not support");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAudioStreamType(final int streamtype) {
        mPlayer.setAudioStreamType(streamtype);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDuration() {
        return mPlayer.getDuration();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCurrentPosition() {
        // The player is read even while seeking; the result is then replaced by the position
        // captured in seekTo.
        int pos = mPlayer.getCurrentPosition();
        if (mIsSeeking) {
            pos = mCurrentPositionWhileSeeking;
        }
        return pos;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMute(boolean isMute) {
        if (isMute) {
            mPlayer.setVolume(MUTE_VALUE, MUTE_VALUE);
        } else {
            mPlayer.setVolume(NO_MUTE_VALUE, NO_MUTE_VALUE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void nextChapter() throws IllegalStateException {
        // The whole content is treated as one chapter: next jumps to the end, previous to 0, the
        // current chapter is always 0 and the count is always 1.
        int duration = getDuration();
        seekTo(duration);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prevChapter() throws IllegalStateException {
        seekTo(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCurrentChapter() throws IllegalStateException {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumOfChapter() throws IllegalStateException {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLooping() {
        return mPlayer.isLooping();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mPlayer.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getMetadata(final boolean update, final boolean applyFilter) {
        Object result = null;
        // The method is looked up at run time; if it is missing or the call fails, the exception
        // is swallowed and null is returned.
        Class<?> c = mPlayer.getClass();
        try {
            Method method = c.getMethod("getMetadata", boolean.class, boolean.class);
            result = method.invoke(mPlayer, update, applyFilter);
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumOfStreams(final StreamType type) throws IllegalStateException {
        // Stream selection is not offered: no streams are counted, no info is returned, selection
        // does nothing, and isMethodSupported reports these as unsupported.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StreamInfo getStreamInfo(final StreamType type, final int index)
            throws IllegalStateException {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSelectedIndex(final StreamType type) throws IllegalStateException {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void selectStream(final StreamType type, final int index) throws IllegalStateException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPlaySpeed(final float speed) throws IllegalStateException {
        // Speed 1.0 stops winding; any other value, such as 2.0 or -2.0, starts periodic seeks
        // forward or backward.
        mSeekUtil.setPlaySpeed(speed);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flash(final int span) throws IllegalStateException {
        // Clamps the target into [0, duration]. With duration 60000 and position 58000, span 5000
        // gives 63000, so it seeks to 60000; span -70000 gives a negative target, so it seeks to
        // 0. During a pending seek the span counts from the pre-seek position.
        int duration = getDuration();
        int target = getCurrentPosition() + span;

        if (duration <= target) {
            seekTo(duration);
        } else if (target <= 0) {
            seekTo(0);
        } else {
            seekTo(target);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ErrorDetail getErrorDetail() {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.media.MediaPlayer.OnBufferingUpdateListener#onBufferingUpdate(android.media.MediaPlayer
     * , int)
     */
    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        // Stored before forwarding, so that getSeekableTime already uses the new percentage if the
        // listener triggers a seek.
        mBufferedPercent = percent;
        if (null != mOnBufferingUpdateListener) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        // Also stored in a field, because the winding adapter reports head and end through it
        // directly.
        mOnCompletionListener = listener;
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(final MediaPlayer mp) {
                if (null != listener) {
                    listener.onCompletion(DefaultPlayerImpl.this);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        // Only kept here: the player's own registration from the constructor goes on updating
        // mBufferedPercent and calls it.
        mOnBufferingUpdateListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnAutoStartedListener(final OnAutoStartedListener listener) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnAutoPausedListener(final OnAutoPausedListener listener) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
                // Without a listener, false reports the info as not handled.
                if (null != listener) {
                    return listener.onInfo(DefaultPlayerImpl.this, what, extra);
                }
                return false;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(final MediaPlayer mp) {
                // Cleared before forwarding, so the listener's getCurrentPosition reads the player
                // again. Each replacement keeps this step.
                mIsSeeking = false;
                if (null != listener) {
                    listener.onSeekComplete(DefaultPlayerImpl.this);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
                if (null != listener) {
                    listener.onVideoSizeChanged(DefaultPlayerImpl.this, width, height);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                if (null != listener) {
                    // Returning false tells MediaPlayer the error was not handled, after which it
                    // calls its completion listener.
                    return listener.onError(DefaultPlayerImpl.this, what, extra);
                }
                return false;
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Marked before forwarding, so that a listener which sets a play speed right away
                // gets real seeks.
                mSeekUtil.onPlayerPrepared();
                if (null != listener) {
                    listener.onPrepared(DefaultPlayerImpl.this);
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isMethodSupported(final com.sonyericsson.mediaproxy.player.common.Method method) {
        // Anything not listed, including progressive download, stream selection and subtitles, is
        // reported unsupported, even where the method exists with an empty body.
        boolean isSupported = false;
        switch (method) {
            case Start:
            case SeekTo:
            case Stop:
            case Pause:
            case Release:
            case Reset:
            case Prepare:
            case PrepareAsync:
            case SetDisplay:
            case SetDataSource:
            case SetDataSourceDtcpIp:
            case SetPlaySpeed:
            case SetAudioStreamType:
            case SetMute:
            case GetDuration:
            case GetCurrentPosition:
            case GetVideoWidth:
            case GetVideoHeight:
            case GetAudioSessionId:
            case SetLooping:
            case IsLooping:
            case IsPlaying:
            case SetScreenOnWhilePlaying:
            case GetMetadata:
            case NextChapter:
            case PrevChapter:
            case GetCurrentChapter:
            case GetNumOfChapter:
            case Flash:
            case GetErrorDetail:
                isSupported = true;
                break;
            default:
                isSupported = false;
        }
        return isSupported;
    }

    /*
     * (non-Javadoc)
     * @see com.sonyericsson.mediaproxy.player.IPlayer#setSubtitleSurfaceHolder(android.view.SurfaceHolder)
     */
    @Override
    public void setSubtitleSurfaceHolder(final SurfaceHolder sh) {
    }

    /**
     * Swaps the wrapped player; the constructor's buffering, seek-complete and prepared
     * registrations were made on the previous instance.
     */
    protected void setPlayer(MediaPlayer player) {
        mPlayer = player;
    }

    /**
     * Bridges the winding util to this player: its reads and seeks go through the outer methods,
     * so the seeking flag and buffering limit apply.
     */
    private class SeekWindingUtilAdapter implements SeekWindingUtil.PlayerAdapter,
            SeekWindingUtil.OnWindingSeekListener {

        @Override
        public void playPause() {
            // The util calls this only when it sees the player not playing, so in practice it
            // starts playback.
            if (mPlayer.isPlaying()) {
                pause();
            } else {
                start();
            }
        }

        @Override
        public boolean isPlaying() {
            return mPlayer.isPlaying();
        }

        @Override
        public long getSeekableTime(final long msec) {
            // Limits a winding seek to the buffered part. With duration 100000 and 40 percent
            // buffered, the limit is 40000: msec 55000 gives 40000, 30000 stays 30000 and -5 gives
            // 0. The product is computed in long.
            long duration = getDuration();
            long seekabletime =
                    (mBufferedPercent < 0 ? duration : mBufferedPercent * duration / 100);

            return msec <= seekabletime ? (msec <= 0 ? 0 : msec) : seekabletime;
        }

        @Override
        public long getElapsedTime() {
            // Goes through getCurrentPosition, so during a pending seek it returns the pre-seek
            // position.
            return getCurrentPosition();
        }

        @Override
        public long getDuration() {
            return DefaultPlayerImpl.this.getDuration();
        }

        @Override
        public void changeElapsedTime(final long seekableTime) {
            // Uses the outer seekTo, so the seeking flag and captured position are set as for a
            // user seek.
            seekTo((int)seekableTime);
        }

        @Override
        public void onSeekToHead() {
            // Winding is returned to normal speed first so that the timer stops; then playback
            // pauses at 0 and completion is reported as if playback had ended.
            setPlaySpeed(SeekWindingUtil.NORMAL_SPEED);
            pause();
            seekTo(0);

            OnCompletionListener completeListener = mOnCompletionListener;
            if (completeListener != null) {
                completeListener.onCompletion(DefaultPlayerImpl.this);
            }
        }

        @Override
        public void onSeekToEnd(final boolean isBuffering) {
            setPlaySpeed(SeekWindingUtil.NORMAL_SPEED);
            // While the target is only beyond the buffered edge, winding just returns to normal
            // speed and playback continues; at the real end it pauses on the last position and
            // reports completion.
            if (!isBuffering) {
                pause();
                seekTo((int)getDuration());

                OnCompletionListener completeListener = mOnCompletionListener;
                if (completeListener != null) {
                    completeListener.onCompletion(DefaultPlayerImpl.this);
                }
            }
        }
    }

    private void setupSeekUtil() {
        // The null check keeps this idempotent; registering the adapter as a listener is what
        // delivers head and end events to it.
        if (mSeekUtil == null) {
            mSeekUtil = new SeekWindingUtil(mSeekUtilAdapter);
            mSeekUtil.addOnWindingSeekListener(mSeekUtilAdapter);
            mSeekUtil.setSeekUpdateTime(SEEK_UPDATE_PERIOD);
        }
    }

    private Uri buildDtcpIpUri(Uri uri, String host, int port, int duration, DtcpSeekType seekType,
            int position) {
        Uri dtcpIpUri = null;

        if (uri != null && host != null && port > 0) {
            String seek;
            switch (seekType) {
                case BYTE:
                    seek = SEEKTYPE_BYTE_STR;
                    break;
                case TIME:
                    seek = SEEKTYPE_TIME_STR;
                    break;
                case NONE:
                    seek = SEEKTYPE_NONE_STR;
                    break;
                default:
                    seek = SEEKTYPE_TIME_STR;
                    break;
            }
            StringBuilder strBuf = new StringBuilder();
            strBuf.append("dtcpip://").append("AKEHost=").append(host).append(",AKEPort=")
                    .append(port).append(",URI=").append(uri.toString()).append(",CurrentPosition=")
                    .append(position).append(",SeekType=").append(seek);
            dtcpIpUri = Uri.parse(strBuf.toString());
        }
        return dtcpIpUri;
    }
}
