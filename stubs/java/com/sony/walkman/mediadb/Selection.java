/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: only the members that GenieContentResolverWrapper and
 * GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

public class Selection {
    public static Selection eq(String column, Object value) { return null; }
    public static Selection ne(String column, Object value) { return null; }
    public static Selection like(String column, String pattern) { return null; }
    public static Selection isNull(String column) { return null; }
    public Selection or(Selection other) { return null; }
}
