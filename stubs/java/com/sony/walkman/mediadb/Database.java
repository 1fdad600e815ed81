/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database file. Every object (audio and video media, playlists, playlist members) is a row
 * of one table, so ids are unique across them; genre names have ids of their own.
 */
public final class Database {

    /** The provider authority of the database's uris. */
    public static final String AUTHORITY = "com.sony.walkman.mediadb";

    private static final String NAME = "walkman_media.db";
    private static SQLiteOpenHelper sHelper;
    private static String sPath;

    private Database() {
    }

    /**
     * Opens the database of a context's application.
     *
     * @param context the context
     * @return the database
     */
    public static synchronized SQLiteDatabase of(Context context) {
        Context application = context.getApplicationContext();
        String path = application.getDatabasePath(NAME).getPath();
        if (!path.equals(sPath)) {
            sPath = path;
            sHelper = new SQLiteOpenHelper(application, NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE objects (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " kind TEXT NOT NULL DEFAULT 'audio', mime_type TEXT, title TEXT,"
                            + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
                            + " year INTEGER, duration INTEGER, filepath TEXT, track INTEGER,"
                            + " size INTEGER, date_added INTEGER, date_modified INTEGER,"
                            + " title_sortstr TEXT, album_sortstr TEXT, artist_sortstr TEXT,"
                            + " genre TEXT, play_count INTEGER, cleanup_flag INTEGER,"
                            + " cleanup_publicid TEXT, fingerprint TEXT, broadcasting_station TEXT,"
                            + " artist_facex INTEGER, artist_facey INTEGER, artist_facew INTEGER,"
                            + " artist_faceh INTEGER, smfmf_12tonev1_state INTEGER DEFAULT 0,"
                            + " smfmf_12tonev2_state INTEGER DEFAULT 0, coverart BLOB,"
                            + " smfmf_v1 BLOB, smfmf_v2 BLOB, synclyric BLOB, artist_image BLOB,"
                            + " parent_id INTEGER, reference_id INTEGER, child_index INTEGER,"
                            + " playlist_type INTEGER)");
                    db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " name TEXT UNIQUE)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }
}
