/*
 * Checks the live wallpaper end to end under Robolectric. Phone.startWallpaper starts an engine on
 * a 480 by 800 surface, and Phone.frames steps its IsolatedRenderer, whose physics world and
 * sensor impulse are static fields shared by every engine. The tests cover ball physics, taps,
 * rebuilding the GL surface, ball count and team from the "WallpaperPrefs" preferences, camera
 * panning by home-screen offsets and accelerometer handling. Settings are committed while an
 * engine runs, so each test also checks that the engine reacts without a restart.
 */
package airborne.nbawp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;

import com.bulletphysics.dynamics.RigidBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import javax.vecmath.Vector3f;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest
{
	/**
	 * Sends only an ACTION_DOWN at screen pixel (x, y); the down time is 0 and the event time is
	 * now.
	 */
	private static void tap(Engine engine, float x, float y)
	{
		engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/**
	 * Velocity along z, the world's up axis in these tests; getLinearVelocity fills the vector it
	 * is given.
	 */
	private static float upwardSpeed(RigidBody ball)
	{
		return ball.getLinearVelocity(new Vector3f()).z;
	}

	/**
	 * The wallpaper's own preferences file, opened in mode 0 (private); tests write it to change
	 * settings.
	 */
	private static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", 0);
	}

	@Test
	public void ballsFallBounceAndATapOnABallKicksItUp() throws Exception
	{
		Engine engine = Phone.startWallpaper(false, 480, 800);
		IsolatedRenderer renderer = Phone.renderer(engine);
		RigidBody ball = Phone.balls().get(0);
		// The lowest height over 45 single frames is tracked because a bounce is only visible as a
		// later height above that minimum; the final position alone can't tell a resting ball from
		// a rebound.
		float lowest = Float.MAX_VALUE;
		for (int i = 0; i < 45; i++)
		{
			Phone.frames(renderer, 1);
			lowest = Math.min(lowest, Phone.position(ball).z);
		}
		assertTrue("falls to the floor", lowest < 0.5f);
		assertTrue("bounces back up", Phone.position(ball).z > lowest + 0.2f);

		// Speed is read before the tap so the kick counts as a change of more than 2 units,
		// whatever the ball was doing.
		float before = upwardSpeed(ball);
		// Projects the ball's world position to screen pixels so the tap lands on it.
		float[] at = Phone.onScreen(renderer, ball);
		tap(engine, at[0], at[1]);
		assertTrue("kicked up", upwardSpeed(ball) > before + 2);
	}

	@Test
	public void aTapAwayFromTheBallsKicksNothing() throws Exception
	{
		Engine engine = Phone.startWallpaper(false, 480, 800);
		IsolatedRenderer renderer = Phone.renderer(engine);
		// Twenty frames let the world run first; (5, 790) is the bottom-left corner of the 480 by
		// 800 screen, away from the ball.
		Phone.frames(renderer, 20);
		RigidBody ball = Phone.balls().get(0);
		float before = upwardSpeed(ball);
		tap(engine, 5, 790);
		assertEquals(before, upwardSpeed(ball), 0.0001f);
	}

	@Test
	public void aNewGlContextKeepsOneSetOfWalls() throws Exception
	{
		Engine engine = Phone.startWallpaper(false, 480, 800);
		// A second onSurfaceCreated stands for a new GL context on the same engine; if it added
		// walls again, the count would read 13, not 7.
		Phone.renderer(engine).onSurfaceCreated(Phone.GPU, null);
		// Floor, ceiling and four walls, once, beside the one ball.
		assertEquals(1 + 6, IsolatedRenderer.dynamicWorld.getNumCollisionObjects());
	}

	@Test
	public void theBallCountFollowsPrefNumballs() throws Exception
	{
		// commit() writes synchronously, so the engine started next reads 3.
		prefs().edit().putString("pref_numballs", "3").commit();
		Engine engine = Phone.startWallpaper(false, 480, 800);
		assertEquals(3, Phone.balls().size());
		// Changed while the engine runs, the count must follow at once.
		prefs().edit().putString("pref_numballs", "5").commit();
		assertEquals(5, Phone.balls().size());
		// Any count outside 1 to 5 gives one ball.
		prefs().edit().putString("pref_numballs", "9").commit();
		assertEquals(1, Phone.balls().size());
	}

	@Test
	public void aTeamChangeBakesTheCourtAndBallAgain() throws Exception
	{
		Engine engine = Phone.startWallpaper(false, 480, 800);
		IsolatedRenderer renderer = Phone.renderer(engine);
		// Two frames let the first bake finish, so the flag starts false and the team change alone
		// must set it.
		Phone.frames(renderer, 2);
		assertFalse(renderer._buffersNeedUpdate);
		prefs().edit().putString("pref_team", "lakers").commit();
		assertTrue(renderer._buffersNeedUpdate);
		Phone.frames(renderer, 1);
		assertFalse(renderer._buffersNeedUpdate);
	}

	@Test
	public void offsetsPanTheCameraOnlyOutsidePreview() throws Exception
	{
		// Each pass starts its own engine and destroys it at the end of the pass.
		for (boolean preview : new boolean[] { false, true })
		{
			Engine engine = Phone.startWallpaper(preview, 480, 800);
			IsolatedRenderer renderer = Phone.renderer(engine);
			// Only xOffset is set, to 0.25; the 30 frames give the renderer time to apply it to
			// the camera.
			engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
			Phone.frames(renderer, 30);
			// The camera's eye sits at -x of the view's translation; the first page puts it left.
			float eyeX = -renderer.rm.matCamera.m[12];
			if (preview) assertEquals(0, eyeX, 0.0001f);
			else assertTrue(eyeX < -0.2f);
			engine.onDestroy();
		}
	}

	@Test
	public void theSensorsReachTheRendererInScreenAxesUntilTheEngineCloses() throws Exception
	{
		// The accelerometer is registered with the shadow sensor manager before the engine starts,
		// so the engine can find it.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Engine engine = Phone.startWallpaper(false, 480, 800);
		// One reading of (1, 2, 9) is delivered to every registered listener.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 1, 2, 9 }).setTimestamp(1).build());
		// At ROTATION_0 every axis is negated; a change this big on all three counts as a shake.
		assertEquals(-1, IsolatedRenderer.impulseDelta.x, 0);
		assertEquals(-2, IsolatedRenderer.impulseDelta.y, 0);
		assertEquals(-9, IsolatedRenderer.impulseDelta.z, 0);

		// Closing the wallpaper lets go of the accelerometer and the orientation sensor alike.
		engine.onDestroy();
		// getListeners spans every sensor, so any registration left behind fails this.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
