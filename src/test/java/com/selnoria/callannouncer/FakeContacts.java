/*
 * Serves the contacts lookups that the service makes during tests, from a single saved contact.
 * AppHost registers it under the contacts authority. The query answers only from its first
 * selection argument. Inserts, updates and deletes change nothing.
 */
package com.selnoria.callannouncer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/** The phone's contacts, which are the host's part: one saved contact. */
public class FakeContacts extends ContentProvider {
    static final String NUMBER = "5551234";
    static final String NAME = "Alice";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // DISPLAY_NAME is the only column, and the name the service reads comes from it.
        MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
        // Only an exact match on "5551234" yields a row, so "5559999" gets an empty cursor and is
        // spoken by number. A null selectionArgs would throw here.
        if (NUMBER.equals(selectionArgs[0]))
            cursor.addRow(new Object[] {NAME});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
