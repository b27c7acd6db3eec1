/*
 * STAND-IN for Android's media scanner, in place of Robolectric's shadow of MediaScannerConnection
 * (which only records paths). It registers each scanned file in the media store (MediaStoreProvider),
 * titled by its file name; a file in a "ringtones" folder is a ringtone, as the real scanner rules.
 * robolectric.properties names it under "shadows".
 */
package standin;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn
{
	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback)
	{
		for (int i = 0; i < paths.length; i++)
		{
			File file = new File(paths[i]);
			String name = file.getName();
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			if (mimeTypes != null) values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypes[i]);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, file.getParentFile().getName().equalsIgnoreCase("ringtones"));
			Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(paths[i]), values);
			if (callback != null) callback.onScanCompleted(paths[i], uri);
		}
	}
}
