package airborne.nbawp;

import android.service.wallpaper.WallpaperService.Engine;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.dynamics.RigidBody;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Vector3f;

import standin.MediaStoreProvider;
import standin.RingtoneDeliveryServer;
import valrarix._engine20.BaseWallpaperService;
import valrarix._engine20.Matrix4;

/**
 * The phone's part under Robolectric, for the start example and the tests: what the system and the
 * device hand the app.
 */
final class Phone
{
	// The GPU: a GL10 whose calls do nothing.
	static final GL10 GPU = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);

	static void installMediaStore()
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	// The device's media player knows the bundled ringtone: one second long.
	static void installMediaPlayer()
	{
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://airborne.nbawp/" + R.raw.ringtone),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static RingtoneDeliveryServer startDeliveryServer() throws Exception
	{
		return new RingtoneDeliveryServer(System.getProperty("nbawp.ringtone_url"));
	}

	// Runs the main looper until the condition holds, for work that other threads finish.
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	// The position of the list row showing that text (a team or ringtone name, or a section caption).
	static int row(ListView list, String text)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			TextView label = row.findViewById(R.id.text_label);
			if (label == null) label = row.findViewById(R.id.text);
			if (text.contentEquals(label.getText())) return i;
		}
		return -1;
	}

	static void click(ListView list, String row)
	{
		org.robolectric.Shadows.shadowOf(list).performItemClick(row(list, row));
		ShadowLooper.idleMainLooper();
	}

	// The system's side of a live wallpaper: the service, an engine attached in or out of preview,
	// and its surface, on which the GL thread would call the renderer. The system's own attach path
	// can't run here (WallpaperManager fails to load under Robolectric 4.18.1 on SDK 35: its shadow
	// needs android.app.wallpaper.WallpaperDescription), so the attachment is made bare, holding only
	// the preview flag that the engine reads.
	static Engine startWallpaper(boolean preview, int width, int height) throws Exception
	{
		WallpaperService service = Robolectric.setupService(WallpaperService.class);
		Engine engine = service.onCreateEngine();
		Field wrapper = Engine.class.getDeclaredField("mIWallpaperEngine");
		wrapper.setAccessible(true);
		Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object attachment = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(wrapper.getType());
		Field isPreview = wrapper.getType().getDeclaredField("mIsPreview");
		isPreview.setAccessible(true);
		isPreview.setBoolean(attachment, preview);
		wrapper.set(engine, attachment);
		engine.onCreate(engine.getSurfaceHolder());
		IsolatedRenderer renderer = renderer(engine);
		renderer.onSurfaceCreated(GPU, null);
		renderer.onSurfaceChanged(GPU, width, height);
		return engine;
	}

	static IsolatedRenderer renderer(Engine engine) throws Exception
	{
		Field renderer = BaseWallpaperService.BaseWallpaperEngine.class.getDeclaredField("renderer");
		renderer.setAccessible(true);
		return (IsolatedRenderer) renderer.get(engine);
	}

	static void frames(IsolatedRenderer renderer, int count)
	{
		for (int i = 0; i < count; i++) renderer.onDrawFrame(GPU);
	}

	// The balls in the physics world (the walls, floor and ceiling don't move); z is the height.
	static List<RigidBody> balls()
	{
		List<RigidBody> balls = new ArrayList<RigidBody>();
		for (CollisionObject body : IsolatedRenderer.dynamicWorld.getCollisionObjectArray())
		{
			if (body instanceof RigidBody && ((RigidBody) body).getInvMass() > 0) balls.add((RigidBody) body);
		}
		return balls;
	}

	static Vector3f position(RigidBody ball)
	{
		return ball.getCenterOfMassPosition(new Vector3f());
	}

	// The pixel where a ball at that position was drawn by the renderer's last frame.
	static float[] onScreen(IsolatedRenderer renderer, RigidBody body)
	{
		Vector3f ball = position(body);
		Matrix4 viewProject = new Matrix4();
		viewProject.multiply(renderer.rm.matProject, renderer.rm.matCamera);
		float[] p = new float[8];
		p[0] = ball.x;
		p[1] = ball.y;
		p[2] = ball.z;
		p[3] = 1;
		android.opengl.Matrix.multiplyMV(p, 4, viewProject.m, 0, p, 0);
		return new float[] { (p[4] / p[7] + 1) / 2 * renderer.surfaceWidth(), (1 - p[5] / p[7]) / 2 * renderer.surfaceHeight() };
	}
}
