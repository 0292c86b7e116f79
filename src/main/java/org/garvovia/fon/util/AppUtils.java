package org.garvovia.fon.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.garvovia.fon.session.UserSession;

public class AppUtils {

    /**
     * A file Uri gives its path. Any other Uri (a content pick) is copied into the app's cache
     * directory under its display name, and the copy's path is returned.
     */
    public static String resolveRealPath(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(context.getCacheDir(), resolveFileName(context, uri, null));
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        OutputStream out = new FileOutputStream(copy);
        try {
            StreamUtils.copy(in, out);
        } finally {
            StreamUtils.closeStream(in);
            out.close();
        }
        return copy.getPath();
    }

    /**
     * The display name of a content Uri; otherwise, or when the lookup gives nothing, the last
     * part of path (or of the Uri when path is null).
     */
    public static String resolveFileName(Context context, Uri uri, String path) {
        if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
                if (cursor != null && cursor.moveToFirst() && StringUtils.isNotBlank(cursor.getString(0))) {
                    return cursor.getString(0);
                }
            } catch (Exception ignore) {
            } finally {
                StreamUtils.closeStream(cursor);
            }
        }
        if (path == null && uri != null) {
            path = uri.getLastPathSegment();
        }
        return path == null ? null : new File(path).getName();
    }

    /**
     * Opens nothing: the product site's address is not known to this code.
     */
    public static void openSiteHome(Context context) {
    }

    public static BufferedReader openRawReader(Context context, int rawResId) {
        return StreamUtils.openUtf8Reader(context.getResources().openRawResource(rawResId));
    }

    /**
     * The app's external files directory, ending with "/". The current user's folder under it is
     * created, because the caller appends the user id and a file name for the camera to write.
     */
    public static String getStorageDir() {
        File dir = AppInitializer.getAppContext().getExternalFilesDir(null);
        new File(dir, String.valueOf(UserSession.getUserId())).mkdirs();
        return dir.getPath() + "/";
    }

    /**
     * Accepts plain Base64 or a data URL ("data:image/png;base64,...").
     */
    public static byte[] decodeBase64(String data) {
        return Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
    }

    /**
     * The whole asset as UTF-8 text.
     */
    public static String readAssetText(Context context, String assetName) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            return StreamUtils.readUtf8(in);
        } finally {
            in.close();
        }
    }
}
