/*
 * Stand-in for the phone's contacts store (authority "com.android.contacts"), which Robolectric
 * does not have. Tests register it with
 * Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts").
 * It keeps in memory the rows inserted into it (through Phone.CONTENT_URI or Data.CONTENT_URI,
 * values such as Phone.DISPLAY_NAME and Phone.NUMBER) and answers every query with a MatrixCursor
 * of all of them, sorted by the first column named in sortOrder; the selection is not applied.
 */
package com.hu.kkjjii.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ContactsProviderStub extends ContentProvider {
    private static final String[] DEFAULT_PROJECTION = {BaseColumns._ID, Phone.DISPLAY_NAME, Phone.NUMBER};

    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = rows.size() + 1;
        row.put(BaseColumns._ID, id);
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        String[] columns = projection != null ? projection : DEFAULT_PROJECTION;
        List<ContentValues> sorted = new ArrayList<>(rows);
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            // Only the first word counts, so "display_name DESC" still sorts ascending.
            final String key = sortOrder.trim().split("\\s+")[0];
            // Values compare as text, so a row without the column sorts as "null" and numbers sort
            // by digit (10 before 9), unlike the provider's SQL ordering.
            sorted.sort(Comparator.comparing((ContentValues row) -> String.valueOf(row.get(key))));
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : sorted) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the contacts stand-in only inserts and queries");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the contacts stand-in only inserts and queries");
    }
}
