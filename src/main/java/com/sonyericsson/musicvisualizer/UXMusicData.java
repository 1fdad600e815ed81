/*
 * Holds one track's data for the visualizer: length, titles, cover art bytes and bitmap, lyric
 * lines with their times, and a byte block with its ttaState. The main constructor stores the
 * given arrays and bitmap by reference. The copy constructor duplicates the arrays. resetMusicData
 * recycles the bitmap and clears every field except the length.
 */
package com.sonyericsson.musicvisualizer;

import android.graphics.Bitmap;

import com.sonyericsson.musicvisualizer.util.MusicVisualizerDebugUtil;

import java.io.UnsupportedEncodingException;

public class UXMusicData {
    /* package */ static class UXSmfmfData {
        /* package */ MusicVisualizerDefinition.UXTTAState ttaState = null;
        /* package */ byte[] smfmfByteArray = null;
    }
    /* package */ static class UXLyricData {
        /* package */ String[] lyricStringArray = null;
        /* package */ long[] lyricTimeArray = null;
    }
    public static class UXCoverArtData {
        public byte[] coverArtByteArray = null;
    }
    
    public long mMusicLength;
    public String mTrackTitle;
    public String mArtistName;
    public String mAlbumTitle;
    public UXCoverArtData mCoverArt;
    public Bitmap mCoverArtBitmap;
    public UXSmfmfData mSMFMFData;
    /**
     * Lyric times and strings come in as separate arrays; nothing here checks that their lengths
     * match.
     */
    public UXLyricData mLyricData;
    
    private static final String TAG = "UXMusicData";
    
    public UXMusicData(long musicLength,
            MusicVisualizerDefinition.UXTTAState ttaState, String trackTitle,
            String artistName, String albumTitle, byte[] smfmfByteArray,
            byte[] coverArtByteArray, Bitmap coverArtBitmap,
            long[] lyricTimeArray, String[] lyricStringArray)
            throws UnsupportedEncodingException {
        // The holder objects are created first, so their fields can be assigned even when the
        // passed arrays are null.
        mCoverArt = new UXCoverArtData();
        mCoverArtBitmap = null;
        mSMFMFData = new UXSmfmfData();
        mLyricData = new UXLyricData();
        mMusicLength = 0;
        mTrackTitle = null;
        mArtistName = null;
        mAlbumTitle = null;
        
        mMusicLength = musicLength;
        // Each title goes through getStringUTF16, so a null title throws at this point.
        mTrackTitle = getStringUTF16(trackTitle);
        mArtistName = getStringUTF16(artistName);
        mAlbumTitle = getStringUTF16(albumTitle);
        mSMFMFData.smfmfByteArray = smfmfByteArray;
        mSMFMFData.ttaState = ttaState;
        mCoverArt.coverArtByteArray = coverArtByteArray;
        // Kept by reference; resetMusicData later recycles this same Bitmap object.
        mCoverArtBitmap = coverArtBitmap;
        mLyricData.lyricTimeArray = lyricTimeArray;
        mLyricData.lyricStringArray = lyricStringArray;
    }
    
    /**
     * Gives this object its own copy of each array, so later writes to the source's arrays do not
     * reach it. Strings and ttaState are shared, and the bitmap is not carried over, so
     * mCoverArtBitmap stays null in the copy.
     */
    public UXMusicData(UXMusicData otherInstance) {
        mCoverArt = new UXCoverArtData();
        mCoverArtBitmap = null;
        mSMFMFData = new UXSmfmfData();
        mLyricData = new UXLyricData();
        mMusicLength = 0;
        mTrackTitle = null;
        mArtistName = null;
        mAlbumTitle = null;

        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "otherInstance");
        mMusicLength = otherInstance.mMusicLength;
        mSMFMFData.ttaState = otherInstance.mSMFMFData.ttaState;
        mTrackTitle = otherInstance.mTrackTitle;
        mArtistName = otherInstance.mArtistName;
        mAlbumTitle = otherInstance.mAlbumTitle;
        
        // A null array in the source stays null here; an empty one yields a new empty array.
        if (otherInstance.mSMFMFData.smfmfByteArray != null) {
            mSMFMFData.smfmfByteArray = new byte[otherInstance.mSMFMFData.smfmfByteArray.length];
            System.arraycopy(otherInstance.mSMFMFData.smfmfByteArray, 0, mSMFMFData.smfmfByteArray, 0, otherInstance.mSMFMFData.smfmfByteArray.length);
        }
        if (otherInstance.mCoverArt.coverArtByteArray != null) {
            mCoverArt.coverArtByteArray = new byte[otherInstance.mCoverArt.coverArtByteArray.length];
            System.arraycopy(otherInstance.mCoverArt.coverArtByteArray, 0, mCoverArt.coverArtByteArray, 0, otherInstance.mCoverArt.coverArtByteArray.length);
        }
        if (otherInstance.mLyricData.lyricTimeArray != null) {
            mLyricData.lyricTimeArray = new long[otherInstance.mLyricData.lyricTimeArray.length];
            System.arraycopy(otherInstance.mLyricData.lyricTimeArray, 0, mLyricData.lyricTimeArray, 0, otherInstance.mLyricData.lyricTimeArray.length);
        }
        if (otherInstance.mLyricData.lyricStringArray != null) {
            mLyricData.lyricStringArray = new String[otherInstance.mLyricData.lyricStringArray.length];
            // The array is new but its String elements are shared, which is enough because strings
            // are immutable.
            System.arraycopy(otherInstance.mLyricData.lyricStringArray, 0, mLyricData.lyricStringArray, 0, otherInstance.mLyricData.lyricStringArray.length);
        }
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.checkTotalTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "otherInstance end");
    }
    
    /**
     * Recycling affects every holder of this Bitmap, including the caller that passed it to the
     * constructor, so none may draw it afterwards; mMusicLength is left unchanged.
     */
    public void resetMusicData() {
        if (mCoverArtBitmap != null) {
            mCoverArtBitmap.recycle();
        }
        mCoverArtBitmap = null;
        mCoverArt.coverArtByteArray = null;
        mAlbumTitle = null;
        mArtistName = null;
        mTrackTitle = null;
        mLyricData.lyricStringArray = null;
        mLyricData.lyricTimeArray = null;
        mSMFMFData.smfmfByteArray = null;
        mSMFMFData.ttaState = null;
    }
    
    private String getStringUTF16(String st)
            throws UnsupportedEncodingException {
        // Encodes the text to UTF-16 bytes and decodes them again, giving back equal text for
        // well-formed input; the charset is looked up by name, hence the declared
        // UnsupportedEncodingException.
        String retSt = new String(st.getBytes("UTF_16"), "UTF_16");

        return retSt;
    }
}
