/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: only the members that GenieContentResolverWrapper and
 * GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import android.net.Uri;

public class QueryCondition {
    public static class ResolverArgs {
        public Uri getUri() { return null; }
    }
    public void addSelection(Selection selection) { }
    public void setSortOrder(SortOrder order) { }
    public void setLimit(int limit) { }
    public void setWindowWidth(int width) { }
    public ResolverArgs createResolverArgs() { return null; }
}
