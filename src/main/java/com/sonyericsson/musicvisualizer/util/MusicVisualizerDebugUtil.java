/*
 * Debug-only log and timing helpers; each method does nothing unless IS_DEBUG, fixed false here,
 * is true. checkTime logs milliseconds since its own previous call, while checkTotalTime keeps a
 * separate clock.
 */
package com.sonyericsson.musicvisualizer.util;

import android.util.Log;

public class MusicVisualizerDebugUtil {
    public final static boolean IS_DEBUG = false;

    public static void showLog(String TAG , String log) {
        if (IS_DEBUG) {
            Log.i(TAG,"[showlog]  " + log);
        }
    }

    private static long mStartTime = 0;
    private static long mEndTime = 0;
    private static long mStartTotalTime = 0;
    private static long mEndTotalTime = 0;

    public static void checkTime(String tag) {
        if(IS_DEBUG) {
            mEndTime = System.currentTimeMillis();
            // mStartTime begins at zero, so the first call's delta is the full current epoch time
            // in milliseconds.
            long delt = mEndTime - mStartTime;
            mStartTime = mEndTime;
            Log.i("CheckTime","[time]  "+tag+" delt = "+delt);
        }
    }

    public static void checkTotalTime(String tag) {
        if(IS_DEBUG) {
            // Zero means the clock has not started, so the first call only records the start and
            // logs nothing.
            if(mStartTotalTime == 0) {
                mStartTotalTime = System.currentTimeMillis();
                return;
            }
            mEndTotalTime = System.currentTimeMillis();
            long delt = mEndTotalTime - mStartTotalTime;
            mStartTotalTime = mEndTotalTime;
            Log.i("CheckTime","[time]  "+tag+" totaldelt = "+delt);
        }
    }

}
