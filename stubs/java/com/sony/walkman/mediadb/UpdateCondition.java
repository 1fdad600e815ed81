/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * An update: of an object's columns, of a member's place in its playlist, or of a playlist's
 * whole member list.
 */
public class UpdateCondition {

    private final long mId;
    private final int mFrom;
    private final int mTo;
    private final long[] mIds;

    private UpdateCondition(long id, int from, int to, long[] ids) {
        mId = id;
        mFrom = from;
        mTo = to;
        mIds = ids;
    }

    static UpdateCondition object(long id) {
        return new UpdateCondition(id, -1, -1, null);
    }

    static UpdateCondition move(long playlistId, int from, int to) {
        return new UpdateCondition(playlistId, from, to, null);
    }

    static UpdateCondition replace(long playlistId, long[] ids) {
        return new UpdateCondition(playlistId, -1, -1, ids);
    }

    int update(SQLiteDatabase db, ContentValues values) {
        if (mIds != null) {
            db.delete("objects", "kind = 'member' AND parent_id = ?", args(mId));
            for (int i = 0; i < mIds.length; i++) {
                ContentValues member = new ContentValues();
                member.put("kind", "member");
                member.put("parent_id", mId);
                member.put("reference_id", mIds[i]);
                member.put("child_index", i);
                db.insert("objects", null, member);
            }
            return mIds.length;
        }
        if (mFrom != -1) {
            return move(db);
        }
        if (values.containsKey("genre") && values.getAsString("genre") != null) {
            ContentValues genre = new ContentValues();
            genre.put("name", values.getAsString("genre"));
            db.insertWithOnConflict("genres", null, genre, SQLiteDatabase.CONFLICT_IGNORE);
        }
        return db.update("objects", values, "_id = ?", args(mId));
    }

    /** Moves the member at position mFrom to position mTo and numbers the members again. */
    private int move(SQLiteDatabase db) {
        List<Long> members = new ArrayList<Long>();
        try (Cursor cursor = db.query("objects", new String[] {"_id"},
                "kind = 'member' AND parent_id = ?", args(mId), null, null, "child_index, _id")) {
            while (cursor.moveToNext()) {
                members.add(cursor.getLong(0));
            }
        }
        if (mFrom >= members.size() || mTo >= members.size()) {
            return 0;
        }
        members.add(mTo, members.remove(mFrom));
        for (int i = 0; i < members.size(); i++) {
            ContentValues index = new ContentValues();
            index.put("child_index", i);
            db.update("objects", index, "_id = ?", args(members.get(i)));
        }
        return 1;
    }

    private static String[] args(long id) {
        return new String[] {String.valueOf(id)};
    }
}
