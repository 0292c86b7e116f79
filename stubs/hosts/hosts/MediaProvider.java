// Stand-in for the phone's media provider, which Robolectric lacks: it indexes nothing in the app's own folders.
package hosts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the phone's media provider (authority {@code media}), which Android asks to scan a
 * photo's {@code file:} output as it starts the camera for an app of target 23. It indexes nothing
 * in the app's own folders, so a scan gives no URI and the {@code file:} output stays. Register:
 * {@code Robolectric.setupContentProvider(MediaProvider.class, "media")}.
 */
public class MediaProvider extends ContentProvider {
	public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
	public boolean onCreate() { return true; }
	public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
	public String getType(Uri uri) { return null; }
	public Uri insert(Uri uri, ContentValues values) { return null; }
	public int delete(Uri uri, String where, String[] args) { return 0; }
	public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
}
