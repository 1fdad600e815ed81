package com.sonyericsson.mediaproxy.content.genie;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

/**
 * This wrapper is needed so we can access the Genie database in a column that
 * is not alias-able in original query (SMFMF_VERSIONS), among other conversions
 * and access.
 */
public class GenieCursor extends CursorWrapper {
    /**
     * Results of getSmfmfVersion: -1 means no SMFMF data, and 1 or 2 is the highest version
     * present.
     */
    private static final int SMFMF_NONE = -1;
    private static final int SMFMF_V1 = 1;
    private static final int SMFMF_V2 = 2;

    private final int mType;
    private GenieCursor.UnknownInfo mUnknown;

    /**
     * Creates a new GenieCursor.
     *
     * @param type the datatype (e.g. artist) to work with, given by the Uri.
     * Precondition! The type must be one of the values given by
     * {@link GenieConvertUtil#uriMatch(android.net.Uri)}.
     * @param cursor the SQLite database cursor to wrap.
     * @param unknown the UnknownInfo containing information on the query that
     * returned this cursor.
     */
    public GenieCursor(int type, Cursor cursor, UnknownInfo unknown) {
        super(cursor);
        mType = type;
        mUnknown = unknown;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumnIndex(String columnName) {
        // Caller names are translated for mType first. A name with no mapping gives -1, the same
        // as a column missing from the result set.
        int ret = -1;
        String rawColumnName = GenieConvertUtil.convToRawColumnName(mType, columnName);
        if(rawColumnName != null) {
            ret = super.getColumnIndex(rawColumnName);
        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        // An unmappable name throws, and so does a mapped name that is absent from the result set.
        String rawColumnName = GenieConvertUtil.convToRawColumnName(mType, columnName);
        if(rawColumnName == null) {
            throw new IllegalArgumentException();
        }
        return super.getColumnIndexOrThrow(rawColumnName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getString(int columnIndex) {
        String ret = super.getString(columnIndex);
        // An empty value in the UnknownInfo column is replaced by its stored string. Empty results
        // are then turned into null, so callers only need a null check.
        if(TextUtils.isEmpty(ret) && mUnknown != null &&
                columnIndex == mUnknown.getColumnIndex()) {
            ret = mUnknown.getString();
        }
        if (TextUtils.isEmpty(ret)) {
            ret = null;
        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getInt(int columnIndex) {
        // Any int read from the SMFMF_VERSIONS column's index is computed from the two state
        // columns instead.
        return (columnIndex == super.getColumnIndex(GenieConvertUtil.SMFMF_VERSIONS) ?
                getSmfmfVersion() : super.getInt(columnIndex));
    }

    private int getSmfmfVersion() {
        int ret;
        final int v1Index = super.getColumnIndex("smfmf_12tonev1_state");
        final int v1 = super.getInt(v1Index);

        // v1 state 1 and v2 state 1 give 2. Only v1 state 1 gives 1. A v1 state of anything else
        // gives -1, whatever v2 holds.
        if (v1 == SMFMF_V1) {
            final int v2Index = super.getColumnIndex("smfmf_12tonev2_state");
            final int v2 = super.getInt(v2Index);

            if (v2 == SMFMF_V1) {
                ret = SMFMF_V2;
            } else {
                ret = SMFMF_V1;
            }
        } else {
            ret = SMFMF_NONE;
        }

        return ret;
    }

    /**
     * Container class for unknown string data to be
     * returned when a special URI type is queried.
     * @see GenieCursor#getString
     */
    static class UnknownInfo {
        private final String mString;
        private int mColumnIndex;

        /**
         * Creates a new UnknownInfo.
         * @param string the String to return when queried
         * @param columnIndex the columnIndex to associate this
         * value with.
         */
        UnknownInfo(String string, int columnIndex) {
            mString = string;
            mColumnIndex = columnIndex;
        }

        /**
         * Gets the internal String.
         * @return the internal String
         */
        String getString() {
            return mString;
        }

        /**
         * Gets the column index associated with this UnknownInfo.
         * @return the column index
         */
        int getColumnIndex() {
            return mColumnIndex;
        }
    }

}
