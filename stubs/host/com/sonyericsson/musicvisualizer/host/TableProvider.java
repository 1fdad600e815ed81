/*
 * The SQLite side of the media store and media-extra stand-ins: a content provider over a few
 * tables, a uri path naming a table and, where it ends in a number, a row of it.
 */
package com.sonyericsson.musicvisualizer.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A content provider over SQLite tables.
 */
public abstract class TableProvider extends ContentProvider {

    private SQLiteOpenHelper mHelper;

    /**
     * @return the statements that create the tables
     */
    protected abstract String[] schema();

    /**
     * Names the table and the row filter of a uri.
     *
     * @param uri the uri
     * @param where filled with the filter's clause and arguments
     * @return the table, or null for a uri this provider does not serve
     */
    protected abstract String table(Uri uri, Where where);

    /**
     * A row filter: a clause and its arguments. Its equalities are also the values that rows
     * inserted at the uri take.
     */
    public static final class Where {
        private final List<String> mClauses = new ArrayList<>();
        private final List<String> mArgs = new ArrayList<>();
        private final ContentValues mValues = new ContentValues();

        /**
         * Adds a "column = value" clause.
         *
         * @param column the column
         * @param value the value
         */
        public void eq(String column, String value) {
            mClauses.add(column + " = ?");
            mArgs.add(value);
            mValues.put(column, value);
        }

        void add(String selection, String[] args) {
            if (!TextUtils.isEmpty(selection)) {
                mClauses.add("(" + selection + ")");
                if (args != null) {
                    mArgs.addAll(Arrays.asList(args));
                }
            }
        }

        String clause() {
            return mClauses.isEmpty() ? null : TextUtils.join(" AND ", mClauses);
        }

        String[] args() {
            return mArgs.toArray(new String[0]);
        }
    }

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so the tables start empty after each onCreate
        // and nothing persists, unlike the media store's database file.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : schema()) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private String route(Uri uri, Where where) {
        String table = table(uri, where);
        if (table == null) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    /**
     * @param table a table
     * @return what queries of the table read: the table, or a sub-query over it
     */
    protected String view(String table) {
        return table;
    }

    /**
     * @return the database
     */
    protected SQLiteDatabase db() {
        return mHelper.getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Where where = new Where();
        String table = route(uri, where);
        where.add(selection, selectionArgs);
        Cursor cursor = db().query(view(table), projection, where.clause(), where.args(), null,
                null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Where where = new Where();
        String table = route(uri, where);
        ContentValues row = new ContentValues(where.mValues);
        row.putAll(values);
        long id = db().insertOrThrow(table, null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Where where = new Where();
        String table = route(uri, where);
        where.add(selection, selectionArgs);
        int count = db().update(table, values, where.clause(), where.args());
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Where where = new Where();
        String table = route(uri, where);
        where.add(selection, selectionArgs);
        int count = db().delete(table, where.clause(), where.args());
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri, including a single row's, gets a dir type named after its table, whereas
        // MediaStore gives item types such as vnd.android.cursor.item/audio for one row.
        return "vnd.android.cursor.dir/" + route(uri, new Where());
    }

    /**
     * Opens the file that the row's _data names.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored and the file always opens read-only, whereas MediaStore
        // uris can also be opened for writing through openOutputStream.
        try (Cursor cursor = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!cursor.moveToFirst() || cursor.getString(0) == null) {
                throw new FileNotFoundException("No file for " + uri);
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
