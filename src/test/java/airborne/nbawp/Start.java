/*
 * Runs one screen, chosen by the screen system property and PromoActivity when unset, under
 * Robolectric with native graphics. It prints the texts shown, any toast, the started intents and
 * whether the activity finished, then saves a PNG in target. Activities are drawn from their decor
 * view, with any dialog still showing drawn centred on top. The WallpaperService case instead
 * steps the physics over fixed frames, paints each ball at its projected pixel, taps one and
 * prints where the balls go.
 */
package airborne.nbawp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bulletphysics.dynamics.RigidBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3f;

/**
 * The README's start example, not a test (the plain test run leaves it out): starts one entry point
 * under Robolectric as a phone would, prints what its screen shows and writes target/<screen>.png.
 * mvn -q test -Dtest=Start -Dscreen=PromoActivity (or HowToActivity, WallpaperSettings,
 * TeamPickerActivity, RingtonePickerActivity, WallpaperService)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		String screen = System.getProperty("screen", "PromoActivity");
		System.out.println("== " + screen);
		// Installed for every screen, since the promo screen, the default, plays the ringtone once
		// started.
		Phone.installMediaPlayer();
		// Any other name is loaded as a class in airborne.nbawp; forName throws for an unknown
		// name and asSubclass throws for a class that is not an Activity.
		Bitmap picture = screen.equals("WallpaperService") ? wallpaper() : activity(Class.forName("airborne.nbawp." + screen).asSubclass(Activity.class));
		// The path is relative to the working directory, so the stream fails if target does not
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/" + screen + ".png"))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/" + screen + ".png");
	}

	private Bitmap activity(Class<? extends Activity> screen)
	{
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		// Finishes posted work before the window is printed and drawn.
		ShadowLooper.idleMainLooper();
		View window = activity.getWindow().getDecorView();
		print(window, "  ");
		// The bitmap takes the size that setup's layout gave the decor view.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			View dialogWindow = dialog.getWindow().getDecorView();
			System.out.println("dialog:");
			print(dialogWindow, "  ");
			Canvas canvas = new Canvas(picture);
			// Offsets the dialog by half the size difference: a 480-pixel-wide window and a
			// 400-pixel-wide dialog give 40.
			canvas.translate((window.getWidth() - dialogWindow.getWidth()) / 2f, (window.getHeight() - dialogWindow.getHeight()) / 2f);
			dialogWindow.draw(canvas);
		}
		if (ShadowToast.shownToastCount() > 0) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// Each call removes one recorded intent from the application's shadow, so the loop prints
		// all of them and stops at null.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
		{
			System.out.println("started: " + i);
		}
		if (activity.isFinishing()) System.out.println("finished");
		return picture;
	}

	// The texts a person sees, in order, a line for each list row (all rows, from the list's adapter).
	private void print(View view, String indent)
	{
		// Both gone and invisible views are skipped along with everything inside them.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof ListView)
		{
			// Rows come from the adapter rather than the child views, so rows that do not fit on
			// screen print too.
			Adapter rows = ((ListView) view).getAdapter();
			for (int i = 0; rows != null && i < rows.getCount(); i++)
			{
				StringBuilder row = new StringBuilder();
				texts(rows.getView(i, null, (ViewGroup) view), row);
				System.out.println(indent + row.toString().trim());
			}
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
		}
		else
		{
			StringBuilder text = new StringBuilder();
			texts(view, text);
			if (text.length() > 0) System.out.println(indent + text.toString().trim());
		}
	}

	private void texts(View view, StringBuilder out)
	{
		if (view.getVisibility() != View.VISIBLE) return;
		// Three spaces separate the texts within a row; the caller's trim drops the trailing ones.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append("   ");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
	}

	// The wallpaper from above as the camera sees it: the balls fall and bounce, then one is tapped.
	private Bitmap wallpaper() throws Exception
	{
		// A wallpaper that is not in preview, on a 480 by 800 surface.
		Engine engine = Phone.startWallpaper(false, 480, 800);
		IsolatedRenderer renderer = Phone.renderer(engine);
		// Six rounds of ten frames, printing every ball's position after each, 60 frames in all.
		for (int i = 1; i <= 6; i++)
		{
			Phone.frames(renderer, 10);
			System.out.println("frame " + i * 10 + ": balls at " + positions());
		}
		// The picture: the balls as the camera sees them before the tap.
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.rgb(196, 140, 80));
		Paint ball = new Paint();
		ball.setColor(Color.rgb(235, 110, 30));
		for (RigidBody b : Phone.balls())
		{
			float[] at = Phone.onScreen(renderer, b);
			// The radius grows with height: z = 0 gives 30 pixels and z = 2 gives 60.
			canvas.drawCircle(at[0], at[1], 30 + 15 * Phone.position(b).z, ball);
		}
		// The first ball's projected pixel is the tap point, so the press lands where that ball
		// was last drawn.
		float[] tap = Phone.onScreen(renderer, Phone.balls().get(0));
		System.out.println("tap at (" + tap[0] + ", " + tap[1] + ")");
		// A press with down time 0, the current time as event time and meta state 0.
		engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, tap[0], tap[1], 0));
		for (int i = 1; i <= 3; i++)
		{
			Phone.frames(renderer, 5);
			System.out.println("after the tap, frame " + i * 5 + ": balls at " + positions());
		}
		// Destroys the engine once the frames after the tap are printed.
		engine.onDestroy();
		return picture;
	}

	private static List<Vector3f> positions()
	{
		List<Vector3f> positions = new ArrayList<Vector3f>();
		for (RigidBody b : Phone.balls()) positions.add(Phone.position(b));
		return positions;
	}
}
