/*
 * Runs a background loop that calls the listener's feedPlayPosition about every 50 ms until kill
 * stops it. setListener must be called before start. kill clears the flag, waits for the loop to
 * end, then drops the listener.
 */
package com.sonyericsson.musicvisualizer;

import com.sonyericsson.musicvisualizer.util.MusicVisualizerDebugUtil;

class UXPlayPositionFeedingThread extends Thread {
    /**
     * volatile, so the loop sees the write from kill without other locking.
     */
    private volatile boolean mLiving = true;
    private PlayPositionFeedingListenr mListener;
    private static final String TAG = "UXPlayPositionFeedingThread";
    private static final long FEED_PLAY_POSITION_SLEEPTIME = 50;
    
    public void setListener(PlayPositionFeedingListenr listener) {
        mListener = listener;
    }
    public void kill() {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "kill in Event Listener");
        mLiving = false;
        try {
            // Blocks the caller until the current pass and sleep finish; calling kill from this
            // thread itself would wait forever.
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mListener = null;
        }
    }
    public void run() {
        try {
            while (mLiving){
                mListener.feedPlayPosition();
                Thread.sleep(FEED_PLAY_POSITION_SLEEPTIME);
            }
        } catch(Exception e) {
            // Any exception, such as a null listener or an interrupt during sleep, ends the loop
            // for good.
            e.printStackTrace();
        }
        super.run();
    }
    
    public interface PlayPositionFeedingListenr {
        void feedPlayPosition();
    }
}
