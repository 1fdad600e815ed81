/*
 * Collects seek and pause availability flags in a keyed map, writes them into a Parcel in the
 * layout Android's Metadata parser reads, and parses that Parcel into a Metadata object. The
 * layout is a total-size int, a marker int, then one record per entry. The total is computed
 * before any record is written, so getItemSize and writeEntryToParcel must agree on each record's
 * byte count. Setters and build are synchronized on the builder, so the size pass and the write
 * pass see the same map contents.
 */
package com.sonyericsson.mediaproxy.player.common;

import android.media.Metadata;
import android.os.Parcel;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * The AndroidMetadataBuilder is used for build metadata object of Android.
 * @hide
 */
public final class AndroidMetadataBuilder {

    private static final String KLAZZ_LOG = AndroidMetadataBuilder.class.getSimpleName();

    private static final int BOOLEAN_TRUE = 1;
    private static final int BOOLEAN_FALSE = 0;
    private static final int RECORD_HEADER_SIZE = 3 * Integer.SIZE / Byte.SIZE;
    /**
     * Sizes are in bytes: 32 bits / 8 gives 4 per int, so the metadata header (size plus marker)
     * is 8.
     */
    private static final int INT_32_SIZE = Integer.SIZE / Byte.SIZE;
    private static final int META_HEADER_SIZE = 2 * Integer.SIZE / Byte.SIZE;
    private static final int META_MARKER = 0x4D455441;

    /**
     * Keyed by Metadata constants; setting a key again overwrites it, so each key yields at most
     * one record.
     */
    private final Map<Integer, Object> mValueMap = new HashMap<Integer, Object>();

    /**
     * Sets whether or not seeking is possible.
     * @param seekAvailable true if seeking is possible, false otherwise
     * @return the builder.
     */
    public synchronized AndroidMetadataBuilder setSeekAvailability(boolean seekAvailable) {
        mValueMap.put(Metadata.SEEK_AVAILABLE, Boolean.valueOf(seekAvailable));
        return this;
    }

    /**
     * Sets whether or not pausing is possible.
     * @param pauseAvailable true if pausing is possible, false otherwise
     * @return the builder.
     */
    public synchronized AndroidMetadataBuilder setPauseAvailability(boolean pauseAvailable) {
        mValueMap.put(Metadata.PAUSE_AVAILABLE, Boolean.valueOf(pauseAvailable));
        return this;
    }

    /**
     * Builds the Android Metadata object.
     * @return the Android Metadata object.
     */
    public synchronized Metadata build() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel);
        // Rewinds to the start so parse begins at the size header instead of past the written
        // data.
        parcel.setDataPosition(0);

        Metadata metadata = new Metadata();
        boolean success = metadata.parse(parcel);
        // On a parse failure the parcel is recycled and null is returned, so callers of build must
        // handle null.
        if (!success) {
            Log.e("MediaProxyPlayer", KLAZZ_LOG
                    + " metadata parse error! Metadata class may be inconsistency with"
                    + "build version!");
            parcel.recycle();
            metadata = null;
        }
        return metadata;
    }

    private void writeToParcel(Parcel parcel) {
        // The total includes the 8-byte header; with both flags set it is 8 + 16 + 16 = 40.
        int totalSize = getTotalSize();
        parcel.writeInt(totalSize);
        // write marker
        parcel.writeInt(META_MARKER);
        // write data
        Iterator<Entry<Integer, Object>> iterator = mValueMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Integer, Object> curValue = iterator.next();
            int key = curValue.getKey();
            Object value = curValue.getValue();
            writeEntryToParcel(parcel, key, value);
        }
    }

    private void writeEntryToParcel(Parcel parcel, int key, Object value) {
        if (value == null) {
            throw new IllegalStateException("value cannot be null! Map would be corrupted!");
        }
        // A record is four ints (size, key, value type, value), which is the 16 bytes getItemSize
        // reports.
        int curItemSize = getItemSize(key, value);
        parcel.writeInt(curItemSize);
        parcel.writeInt(key);
        switch (key) {
            case Metadata.PAUSE_AVAILABLE:
            case Metadata.SEEK_AVAILABLE: {
                parcel.writeInt(Metadata.BOOLEAN_VAL);
                Boolean bool = (Boolean)value;
                // Booleans travel as the int 1 or 0.
                parcel.writeInt(bool.booleanValue() ? BOOLEAN_TRUE : BOOLEAN_FALSE);
                break;
            }
            // The shown setters add only the two boolean keys, so this branch is hit only if a key
            // without a case here is put into the map.
            default:
                throw new IllegalArgumentException("KEY is not supported! : " + key);
        }
    }

    private int getTotalSize() {
        int totalSize = META_HEADER_SIZE;

        Iterator<Entry<Integer, Object>> iterator = mValueMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Integer, Object> curValue = iterator.next();
            int itemSize = getItemSize(curValue.getKey(), curValue.getValue());
            totalSize += itemSize;
        }
        return totalSize;
    }

    private int getItemSize(int key, Object value) {
        // The -1 is never returned, since every key without a case throws first.
        int curItemSize = -1;
        if (value == null) {
            throw new IllegalStateException("value cannot be null! Map would be corrupted!");
        }
        switch (key) {
            case Metadata.PAUSE_AVAILABLE:
            case Metadata.SEEK_AVAILABLE:
                curItemSize = 4 * INT_32_SIZE; //it always is 4 Integer size,
                break;//that is specified in Android framework
            default:
                throw new IllegalArgumentException("KEY is not supported! : " + key);
        }
        return curItemSize;
    }
}
