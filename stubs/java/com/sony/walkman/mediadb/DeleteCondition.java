/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A delete of an object: a medium with the members that refer to it, a playlist with its
 * members, or a member.
 */
public class DeleteCondition {

    /** What a delete removes. */
    public enum DeleteOption {
        /** The database entry only. */
        DBENTRY_ONLY,
        /** The database entry and the media file. */
        DBENTRY_AND_MEDIAFILE
    }

    private final long mId;
    private DeleteOption mOption = DeleteOption.DBENTRY_ONLY;

    DeleteCondition(long id) {
        mId = id;
    }

    /** Sets what the delete removes. */
    public void setDeleteOption(DeleteOption option) {
        mOption = option;
    }

    int delete(SQLiteDatabase db) {
        String[] id = {String.valueOf(mId)};
        if (mOption == DeleteOption.DBENTRY_AND_MEDIAFILE) {
            try (Cursor cursor = db.query("objects", new String[] {"filepath"}, "_id = ?", id,
                    null, null, null)) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
            }
        }
        db.delete("objects", "kind = 'member' AND (parent_id = ? OR reference_id = ?)",
                new String[] {id[0], id[0]});
        return db.delete("objects", "_id = ?", id);
    }
}
