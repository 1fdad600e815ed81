/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import java.util.ArrayList;
import java.util.List;

/**
 * The order of a query's rows, by raw columns.
 */
public class SortOrder {

    /** The direction of a key. */
    public enum Order {
        ASCEND, DESCEND
    }

    private final List<String> mKeys = new ArrayList<String>();

    /**
     * Adds a key after those added before.
     *
     * @param column the raw column
     * @param order the direction
     */
    public void add(String column, Order order) {
        mKeys.add(column + (order == Order.DESCEND ? " DESC" : " ASC"));
    }

    String toSql() {
        return mKeys.isEmpty() ? null : android.text.TextUtils.join(", ", mKeys);
    }
}
