/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes the media database.
 */
public class MediaDatabaseClient {

    private final SQLiteDatabase mDb;

    /**
     * Opens the database of the context's application.
     *
     * @param context the context
     */
    public MediaDatabaseClient(Context context) {
        mDb = Database.of(context);
    }

    /** @return the rows of a condition, with the raw columns of the projection */
    public Cursor query(QueryCondition qc, String[] projection) throws MediaDatabaseException {
        try {
            Cursor cursor = qc.query(mDb, projection);
            if (qc.getWindowWidth() > 0 && cursor instanceof SQLiteCursor) {
                ((SQLiteCursor) cursor).setWindow(new CursorWindow(null, qc.getWindowWidth()));
            }
            return cursor;
        } catch (SQLException e) {
            throw new MediaDatabaseException(e.getMessage());
        }
    }

    /** @return the id of the new playlist or member */
    public long insert(InsertCondition ic, ContentValues values) throws MediaDatabaseException {
        try {
            return ic.insert(mDb, values);
        } catch (SQLException e) {
            throw new MediaDatabaseException(e.getMessage());
        }
    }

    /** @return how many rows were inserted */
    public int bulkInsert(InsertCondition ic, ContentValues[] values)
            throws MediaDatabaseException {
        mDb.beginTransaction();
        try {
            for (ContentValues each : values) {
                insert(ic, each);
            }
            mDb.setTransactionSuccessful();
            return values.length;
        } finally {
            mDb.endTransaction();
        }
    }

    /** @return how many rows were updated */
    public int update(UpdateCondition uc, ContentValues values) throws MediaDatabaseException {
        try {
            return uc.update(mDb, values);
        } catch (SQLException e) {
            throw new MediaDatabaseException(e.getMessage());
        }
    }

    /** @return how many objects were deleted */
    public int delete(DeleteCondition dc) throws MediaDatabaseException {
        try {
            return dc.delete(mDb);
        } catch (SQLException e) {
            throw new MediaDatabaseException(e.getMessage());
        }
    }

    /**
     * Reads rich metadata of a medium: "coverart", "artist_image" (CoverArt), "smfmf" (Smfmf) or
     * "synclyric" (SyncLyric).
     *
     * @return the metadata, or null when the medium has none
     */
    public Object getRichMetadata(Constant.Volume volume, long id, String key, Class<?> type)
            throws MediaDatabaseException {
        boolean smfmf = "smfmf".equals(key);
        String[] columns = smfmf ? new String[] {"smfmf_v1", "smfmf_v2"} : new String[] {key};
        try (Cursor cursor = mDb.query(SmartConditionFactory.OBJECTS, columns, "_id = ?",
                new String[] {String.valueOf(id)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new MediaDatabaseException("no object " + id);
            }
            if (smfmf) {
                return cursor.isNull(0) && cursor.isNull(1) ? null
                        : new Smfmf(cursor.getBlob(0), cursor.getBlob(1));
            }
            return cursor.isNull(0) ? null : getRichMetadata(cursor.getBlob(0), type);
        } catch (SQLException e) {
            throw new MediaDatabaseException(e.getMessage());
        }
    }

    /** @return the rich metadata of a raw column's bytes */
    public Object getRichMetadata(byte[] blob, Class<?> type) {
        return type == SyncLyric.class ? new SyncLyric(blob) : new CoverArt(blob);
    }

    /** Writes rich metadata of a medium; null clears it. */
    public void setRichMetadata(Constant.Volume volume, long id, String key, Object value)
            throws MediaDatabaseException {
        ContentValues values = new ContentValues();
        if (value instanceof Smfmf || ("smfmf".equals(key) && value == null)) {
            Smfmf smfmf = (Smfmf) value;
            values.put("smfmf_v1", smfmf != null ? smfmf.mVersion1 : null);
            values.put("smfmf_v2", smfmf != null ? smfmf.mVersion2 : null);
            values.put("smfmf_12tonev1_state", smfmf != null && smfmf.mVersion1 != null ? 1 : 0);
            values.put("smfmf_12tonev2_state", smfmf != null && smfmf.mVersion2 != null ? 1 : 0);
        } else if (value instanceof SyncLyric) {
            values.put(key, ((SyncLyric) value).mData);
        } else {
            values.put(key, value != null ? ((CoverArt) value).mData : null);
        }
        try {
            if (mDb.update(SmartConditionFactory.OBJECTS, values, "_id = ?",
                    new String[] {String.valueOf(id)}) == 0) {
                throw new MediaDatabaseException("no object " + id);
            }
        } catch (SQLException e) {
            throw new MediaDatabaseException(e.getMessage());
        }
    }
}
