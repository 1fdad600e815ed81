package com.sonyericsson.mediaproxy.content.genie;

import com.sony.walkman.mediadb.SyncLyric;
import com.sonyericsson.mediaproxy.content.lyrics.Lyric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SyncLyric contains Lyric data initially fetched from the database.
 */
public class GenieSyncLyric implements Lyric {

    private final SyncLyric mSyncLyric;
    private boolean mIsInitialized;

    private final List<SyncLyricLine> mLyricLines = new ArrayList<SyncLyricLine>();

    // 0: not set up, 1: accessible, 2: no license, 3: unsupported data
    private int mStatus = 0;

    /**
     * Creates a new GenieSyncLyric.
     *
     * @param syncLyric the Genie SyncLyric to use.
     */
    public GenieSyncLyric(SyncLyric syncLyric) {
        if (syncLyric == null) {
            throw new IllegalArgumentException("SyncLyric not allowed to be null");
        }
        this.mSyncLyric = syncLyric;
    }

    /**
     * Must be called before calling secondary methods of object.
     */
    @Override
    public void setup() {
        // Setup runs only once, so a failed setup is not retried and its status stays. If an
        // exception is thrown partway through, the lines already added remain.
        if (!mIsInitialized) {
            try {
                final Iterator<SyncLyric.SyncLyricLine> itr = mSyncLyric.getSyncLyricLineIterator();
                // A null iterator leaves no lines but still sets status 1.
                if (itr != null) {
                    while (itr.hasNext()) {
                        SyncLyric.SyncLyricLine line = itr.next();
                        // The line time is cast to int.
                        mLyricLines.add(new GenieSyncLyric.SyncLyricLine(line.getValue(), (int)line.getTime()));
                    }
                }
                mStatus = 1;
            } catch (com.sony.walkman.mediadb.Lyric.InvalidLicenseException e) {
                mStatus = 2;
            } catch (com.sony.walkman.mediadb.Lyric.InvalidDataException e) {
                mStatus = 3;
            }
            mIsInitialized = true;
        }
    }

    /**
     * Gets the SyncLyric status value.
     *
     * @return the status value
     */
    @Override
    public int getStatus() {
        return mStatus;
    }

    /**
     * Gets the Lyric lines.
     *
     * @return the list of lyric lines
     */
    @Override
    public List<String> getLines() {
        // A new list is built on every call, so changes made by the caller do not reach
        // mLyricLines.
        List<String> lines = new ArrayList<String>();
        for (SyncLyricLine line : mLyricLines) {
            lines.add(line.getLyricLine());
        }
        return lines;
    }

    /**
     * Gets the time for the line.
     *
     * @param index the index of the lyric line
     * @return a time value for the play position.
     */
    @Override
    public int getTime(int index) {
        // A negative index is not checked here; the list itself throws IndexOutOfBoundsException
        // for it.
        if (index >= mLyricLines.size()) {
            throw new IndexOutOfBoundsException("Index exceeds Lyrics line size.");
        }
        return mLyricLines.get(index).getPlayTime();
    }

    /**
     * Gets the index of the line for specified play position.
     * Works only for Synchronous lyrics.
     *
     * @param time the play position time in ms
     * @return the line index or -1 if no lyrics exists.
     */
    @Override
    public int getIndex(int time) {
        int ret = -1;
        if (mLyricLines.size() == 0) {
            //No lyrics exists
            return ret;
        }

        // Scanning from the end returns the last line whose time is at or before the given time,
        // which assumes lines are in ascending time order. With times 0, 5000 and 9000, time 6000
        // gives 1. A time before the first line gives -1.
        for (int i = mLyricLines.size() - 1; i >= 0; i--) {
            SyncLyricLine line = mLyricLines.get(i);
            if (line.getPlayTime() <= time) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Checks if the Lyrics is synchronous, that is,
     * it has time data for each line.
     * @return true if synchronous lyric, otherwise false.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * Container class representing a Lyric line.
     */
    private static class SyncLyricLine {

        private final String mLyricLine;

        private final int mPlayTime;

        SyncLyricLine(String lyricLine, int time) {
            mLyricLine = lyricLine;
            mPlayTime = time;
        }

        String getLyricLine() {
            return mLyricLine;
        }

        int getPlayTime() {
            return mPlayTime;
        }

    }

}
