/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.EnumSet;

/**
 * An insert: a new playlist, or tracks into a playlist.
 */
public class InsertCondition {

    /** Options of an insert. */
    public enum InsertOption {
        /** Tracks are inserted without checking that they exist. */
        OMIT_VERIFICATION
    }

    private final long mPlaylistId;
    private final EnumSet<InsertOption> mOptions = EnumSet.noneOf(InsertOption.class);

    /** @param playlistId the playlist to insert into, or -1 for a new playlist */
    InsertCondition(long playlistId) {
        mPlaylistId = playlistId;
    }

    /** Adds an option. */
    public void addOption(InsertOption option) {
        mOptions.add(option);
    }

    /**
     * Inserts a playlist (values: title) or a member (values: _id of the track, and child_index,
     * at the end when it is missing).
     */
    long insert(SQLiteDatabase db, ContentValues values) throws MediaDatabaseException {
        ContentValues row = new ContentValues();
        if (mPlaylistId == -1) {
            row.put("kind", "playlist");
            row.put("title", values.getAsString("title"));
            row.put("playlist_type", 6);
        } else {
            Long trackId = values.getAsLong("_id");
            if (trackId == null || (!mOptions.contains(InsertOption.OMIT_VERIFICATION)
                    && DatabaseUtils.queryNumEntries(db, "objects", "_id = ? AND kind = 'audio'",
                            new String[] {String.valueOf(trackId)}) == 0)) {
                throw new MediaDatabaseException("no track " + trackId);
            }
            Long index = values.getAsLong("child_index");
            if (index == null) {
                index = DatabaseUtils.queryNumEntries(db, "objects",
                        "kind = 'member' AND parent_id = ?",
                        new String[] {String.valueOf(mPlaylistId)});
            }
            row.put("kind", "member");
            row.put("parent_id", mPlaylistId);
            row.put("reference_id", trackId);
            row.put("child_index", index);
        }
        return db.insertOrThrow("objects", null, row);
    }
}
