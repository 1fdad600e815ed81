/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A query of the media database: a list of rows (media, or media grouped into albums, artists,
 * genres or years, playlists, a playlist's members), narrowed by selections, sorted and limited.
 * Of the selections added to a condition, the not-equal ones all hold, and of the others, which
 * are alternatives, at least one.
 */
public class QueryCondition {

    /**
     * What a content resolver needs to observe the rows of a condition.
     */
    public static class ResolverArgs {
        private final Uri mUri;

        ResolverArgs(Uri uri) {
            mUri = uri;
        }

        /** @return the uri of the condition's rows */
        public Uri getUri() {
            return mUri;
        }
    }

    private final String mSource;
    private final String mWhere;
    private final List<String> mWhereArgs;
    private final String mGroupBy;
    private final Map<String, String> mColumns = new HashMap<String, String>();
    private final String mDefaultOrder;
    private final String mPath;
    private final List<Selection> mSelections = new ArrayList<Selection>();
    private SortOrder mSortOrder;
    private int mLimit = -1;
    private int mWindowWidth = -1;

    /**
     * @param source the rows: a table or a sub-query
     * @param where the condition that makes the list, or null
     * @param whereArgs its arguments
     * @param groupBy the raw column the rows are grouped by, or null
     * @param columns pairs of a raw column name and the SQL that computes it
     * @param defaultOrder the order when none is set
     * @param path the uri path of the list
     */
    QueryCondition(String source, String where, Object[] whereArgs, String groupBy,
            String[] columns, String defaultOrder, String path) {
        mSource = source;
        mWhere = where;
        mWhereArgs = new ArrayList<String>();
        for (Object arg : whereArgs) {
            mWhereArgs.add(String.valueOf(arg));
        }
        mGroupBy = groupBy;
        for (int i = 0; i < columns.length; i += 2) {
            mColumns.put(columns[i], columns[i + 1]);
        }
        mDefaultOrder = defaultOrder;
        mPath = path;
    }

    /** Takes the rows that the selection holds for: all of them for a not-equal one. */
    public void addSelection(Selection selection) {
        mSelections.add(selection);
    }

    /** Sets the order of the rows. */
    public void setSortOrder(SortOrder order) {
        mSortOrder = order;
    }

    /** Takes at most this many rows. */
    public void setLimit(int limit) {
        mLimit = limit;
    }

    /** Sets the width of the cursor's window. */
    public void setWindowWidth(int width) {
        mWindowWidth = width;
    }

    /** @return the width of the cursor's window, or -1 when none is set */
    int getWindowWidth() {
        return mWindowWidth;
    }

    /** @return the uri that observers of the rows register on */
    public ResolverArgs createResolverArgs() {
        return new ResolverArgs(Uri.parse("content://" + Database.AUTHORITY + "/external/" + mPath));
    }

    Cursor query(SQLiteDatabase db, String[] projection) {
        List<String> columns = new ArrayList<String>();
        for (String column : projection) {
            String sql = mColumns.get(column);
            columns.add(sql == null ? column : sql + " AS " + column);
        }
        List<String> clauses = new ArrayList<String>();
        List<String> args = new ArrayList<String>();
        if (mWhere != null) {
            clauses.add("(" + mWhere + ")");
            args.addAll(mWhereArgs);
        }
        List<String> alternatives = new ArrayList<String>();
        List<String> alternativeArgs = new ArrayList<String>();
        for (Selection selection : mSelections) {
            (selection.mAll ? clauses : alternatives).add("(" + selection.mClause + ")");
            (selection.mAll ? args : alternativeArgs).addAll(selection.mArgs);
        }
        if (!alternatives.isEmpty()) {
            clauses.add("(" + TextUtils.join(" OR ", alternatives) + ")");
            args.addAll(alternativeArgs);
        }
        String order = mSortOrder != null ? mSortOrder.toSql() : null;
        return db.query(mSource, columns.toArray(new String[0]),
                clauses.isEmpty() ? null : TextUtils.join(" AND ", clauses),
                args.toArray(new String[0]), mGroupBy, null,
                order != null ? order : mDefaultOrder, mLimit >= 0 ? String.valueOf(mLimit) : null);
    }
}
