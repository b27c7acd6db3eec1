/*
 * Shows a promo screen whose layout depends on orientation and loops the bundled ringtone audio
 * while the screen is in the foreground. Three inner listener classes use the activity's methods
 * and its context field: one closes the screen, one opens the live wallpaper chooser with a hint
 * toast, and one copies the raw ringtone into the public ringtones folder, registers it with the
 * media store unless a ringtone with that title exists, and makes it the default phone ringtone.
 * The player is created in onCreate, started in onResume, paused in onPause and released in
 * onDestroy.
 */
package airborne.nbawp;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PromoActivity extends Activity 
{
	private class ButtonCloseListener implements View.OnClickListener{	
		public void onClick(View v) {
			finish();
		}
	}
	
	private class ButtonRingToneListener implements View.OnClickListener{	
		public void onClick(View v) {	
			Resources rs = getResources();				
			InputStream ins = rs.openRawResource(R.raw.ringtone);
			String ringtoneName = rs.getString(R.string.app_name_paid);
			File ringtoneFile = null;
			
			try (ins) {
				// The buffer is sized from available() and filled by a single read call, then
				// written to the file in one write.
				int size = ins.available();
				byte[] buffer = new byte[size];
				ins.read(buffer);
				
				// mkdirs creates the folder when it is missing and does nothing when it already
				// exists.
				File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES.toLowerCase());
				path.mkdirs();
				
				// The file is named after the paid app name, so repeated clicks overwrite the same
				// file instead of adding copies.
				ringtoneFile = new File(path, ringtoneName + ".mp3");

				try (FileOutputStream os = new FileOutputStream(ringtoneFile)) {
					os.write(buffer);
				}
			} 
			catch (IOException e) {  
				// On any read or write failure the handler logs and returns before the media store
				// is touched, so no ringtone entry is added and no default is set.
				e.printStackTrace();
				Log.v("nbawp", "FAILED! " + e.getMessage());
				return;
			}	
			
			Context ctx = getApplicationContext();		
			RingtoneManager rm = new RingtoneManager(ctx);		
			Cursor cursor = rm.getCursor();		
			// Walks every ringtone that RingtoneManager lists and compares titles ignoring case;
			// on the first match the row's id is appended to the content URI for the file's
			// storage volume, so the existing entry is reused and no duplicate row is inserted.
			cursor.moveToFirst();		
			
			boolean ringtoneAlreadyExists = false;
			Uri ringToneURI = null;

			while (!cursor.isAfterLast()) 
			{
			    if(0 == ringtoneName.compareToIgnoreCase(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE)))) 
			    {
			    	ringtoneAlreadyExists = true;
			    	Uri partialUri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
			    	int ringtoneID = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			    	ringToneURI = Uri.withAppendedPath(partialUri, String.valueOf(ringtoneID));			    	
			        break;   
			    }
			    cursor.moveToNext();
			}
			
			if(!ringtoneAlreadyExists)
			{		
				// With no match, a new media row describing the written file is inserted, flagged
				// as a ringtone only (not notification, alarm or music), and insert returns its
				// URI.
				ContentValues values = new ContentValues();	
				values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());	
				values.put(MediaStore.MediaColumns.TITLE, ringtoneName);	
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");	
				values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());	
				values.put(MediaStore.Audio.Media.ARTIST, ringtoneName);	
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);	
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);	
				values.put(MediaStore.Audio.Media.IS_ALARM, false);	
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);	
				
				Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());	
				
				ringToneURI = getContentResolver().insert(uri, values);	
			}
			
			try
			{
				// Any throwable from setting the default or from the toast is logged and
				// swallowed, so the success toast appears only when the call returns normally.
				RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringToneURI);	
				
				Toast msg = Toast.makeText(context, R.string.promo_ringtoneset_message, Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, 200);
				msg.show();


			}catch (Throwable t ) { 
				Log.v("nbawp", "catch exception");
			}	   			
		}
	}
	
	private class ButtonSetWallpaperListener implements View.OnClickListener{	
		public void onClick(View v) {
			Resources rs = getResources();			
			String hint1 = rs.getString(R.string.promo_hint1);
			String hint2 = rs.getString(R.string.promo_hint2);
			
			String toastString = hint1 + " " + rs.getString(R.string.app_name_paid) + " " + hint2;
			
			Toast msg = Toast.makeText(context, toastString, Toast.LENGTH_LONG);
			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, 200);
			// The toast is built before the chooser starts and shown after it, so it appears over
			// the chooser.
			Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivity(intent);
			msg.show();
		}
	}

	ButtonCloseListener closeListener;
	ButtonSetWallpaperListener setWallpaperListener;
	ButtonRingToneListener ringToneListener;
	/**
	 * Holds this activity for the listeners' toasts and ringtone call; cleared in onDestroy.
	 */
	Context context;
	MediaPlayer mediaPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
	
		// Both layouts must define the three button ids used below, or setOnClickListener fails on
		// a null view.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			setContentView(R.layout.promo_landscape);
		else
			setContentView(R.layout.promo_portrait);
		
		context = this;
		
		// Looping makes the audio repeat until paused; playback starts in onResume, which always
		// follows onCreate.
		mediaPlayer = MediaPlayer.create(context, R.raw.ringtone);	
		mediaPlayer.setLooping(true);
		
		//Setup Buttons
		Button setWallpaperButton = findViewById(R.id.promolayout_setwallpaper);
		setWallpaperListener = new PromoActivity.ButtonSetWallpaperListener();
		setWallpaperButton.setOnClickListener(setWallpaperListener);
		
		Button setRingtoneButton = findViewById(R.id.promolayout_setringtone);
		ringToneListener = new PromoActivity.ButtonRingToneListener();
		setRingtoneButton.setOnClickListener(ringToneListener);

		Button closeButton = findViewById(R.id.promolayout_close);
		closeListener = new PromoActivity.ButtonCloseListener();
		closeButton.setOnClickListener(closeListener);
	}
	
	@Override
    protected void onDestroy() {		
		super.onDestroy();
		mediaPlayer.release();
		context = null;
    }
	
	@Override
    protected void onPause() {		
		super.onPause();
		// Pausing keeps the playback position, so onResume continues from where it stopped.
		mediaPlayer.pause();
	}
	
	@Override
    protected void onResume() {		
		super.onResume();
		mediaPlayer.start();
	}
	
}
