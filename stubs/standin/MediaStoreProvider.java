/*
 * STAND-IN for Android's media store provider (authority "media"), which Robolectric lacks. It keeps
 * audio rows in SQLite under content://media/<volume>/audio/media, answers the queries that
 * RingtoneManager makes and the inserts that PromoActivity makes, and opens a row's file. The host
 * registers it, as a phone's system does: Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider
{
	private SQLiteDatabase db;

	@Override
	public boolean onCreate()
	{
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, _data TEXT, title TEXT,"
				+ " title_key TEXT, mime_type TEXT, _size INTEGER, artist TEXT, is_ringtone INTEGER DEFAULT 0,"
				+ " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0)");
		return true;
	}

	// The rows of the uri's volume, and of its one row when the uri ends in an id; args() gives the
	// values, ahead of the caller's.
	private static String where(Uri uri, String selection)
	{
		String where = uri.getPathSegments().size() > 3 ? "volume = ? AND _id = ?" : "volume = ?";
		return selection == null ? where : where + " AND (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs)
	{
		List<String> args = new ArrayList<String>();
		args.add(uri.getPathSegments().get(0));
		if (uri.getPathSegments().size() > 3) args.add(String.valueOf(ContentUris.parseId(uri)));
		if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
		return args.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return db.query("audio", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		ContentValues row = new ContentValues(values);
		row.put("volume", uri.getPathSegments().get(0));
		if (!row.containsKey(MediaStore.Audio.Media.TITLE_KEY) && row.getAsString(MediaStore.MediaColumns.TITLE) != null)
		{
			row.put(MediaStore.Audio.Media.TITLE_KEY, row.getAsString(MediaStore.MediaColumns.TITLE).toLowerCase());
		}
		return ContentUris.withAppendedId(uri, db.insert("audio", null, row));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return db.update("audio", values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return db.delete("audio", where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri)
	{
		try (Cursor c = query(uri, new String[] { MediaStore.MediaColumns.MIME_TYPE }, null, null, null))
		{
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		try (Cursor c = query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null))
		{
			if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
		}
	}
}
