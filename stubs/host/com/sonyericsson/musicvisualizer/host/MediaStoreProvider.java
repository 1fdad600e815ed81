/*
 * Stand-in for the Android media store (authority "media"): the tables and columns that the app
 * and the content library read, on SQLite; each row's _data names a real file. Playlist and genre
 * members are read with their tracks' columns, playlist members move as
 * MediaStore.Audio.Playlists.Members.moveItem asks, and an artist's albums are the albums of the
 * artist's tracks.
 */
package com.sonyericsson.musicvisualizer.host;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The media store: audio media, albums, artists and their albums, genres, playlists, and the
 * members of genres and playlists.
 */
public class MediaStoreProvider extends TableProvider {

    /** The media store's authority. */
    public static final String AUTHORITY = "media";

    private static final String MEMBERS = "audio_playlists_map";
    private static final String GENRE_MEMBERS = "audio_genres_map";
    private static final String ARTIST_ALBUMS = "artist_albums";

    @Override
    protected String[] schema() {
        // Audio rows hold only these columns and is_music is 1 unless given, whereas the real
        // media store has many more and sets is_music when it scans the file.
        return new String[] {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT,"
                    + " album TEXT, album_id INTEGER, artist_id INTEGER, duration INTEGER,"
                    + " is_music INTEGER DEFAULT 1)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist TEXT,"
                    + " album_art TEXT)",
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT)",
            "CREATE TABLE " + MEMBERS + " (_id INTEGER PRIMARY KEY, playlist_id INTEGER,"
                    + " audio_id INTEGER, play_order INTEGER)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE " + GENRE_MEMBERS + " (_id INTEGER PRIMARY KEY, genre_id INTEGER,"
                    + " audio_id INTEGER)",
        };
    }

    @Override
    protected String table(Uri uri, Where where) {
        // <volume>/audio/<kind>[/<id>[/members[/<id>]]], or <volume>/audio/artists/<id>/albums
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !"audio".equals(path.get(1))) {
            return null;
        }
        if (path.size() >= 5 && "members".equals(path.get(4))) {
            boolean playlist = "playlists".equals(path.get(2));
            if (!playlist && !"genres".equals(path.get(2))) {
                return null;
            }
            where.eq(playlist ? "playlist_id" : "genre_id", path.get(3));
            if (path.size() == 6) {
                where.eq("_id", path.get(5));
            }
            return playlist ? MEMBERS : GENRE_MEMBERS;
        }
        if (path.size() == 5 && "artists".equals(path.get(2)) && "albums".equals(path.get(4))) {
            where.eq("artist_id", path.get(3));
            return ARTIST_ALBUMS;
        }
        if (path.size() == 4) {
            where.eq("_id", path.get(3));
        }
        switch (path.get(2)) {
            case "media":
                return "audio";
            case "albums":
            case "artists":
            case "genres":
            case "playlists":
                return path.get(2);
            default:
                // Paths outside these, such as images or video, find no table here, unlike the
                // real media store.
                return null;
        }
    }

    @Override
    protected String view(String table) {
        switch (table) {
            case MEMBERS:
            case GENRE_MEMBERS:
                // Members get only title, artist, _data, duration and is_music from their track,
                // while the real media store's members carry all audio columns, album and album_id
                // among them.
                return "(SELECT m.*, a.title AS title, a.artist AS artist, a._data AS _data,"
                        + " a.duration AS duration, a.is_music AS is_music FROM " + table
                        + " m JOIN audio a ON a._id = m.audio_id)";
            case ARTIST_ALBUMS:
                // Artist albums lack the real media store's numsongs, first_year and last_year
                // columns.
                return "(SELECT DISTINCT b._id AS _id, b.album AS album, b.artist AS artist,"
                        + " b.album_art AS album_art, a.artist_id AS artist_id"
                        + " FROM albums b JOIN audio a ON a.album_id = b._id)";
            default:
                return table;
        }
    }

    /**
     * A members uri ending in a position with move=true moves the member at that position to the
     * play_order given, and numbers the members again.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!"true".equals(uri.getQueryParameter("move"))) {
            return super.update(uri, values, selection, selectionArgs);
        }
        List<String> path = uri.getPathSegments();
        String playlist = path.get(3);
        int from = Integer.parseInt(path.get(5));
        int to = values.getAsInteger("play_order");
        List<Long> members = new ArrayList<>();
        try (Cursor cursor = db().query(MEMBERS, new String[] {"_id"}, "playlist_id = ?",
                new String[] {playlist}, null, null, "play_order")) {
            while (cursor.moveToNext()) {
                members.add(cursor.getLong(0));
            }
        }
        if (from >= members.size() || to >= members.size()) {
            return 0;
        }
        members.add(to, members.remove(from));
        for (int i = 0; i < members.size(); i++) {
            ContentValues order = new ContentValues();
            order.put("play_order", i);
            db().update(MEMBERS, order, "_id = ?", new String[] {String.valueOf(members.get(i))});
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }
}
