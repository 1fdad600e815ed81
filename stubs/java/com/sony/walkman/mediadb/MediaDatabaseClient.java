/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: only the members that GenieContentResolverWrapper and
 * GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class MediaDatabaseClient {
    public MediaDatabaseClient(Context context) { }
    public Cursor query(QueryCondition qc, String[] projection) throws MediaDatabaseException { return null; }
    public long insert(InsertCondition ic, ContentValues values) throws MediaDatabaseException { return 0; }
    public int bulkInsert(InsertCondition ic, ContentValues[] values) throws MediaDatabaseException { return 0; }
    public int update(UpdateCondition uc, ContentValues values) throws MediaDatabaseException { return 0; }
    public int delete(DeleteCondition dc) throws MediaDatabaseException { return 0; }
    public Object getRichMetadata(Constant.Volume volume, long id, String key, Class<?> type) throws MediaDatabaseException { return null; }
    public Object getRichMetadata(byte[] blob, Class<?> type) { return null; }
    public void setRichMetadata(Constant.Volume volume, long id, String key, Object value) throws MediaDatabaseException { }
}
