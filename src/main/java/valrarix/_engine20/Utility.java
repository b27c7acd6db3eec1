package valrarix._engine20;

import android.content.Context;
import android.util.Log;
import android.view.Display;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class Utility
{
	// One of Surface.ROTATION_0, _90, _180 or _270.
	public static int getDisplayRotation(final Display display)
	{
		return display.getRotation();
	}

	// The app's resource of that name and type, or 0 (logged) when it has none.
	static int findResource(final Context context, final String name, final String type)
	{
		final int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		if( id == 0 ) Log.w("_engine20", "No " + type + " resource named " + name);
		return id;
	}

	// The text of res/raw/<name>, or null when there is none.
	static String readRawText(final Context context, final String name)
	{
		final int id = findResource(context, name, "raw");
		if( id == 0 ) return null;
		try( InputStream in = context.getResources().openRawResource(id);
				Scanner scanner = new Scanner(in, "UTF-8") )
		{
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
		catch( IOException e )
		{
			Log.w("_engine20", "Cannot read " + name, e);
			return null;
		}
	}
}
