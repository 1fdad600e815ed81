/*
 * Stand-in for the Walkman media database app's provider (authority com.sony.walkman.mediadb):
 * it answers the types of the database's uris, which observers of the database register on.
 */
package com.sonyericsson.musicvisualizer.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Answers the types of the Walkman media database's uris.
 */
public class WalkmanMediaProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A uri ending in an id is one item, any other a list of its last segment's kind. */
    @Override
    public String getType(Uri uri) {
        String last = uri.getLastPathSegment();
        return TextUtils.isDigitsOnly(last)
                ? "vnd.android.cursor.item/vnd.walkman." + uri.getPathSegments().get(1)
                : "vnd.android.cursor.dir/vnd.walkman." + last;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        throw new UnsupportedOperationException("read through MediaDatabaseClient");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("write through MediaDatabaseClient");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("write through MediaDatabaseClient");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("write through MediaDatabaseClient");
    }
}
