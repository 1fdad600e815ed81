/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition on the raw columns of a query's rows.
 */
public class Selection {

    final String mClause;
    final List<String> mArgs;
    /** Whether the condition holds with all others of a query, not as an alternative. */
    final boolean mAll;

    private Selection(String clause, List<String> args, boolean all) {
        mClause = clause;
        mArgs = args;
        mAll = all;
    }

    private static Selection of(String clause, boolean all, Object... args) {
        List<String> values = new ArrayList<String>();
        for (Object arg : args) {
            values.add(String.valueOf(arg));
        }
        return new Selection(clause, values, all);
    }

    /** @return the condition column = value */
    public static Selection eq(String column, Object value) {
        return of(column + " = ?", false, value);
    }

    /** @return the condition column != value */
    public static Selection ne(String column, Object value) {
        return of(column + " != ?", true, value);
    }

    /** @return the condition column LIKE pattern */
    public static Selection like(String column, String pattern) {
        return of(column + " LIKE ?", false, pattern);
    }

    /** @return the condition column IS NULL */
    public static Selection isNull(String column) {
        return of(column + " IS NULL", false);
    }

    /** @return the condition that this or the other holds */
    public Selection or(Selection other) {
        List<String> args = new ArrayList<String>(mArgs);
        args.addAll(other.mArgs);
        return new Selection("(" + mClause + ") OR (" + other.mClause + ")", args, false);
    }
}
