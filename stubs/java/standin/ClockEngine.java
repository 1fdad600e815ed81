/*
 * The playing engine that the Walkman media service's player and the DLNA renderer stand-ins
 * share. Neither engine can be had here, so this plays on a clock: a source names a media
 * description (a text file of "key=value" lines: duration, audio, subtitle, chapters, video),
 * and the position moves with the main looper's clock at the play speed until the end.
 */
package standin;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays a described medium on a clock.
 */
public class ClockEngine {

    /** An unknown failure, as MediaPlayer's. */
    public static final int ERROR_UNKNOWN = 1;
    /** The source is not a media description, or of a type the engine cannot decode. */
    public static final int ERROR_NOT_MEDIA = -1007;
    /** The source cannot be read, as MediaPlayer's. */
    public static final int ERROR_IO = -1004;
    private static final String UNKNOWN_TYPE = "application/unknown";

    /** What the engine reports. */
    public interface Listener {
        /** The medium ended. */
        void onCompletion();

        /** The engine failed. */
        void onError(int what, int extra);

        /** This much of a progressive download is there. */
        void onBufferingUpdate(int percent);

        /** The device itself started or paused playing. */
        void onPlayingChanged(boolean playing);

        /** A seek was done. */
        void onSeekComplete();
    }

    private static final long TICK_MS = 50;
    private static ClockEngine sLatest;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };
    private Listener mListener;
    private String mSource;
    private String mMimeType;
    private long mTotalSize;
    private final Map<String, String> mMedia = new HashMap<String, String>();
    private int mDuration = -1;
    private boolean mPlaying;
    private long mPositionBase;
    private long mStartedAt;
    private float mSpeed = 1f;
    private float mVolume = 1f;
    private boolean mLooping;
    private int mAudio;
    private int mSubtitle = -1;

    public ClockEngine() {
        sLatest = this;
    }

    /** @return the engine made last, whose device controls a test or start can press */
    public static ClockEngine latest() {
        return sLatest;
    }

    /** Sets who hears the engine's reports. */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** Sets a file or URL source of a MIME type, null when not known. */
    public void setSource(String source, String mimeType) {
        mSource = source;
        mMimeType = mimeType;
        mTotalSize = 0;
    }

    /** Sets a progressive download: the file so far, of a MIME type and a total size. */
    public void setProgressiveSource(String file, String mimeType, long totalSize) {
        setSource(file, mimeType);
        mTotalSize = totalSize;
    }

    /** Sets a DTCP-IP stream from a server, of a duration, starting at a position. */
    public void setDtcpSource(String url, String host, int port, int duration, int position) {
        mSource = url;
        mMimeType = null;
        mTotalSize = 0;
        mMedia.clear();
        mMedia.put("duration", String.valueOf(duration));
        mMedia.put("server", host + ":" + port);
        mPositionBase = position;
    }

    /**
     * Reads the source's media description.
     *
     * @throws IOException when the source cannot be read, is no media description, or is of an
     *         unknown type
     */
    public synchronized void prepare() throws IOException {
        if (UNKNOWN_TYPE.equals(mMimeType)) {
            mListener.onError(ERROR_UNKNOWN, ERROR_NOT_MEDIA);
            throw new IOException("no decoder for " + mSource);
        }
        if (!mMedia.containsKey("server")) {
            mMedia.clear();
            String path = mSource.startsWith("file://") ? mSource.substring(7) : mSource;
            byte[] description;
            try {
                description = Files.readAllBytes(new File(path).toPath());
            } catch (IOException e) {
                mListener.onError(ERROR_UNKNOWN, ERROR_IO);
                throw e;
            }
            for (String line : new String(description, StandardCharsets.UTF_8).split("\n")) {
                int equals = line.indexOf('=');
                if (equals > 0) {
                    mMedia.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                }
            }
            mPositionBase = 0;
        }
        try {
            mDuration = Integer.parseInt(mMedia.get("duration"));
        } catch (NumberFormatException e) {
            mListener.onError(ERROR_UNKNOWN, ERROR_NOT_MEDIA);
            throw new IOException("not a medium: " + mSource);
        }
        reportBuffering();
    }

    /** @return the duration in ms, or -1 before prepare */
    public synchronized int getDuration() {
        return mDuration;
    }

    /** @return the width and height of the video, or 0 and 0 */
    public synchronized int[] getVideoSize() {
        String video = mMedia.get("video");
        if (video == null) {
            return new int[] {0, 0};
        }
        String[] size = video.split("x");
        return new int[] {Integer.parseInt(size[0]), Integer.parseInt(size[1])};
    }

    /** @return the languages of the "audio" or "subtitle" streams */
    public synchronized String[] getStreams(String type) {
        String streams = mMedia.get(type);
        return streams == null || streams.isEmpty() ? new String[0] : streams.split(",");
    }

    /** Selects a stream of a type. */
    public synchronized void selectStream(String type, int index) {
        if ("audio".equals(type)) {
            mAudio = index;
        } else {
            mSubtitle = index;
        }
    }

    /** @return the selected stream of a type, -1 for none */
    public synchronized int getSelectedStream(String type) {
        return "audio".equals(type) ? mAudio : mSubtitle;
    }

    /** @return the start times of the chapters, at least one at 0 */
    public synchronized int[] getChapters() {
        String[] times = mMedia.containsKey("chapters") ? mMedia.get("chapters").split(",")
                : new String[] {"0"};
        int[] chapters = new int[times.length];
        for (int i = 0; i < times.length; i++) {
            chapters[i] = Integer.parseInt(times[i].trim());
        }
        return chapters;
    }

    /** Starts or goes on playing. */
    public synchronized void play() {
        if (!mPlaying) {
            mStartedAt = SystemClock.uptimeMillis();
            mPlaying = true;
            mHandler.postDelayed(mTick, TICK_MS);
        }
    }

    /** Pauses. */
    public synchronized void pause() {
        if (mPlaying) {
            mPositionBase = getPosition();
            mPlaying = false;
            mHandler.removeCallbacks(mTick);
        }
    }

    /** Stops at the start. */
    public synchronized void stop() {
        pause();
        mPositionBase = 0;
    }

    /** Moves to a position. */
    public synchronized void seekTo(int msec) {
        mPositionBase = Math.max(0, Math.min(msec, mDuration));
        mStartedAt = SystemClock.uptimeMillis();
        mListener.onSeekComplete();
    }

    /** @return the position in ms */
    public synchronized int getPosition() {
        long position = mPositionBase;
        if (mPlaying) {
            position += (long) ((SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
        }
        return (int) Math.max(0, Math.min(position, mDuration));
    }

    /** Sets the speed: above 1 fast forward, below 0 rewind. */
    public synchronized void setSpeed(float speed) {
        mPositionBase = getPosition();
        mStartedAt = SystemClock.uptimeMillis();
        mSpeed = speed;
    }

    /** Sets the volume, 0 to 1. */
    public synchronized void setVolume(float volume) {
        mVolume = volume;
    }

    /** @return the volume */
    public synchronized float getVolume() {
        return mVolume;
    }

    /** Sets whether the medium starts again at its end. */
    public synchronized void setLooping(boolean looping) {
        mLooping = looping;
    }

    /** The device's own controls start playing, as its user would. */
    public void startByDevice() {
        play();
        mListener.onPlayingChanged(true);
    }

    /** The device's own controls pause, as its user would. */
    public void pauseByDevice() {
        pause();
        mListener.onPlayingChanged(false);
    }

    /** Stops and forgets the source. */
    public synchronized void release() {
        stop();
        mMedia.clear();
        mDuration = -1;
    }

    private void tick() {
        boolean ended;
        synchronized (this) {
            int position = getPosition();
            ended = mPlaying && (position >= mDuration || (mSpeed < 0 && position == 0));
            if (ended && mLooping && mSpeed > 0) {
                mPositionBase = 0;
                mStartedAt = SystemClock.uptimeMillis();
                ended = false;
            } else if (ended) {
                pause();
            }
            if (mPlaying) {
                mHandler.postDelayed(mTick, TICK_MS);
            }
        }
        reportBuffering();
        if (ended) {
            mListener.onCompletion();
        }
    }

    /** Reports how much of a progressive download is there. */
    private void reportBuffering() {
        if (mTotalSize > 0) {
            long size = new File(mSource).length();
            mListener.onBufferingUpdate((int) Math.min(100, size * 100 / mTotalSize));
        }
    }
}
