// Stand-in for the phone's media provider, which Robolectric lacks: a scan answers with the scanned file's own URI.
package hosts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Stand-in for the phone's media provider (authority {@code media}), which Android asks to scan a
 * photo's {@code file:} output as it starts the camera for an app of target 23. A scan
 * ({@code scan_file}) answers with the scanned file's own URI, so the {@code file:} output stays. Register:
 * {@code Robolectric.setupContentProvider(MediaProvider.class, "media")}.
 */
public class MediaProvider extends ContentProvider {
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle answer = new Bundle();
		if ("scan_file".equals(method)) answer.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return answer;
	}
	public boolean onCreate() { return true; }
	public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
	public String getType(Uri uri) { return null; }
	public Uri insert(Uri uri, ContentValues values) { return null; }
	public int delete(Uri uri, String where, String[] args) { return 0; }
	public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
}
