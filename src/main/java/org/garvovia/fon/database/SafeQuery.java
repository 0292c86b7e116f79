/*
 * Runs a ContentResolver query and absorbs a single SQLiteException case: when the database file
 * cannot be opened, the query yields null instead of throwing. Every other SQLiteException
 * propagates to the caller.
 */
package org.garvovia.fon.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

public final class SafeQuery {

    public static Cursor query(Context context, ContentResolver contentResolver, Uri uri,
            String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        try {
            c = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SQLiteException sqle) {
            handleDatabaseError(context, sqle);
        }

        // This is null when the provider returns null or when the open failure was absorbed.
        return c;
    }

    public static void handleDatabaseError(Context context, SQLiteException sqle) {
        if (isUnableToOpen(sqle)) {
            // an unopenable database file is tolerated; any other error is rethrown
        } else {
            throw sqle;
        }
    }

    private static boolean isUnableToOpen(SQLiteException sqle) {
        // This is an exact, case-sensitive match on the message text.
        return sqle.getMessage().equals("unable to open database file");
    }
}
