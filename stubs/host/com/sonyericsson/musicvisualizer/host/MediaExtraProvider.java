/*
 * Stand-in for the phone's media-extra provider (MediaExtraStore, authority
 * com.sonyericsson.mediaextra), on SQLite: SMF/MF data of tracks (the bytes in the file that a
 * row's _data names), the yomi of album and artist names, and artist images.
 */
package com.sonyericsson.musicvisualizer.host;

import android.net.Uri;

import com.sonyericsson.mediaextra.provider.MediaExtraStore;

import java.util.Arrays;
import java.util.List;

/**
 * The media-extra provider.
 */
public class MediaExtraProvider extends TableProvider {

    /** The provider's authority. */
    public static final String AUTHORITY = MediaExtraStore.AUTHORITY;

    private static final List<String> TABLES =
            Arrays.asList("smfmfinfo", "albumyomi", "artistyomi", "artistfaceinfo");

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE smfmfinfo (_id INTEGER PRIMARY KEY, version INTEGER, _data TEXT)",
            "CREATE TABLE albumyomi (_id INTEGER PRIMARY KEY, album_id INTEGER, album_yomi TEXT)",
            "CREATE TABLE artistyomi (_id INTEGER PRIMARY KEY, artist_id INTEGER,"
                    + " artist_yomi TEXT)",
            "CREATE TABLE artistfaceinfo (_id INTEGER PRIMARY KEY, _data TEXT)",
        };
    }

    @Override
    protected String table(Uri uri, Where where) {
        // <volume>/<table>[/<id>]
        List<String> path = uri.getPathSegments();
        if (path.size() < 2 || !TABLES.contains(path.get(1))) {
            return null;
        }
        if (path.size() == 3) {
            where.eq("_id", path.get(2));
        }
        return path.get(1);
    }
}
