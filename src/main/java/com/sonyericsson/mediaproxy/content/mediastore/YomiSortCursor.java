/*
 * Shows a wrapped cursor's rows in an order fixed once in the constructor. Both cursors are walked
 * in ascending id order to give each row its yomi reading, and the entries are then sorted with
 * the comparator. Each move turns a sorted position into the row's original position and moves the
 * wrapped cursor there, while mPosition keeps the sorted position. A made-up "yomi" column returns
 * the current entry's reading. The constructor closes the yomi cursor and leaves the wrapped
 * cursor open.
 */
package com.sonyericsson.mediaproxy.content.mediastore;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Wraps a cursor and presents its rows sorted by yomi data taken from an extra cursor,
 * exposing the yomi value through a fake "yomi" column.
 */
class YomiSortCursor extends CursorWrapper {

    /**
     * Comparator class for sort list.
     */
    public Comparator<SortEntry> comparator = new Comparator<SortEntry>() {
        // Entries with a non-empty yomi come first, ordered by case-sensitive comparison. Entries
        // without yomi follow, ordered by their order column (the first column when the projection
        // lacks it) ignoring case. Entries where both
        // keys are empty sort last. For example, ("あ", x) comes before ("", "b"), which comes
        // before ("", "").
        @Override
        public int compare(SortEntry entry1, SortEntry entry2) {
            int result = 0;

            // TextUtils.isEmpty treats null and "" alike, so a row whose stored yomi is null sorts
            // as if it had none.
            if (TextUtils.isEmpty(entry1.orderby1)) {
                if (TextUtils.isEmpty(entry2.orderby1)) {
                    if (TextUtils.isEmpty(entry1.orderby2)) {
                        if (!TextUtils.isEmpty(entry2.orderby2)) {
                            result = 1;
                        }
                    } else {
                        if (TextUtils.isEmpty(entry2.orderby2)) {
                            result = -1;
                        } else {
                            result = entry1.orderby2.compareToIgnoreCase(entry2.orderby2);
                        }
                    }
                } else {
                    result = 1;
                }
            } else {
                if (TextUtils.isEmpty(entry2.orderby1)) {
                    result = -1;
                } else {
                    result = entry1.orderby1.compareTo(entry2.orderby1);
                }
            }
            return result;
        }
    };

    /**
     * YOMI_COLUMN_INDEX - added fake YOMI column index.
     */
    private static final int YOMI_COLUMN_INDEX = 10000;

    /**
     * YOMI_COLUMN - added fake YOMI column name.
     */
    private static final String YOMI_COLUMN = "yomi";

    private final Cursor mCursor;

    /**
     * One entry per wrapped row; sorted once at the end of the constructor and never changed
     * after.
     */
    private final ArrayList<SortEntry> mSortList = new ArrayList<SortEntry>();

    /**
     * A sorted position: -1 before the first entry and the list size after the last, matching
     * Cursor's before-first and after-last states.
     */
    private int mPosition = -1;

    /**
     * Constructor
     *
     * @param cursor must not be null
     * @param yomiCursor may be null
     * @param loopColumn in cursor
     * @param yomiLoopColumn in yomi cursor
     * @param yomiOrderColumn in yomi cursor
     * @param orderColumn in cursor
     */
    public YomiSortCursor(Cursor cursor, Cursor yomiCursor, String loopColumn,
            String yomiLoopColumn, String yomiOrderColumn, String orderColumn) {
        super(cursor);
        if (cursor == null) {
            throw new IllegalArgumentException("cursor not allowed to be null");
        }
        mCursor = cursor;

        // An empty cursor leaves the list empty, so every later move returns false.
        if (mCursor != null && mCursor.getCount() > 0) {
            long yomiId = -1;

            // Counts rows as they are read, so it records each entry's original position in the
            // wrapped cursor.
            int i = 0;
            int cursorLoopColumnIndex = cursor.getColumnIndexOrThrow(loopColumn);
            // When the order column is missing, getColumnIndex gives -1 and column 0 is used
            // instead.
            int orderColumnIndex = Math.max(cursor.getColumnIndex(orderColumn), 0);
            if (yomiCursor != null && yomiCursor.getCount() != 0) {
                int yomiCursorLoopColumnIndex = yomiCursor.getColumnIndexOrThrow(yomiLoopColumn);
                int yomiCursorYomiColumnIndex = yomiCursor.getColumnIndexOrThrow(yomiOrderColumn);

                // Step-wise match on ids that rise in both cursors. With cursor ids 1, 2 and 5 and
                // yomi ids 2 and 5, id 1 stops the yomi cursor at 2 with no match, id 2 matches,
                // and id 5 moves it on to 5 and matches.
                while (cursor.moveToNext()) {
                    long cursorId = cursor.getLong(cursorLoopColumnIndex);

                    while (cursorId > yomiId) {
                        if (yomiCursor.moveToNext()) {
                            yomiId = yomiCursor.getLong(yomiCursorLoopColumnIndex);
                        } else {
                            // Once the yomi cursor runs out, yomiId keeps its last value, so
                            // larger cursor ids get no yomi.
                            break;
                        }
                    }
                    SortEntry sortKey = new SortEntry();
                    if (cursorId == yomiId) {
                        // Rows with no matching yomi id keep the default "" and sort after every
                        // row with a reading.
                        sortKey.orderby1 = yomiCursor.getString(yomiCursorYomiColumnIndex);
                    }
                    sortKey.orderby2 = cursor.getString(orderColumnIndex);
                    sortKey.oldPosition = i;
                    mSortList.add(sortKey);
                    i++;
                }
            } else {
                // With no yomi data, every entry has an empty yomi and rows sort by name alone.
                while (cursor.moveToNext()) {
                    SortEntry sortKey = new SortEntry();
                    sortKey.orderby2 = cursor.getString(orderColumnIndex);
                    sortKey.oldPosition = i;
                    mSortList.add(sortKey);
                    i++;
                }
            }
        }

        // Closed here in every case, so callers must not use the yomi cursor after construction.
        if (yomiCursor != null) {
            yomiCursor.close();
        }

        // Collections.sort is stable, so entries that compare equal keep their original row order.
        Collections.sort(mSortList, comparator);
    }

    @Override
    public boolean moveToPosition(int position) {
        boolean ret = false;
        // In range, the sorted entry's oldPosition decides which wrapped row becomes current.
        if (position >= 0 && position < mSortList.size()) {
            mPosition = position;
            SortEntry entry = mSortList.get(position);
            int pos = entry.oldPosition;
            ret = mCursor.moveToPosition(pos);
        } else {
            // Out of range, mPosition is pinned to -1 or to the size, and the raw position goes to
            // the wrapped cursor, which returns false for it.
            if (position < 0) {
                mPosition = -1;
            }
            if (position >= mSortList.size()) {
                mPosition = mSortList.size();
            }
            ret = mCursor.moveToPosition(position);
        }
        return ret;
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public boolean move(int offset) {
        // Offsets are applied to the sorted position, not to the wrapped cursor's position.
        return moveToPosition(mPosition + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public boolean moveToNext() {
        // From the initial -1 this moves to sorted position 0.
        return moveToPosition(mPosition + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mPosition - 1);
    }

    @Override
    public int getColumnIndex(String columnName) {
        int storedColumnIndex = -1;
        if (YOMI_COLUMN.equals(columnName)) {
            storedColumnIndex = YOMI_COLUMN_INDEX;
        } else {
            storedColumnIndex = super.getColumnIndex(columnName);
        }
        return storedColumnIndex;
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        int storedColumnIndex = -1;
        if (YOMI_COLUMN.equals(columnName)) {
            storedColumnIndex = YOMI_COLUMN_INDEX;
        } else {
            storedColumnIndex = super.getColumnIndexOrThrow(columnName);
        }

        return storedColumnIndex;
    }

    @Override
    public String getString(int columnIndex) {
        String ret = null;
        if (columnIndex == YOMI_COLUMN_INDEX) {
            // The current entry's reading, "" when no yomi matched; this requires the cursor to
            // sit on a row.
            ret = mSortList.get(mPosition).orderby1;
        } else {
            // The wrapped cursor already sits on the original row that the last move chose.
            ret = super.getString(columnIndex);
        }
        return ret;
    }

    /**
     * Data class used by the comparator.
     */
    private static class SortEntry {
        /**
         * Yomi reading; stays "" unless a matching yomi row is found.
         */
        String orderby1 = "";
        /**
         * Name from the order column, the tie-breaker for rows without yomi.
         */
        String orderby2;
        /**
         * Row index in the wrapped cursor, used by moveToPosition.
         */
        int oldPosition;
    }
}
