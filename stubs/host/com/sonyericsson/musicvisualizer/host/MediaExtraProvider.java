/*
 * Stand-in for the phone's media-extra provider (MediaExtraStore, authority
 * com.sonyericsson.mediaextra): SMF/MF data of tracks, on SQLite, the bytes in the file that a
 * row's _data names.
 */
package com.sonyericsson.musicvisualizer.host;

import android.net.Uri;

import com.sonyericsson.mediaextra.provider.MediaExtraStore;

import java.util.List;

/**
 * The media-extra provider: SMF/MF data by track id.
 */
public class MediaExtraProvider extends TableProvider {

    /** The provider's authority. */
    public static final String AUTHORITY = MediaExtraStore.AUTHORITY;

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE smfmfinfo (_id INTEGER PRIMARY KEY, version INTEGER, _data TEXT)",
        };
    }

    @Override
    protected String table(Uri uri, Where where) {
        // <volume>/<table>[/<id>]
        List<String> path = uri.getPathSegments();
        if (path.size() < 2 || !"smfmfinfo".equals(path.get(1))) {
            return null;
        }
        if (path.size() == 3) {
            where.eq("_id", path.get(2));
        }
        return "smfmfinfo";
    }
}
