/*
 * Emulates play speeds other than normal by seeking the player on a fixed period instead of
 * changing its rate. setPlaySpeed records the new speed, seeks once at once and schedules a
 * repeating task on a single-thread executor; each tick computes the next target from the elapsed
 * time and the last target and seeks through PlayerAdapter. When a target is 0, lies past the
 * buffered part or reaches the duration, the registered OnWindingSeekListener instances are told.
 * Seeks are ignored until onPlayerPrepared is called, and close shuts the executor down.
 */
package com.sonyericsson.mediaproxy.player.defaultplayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Emulates fast-forward and rewind by periodically seeking the player.
 */
class SeekWindingUtil {

    /**
     * Subtracted from each computed target and added to the step length in setSeekUpdateTime.
     */
    private static final int SEEK_WAIT_TIME = 200;

    public static final int UPDATE_TIME_VIDEO = 400 * 2;

    public static final float NORMAL_SPEED = 1.0f;

    /**
     * Speed last applied; mCurrentSpeed is the speed last requested, and winding acts only when
     * they differ.
     */
    private float mSpeedInPlayer = NORMAL_SPEED;
    private float mCurrentSpeed = mSpeedInPlayer;

    private final ScheduledExecutorService mExecutorService;
    private Future<?> mCurrentSeekTask;
    private final Object mCurrentSeekTaskLock;

    /**
     * Timer period in ms, also the minimum gap isAllow requires between applied speed changes.
     */
    private long mSeekUpdateTime;
    /**
     * Distance moved per tick at speed 1.
     */
    private long mSeekTime;
    /**
     * Target of the last tick, or -1 after a speed change, meaning calcSeekPosition starts from
     * the elapsed time alone.
     */
    private long mLastTarget;
    private volatile boolean mIsStopped;
    /**
     * Time of the last applied speed change, or 0 if none, which lets isAllow pass at once.
     */
    private long mLastCallTime;
    private volatile boolean mIsPlayerPrepared;

    private final PlayerAdapter mPlayerAdapter;

    private final List<OnWindingSeekListener> mListener;

    public SeekWindingUtil(final PlayerAdapter playerAdapter) {
        if (playerAdapter == null) {
            throw new IllegalArgumentException("playerAdapter cannot be null!");
        }

        mPlayerAdapter = playerAdapter;

        mExecutorService = Executors.newSingleThreadScheduledExecutor();

        mCurrentSeekTask = null;
        mCurrentSeekTaskLock = new Object();

        // Defaults until setSeekUpdateTime; here the step equals the period, while
        // setSeekUpdateTime adds SEEK_WAIT_TIME (period 200 gives step 400).
        mSeekUpdateTime = 500;
        mSeekTime = mSeekUpdateTime;
        mLastTarget = -1;
        mIsStopped = false;
        mLastCallTime = 0;
        mIsPlayerPrepared = false;

        // The timer thread iterates over a snapshot, so adding or removing a listener meanwhile
        // is safe.
        mListener = new CopyOnWriteArrayList<SeekWindingUtil.OnWindingSeekListener>();
    }

    public synchronized float getPlaySpeed() {
        return mCurrentSpeed;
    }

    public void resetPlaySpeed() {
        setPlaySpeed(NORMAL_SPEED);
    }

    public synchronized void setPlaySpeed(float speed) {
        mIsStopped = false;
        if (mCurrentSpeed != speed) {
            mLastTarget = -1;
        }
        mCurrentSpeed = speed;
        if (isSpeedDifferentBetweenCurrentAndPlayer()) {
            mSpeedInPlayer = mCurrentSpeed;
            if (Float.compare(mSpeedInPlayer, NORMAL_SPEED) == 0) {
                stopTimer();
                return;
            }
            // When isAllow refuses, the speed is still recorded as applied, but no seek or timer
            // starts.
            if (!mIsStopped && isAllow()) {
                startIfNeeded();
                mLastCallTime = System.currentTimeMillis();
                // Seeks once immediately, then the timer repeats the seek every period, unless that
                // seek reached the head or the end and set the speed back to normal.
                final long newPosition = calcSeekPosition(mSpeedInPlayer, mLastTarget);
                seekTo(newPosition);
                if (Float.compare(mSpeedInPlayer, NORMAL_SPEED) != 0) {
                    startTimer();
                }
            }
        }
    }

    public void startIfNeeded() {
        // Winding from a paused state starts playback first.
        if (isPlayerStartNeeded()) {
            start();
        }
    }

    public void setSeekUpdateTime(long time) {
        mSeekUpdateTime = time;
        mSeekTime = mSeekUpdateTime + SEEK_WAIT_TIME;
    }

    public void onPlayerPrepared() {
        mIsPlayerPrepared = true;
    }

    public void close() {
        stopTimer();
        mExecutorService.shutdownNow();
        mIsPlayerPrepared = false;
    }

    public void addOnWindingSeekListener(final OnWindingSeekListener listener) {
        if (listener != null) {
            mListener.add(listener);
        }
    }

    public void removeOnWindingSeekListener(final OnWindingSeekListener listener) {
        mListener.remove(listener);
    }

    public void stopTimer() {
        synchronized (mCurrentSeekTaskLock) {
            if (mCurrentSeekTask != null) {
                // Interrupts a tick that is running; a cleared mLastCallTime lets the next speed
                // change pass isAllow.
                mCurrentSeekTask.cancel(true);
                mCurrentSeekTask = null;
            }
        }
        mIsStopped = true;
        mLastCallTime = 0;
    }

    synchronized boolean isSpeedDifferentBetweenCurrentAndPlayer() {
        return Float.compare(mCurrentSpeed, mSpeedInPlayer) != 0;
    }

    public boolean isAllow() {
        // With period 200, a first call passes and records time t; calls at t+150 fail and at
        // t+250 pass.
        if (mLastCallTime == 0) {
            mLastCallTime = System.currentTimeMillis();
            return true;
        } else {
            long diff = System.currentTimeMillis() - mLastCallTime;
            return !(diff <= mSeekUpdateTime);
        }
    }

    void seekTo(final long msec) {
        // Besides the prepared check, negative targets, such as -1 from calcSeekPosition, are
        // dropped.
        if (!mIsPlayerPrepared || msec < 0) {
            return;
        }

        final long seekableTime = mPlayerAdapter.getSeekableTime(msec);
        final long duration = mPlayerAdapter.getDuration();

        mPlayerAdapter.changeElapsedTime(seekableTime);

        // Head reached, usually because rewinding clamped the target to 0; listeners run first,
        // then winding stops.
        if (msec == 0) {
            for (OnWindingSeekListener listener : mListener) {
                listener.onSeekToHead();
            }
            resetPlaySpeed();
        } else if (seekableTime < duration && seekableTime < msec) {
            for (OnWindingSeekListener listener : mListener) {
                listener.onSeekToEnd(true);
            }
        } else if (0 < duration && duration <= msec) {
            for (OnWindingSeekListener listener : mListener) {
                listener.onSeekToEnd(false);
            }
        }
    }

    boolean isSeekTaskRunning() {
        synchronized (mCurrentSeekTaskLock) {
            return mCurrentSeekTask != null && !mCurrentSeekTask.isCancelled();
        }
    }

    boolean isPlaying() {
        return mIsPlayerPrepared && mPlayerAdapter.isPlaying();
    }

    boolean isPlayerSuspending() {
        // Always false, so isPlayerStartNeeded depends only on isPlaying.
        return false;
    }

    void startTimer() {
        synchronized (mCurrentSeekTaskLock) {
            // Cancels the previous task so that only one repeating task exists. With a fixed
            // delay, the first tick comes one period after scheduling and each later one a period
            // after the previous ends.
            if (mCurrentSeekTask != null) {
                mCurrentSeekTask.cancel(true);
            }
            mCurrentSeekTask = mExecutorService.scheduleWithFixedDelay(new Runnable() {

                @Override
                public void run() {
                    long newTarget;
                    // Speed and last target are read and updated under the util's lock, shared
                    // with setPlaySpeed; the seek itself runs outside it.
                    synchronized (SeekWindingUtil.this) {
                        newTarget = calcSeekPosition(mSpeedInPlayer, mLastTarget);
                        mLastTarget = newTarget;
                    }
                    seekTo(newTarget);
                }
            }, mSeekUpdateTime, mSeekUpdateTime, TimeUnit.MILLISECONDS);
        }
    }

    long calcSeekPosition(final float speed, final long lastTarget) {
        long newTarget = -1;

        if (mIsPlayerPrepared) {
            long elapsedTime = mPlayerAdapter.getElapsedTime();

            // Forward winding moves from the later of elapsed time and last target, rewinding from
            // the earlier, so a position that has not updated after a seek does not hold winding
            // back.
            if (speed > 0) {
                if (elapsedTime < lastTarget) {
                    elapsedTime = lastTarget;
                }
            } else if (speed < 0) {
                if (lastTarget != -1 && elapsedTime > lastTarget) {
                    elapsedTime = lastTarget;
                }
            }
            // With step 400, speed 2.0 and elapsed 10000 this gives 10000 - 200 + 800 = 10600;
            // speed -2.0 gives 9000, and results below 0 become 0.
            newTarget = (long)(elapsedTime - SEEK_WAIT_TIME + mSeekTime * speed);
            if (newTarget < 0) {
                newTarget = 0;
            }
        }

        return newTarget;
    }

    private void start() {
        if (mIsPlayerPrepared) {
            // Reached only when the player is not playing, so the toggle starts it.
            mPlayerAdapter.playPause();
        }
    }

    private boolean isPlayerStartNeeded() {
        return !isPlayerSuspending() && !isPlaying();
    }

    /**
     * Player operations the util needs; changeElapsedTime performs the seek to a value already
     * limited by getSeekableTime.
     */
    public interface PlayerAdapter {
        void playPause();

        boolean isPlaying();

        long getSeekableTime(long msec);

        long getElapsedTime();

        long getDuration();

        void changeElapsedTime(long msec);
    }

    /**
     * Told when winding reaches position 0, or the buffered limit (true) or the full duration
     * (false).
     */
    public interface OnWindingSeekListener {
        void onSeekToHead();

        void onSeekToEnd(boolean isBuffering);
    }
}
