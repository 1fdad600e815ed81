/*
 * Stand-in for the Android media store (authority "media"): the tables and columns that the app
 * and the content library read, on SQLite; each row's _data names a real file.
 */
package com.sonyericsson.musicvisualizer.host;

import android.net.Uri;

import java.util.List;

/**
 * The media store: audio media and albums.
 */
public class MediaStoreProvider extends TableProvider {

    /** The media store's authority. */
    public static final String AUTHORITY = "media";

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT,"
                    + " album TEXT, album_id INTEGER, artist_id INTEGER, duration INTEGER,"
                    + " is_music INTEGER DEFAULT 1)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist TEXT,"
                    + " album_art TEXT)",
        };
    }

    @Override
    protected String table(Uri uri, Where where) {
        // <volume>/audio/<kind>[/<id>]
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !"audio".equals(path.get(1))) {
            return null;
        }
        if (path.size() == 4) {
            where.eq("_id", path.get(3));
        }
        switch (path.get(2)) {
            case "media":
                return "audio";
            case "albums":
                return "albums";
            default:
                return null;
        }
    }
}
