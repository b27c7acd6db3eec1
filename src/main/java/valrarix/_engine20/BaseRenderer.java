package valrarix._engine20;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GLSurfaceView.Renderer a wallpaper draws with. It keeps the surface size, tells the subclass
 * when the GL context is new, and calls onDrawFrame() at most getRenderFrequencyMax() times a second.
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer
{
	protected final Context context;
	public final RenderManager rm;

	private int width = 1;
	private int height = 1;
	private long lastFrameTime = 0;

	public BaseRenderer(final Context context)
	{
		this.context = context;
		rm = new RenderManager(context);
	}

	public int surfaceWidth()
	{
		return width;
	}

	public int surfaceHeight()
	{
		return height;
	}

	public float surfaceAspectRatio()
	{
		return (float) width / height;
	}

	public boolean isLandscape()
	{
		return width > height;
	}

	public float getRenderFrequencyMax()
	{
		return 60.0f;
	}

	// Everything GL held before is gone; rm.gl is the new context's.
	public void onContextChanged()
	{
		rm.onContextChanged();
	}

	public abstract void onDrawFrame();

	// The home screen's scroll position, each from 0 to 1.
	public void onOffsetsChanged(final float xOffset, final float yOffset)
	{
	}

	public void onDestroy()
	{
	}

	@Override
	public void onSurfaceCreated(final GL10 gl, final EGLConfig config)
	{
		rm.gl = gl;
		onContextChanged();
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int width, final int height)
	{
		rm.gl = gl;
		this.width = width;
		this.height = height;
		rm.setViewport(width, height);
	}

	@Override
	public void onDrawFrame(final GL10 gl)
	{
		// Sleep off what is left of the shortest frame time allowed.
		final long wait = lastFrameTime + (long) (1e9 / getRenderFrequencyMax()) - System.nanoTime();
		if( wait > 0 )
		{
			try
			{
				Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			}
			catch( InterruptedException e )
			{
				Thread.currentThread().interrupt();
			}
		}
		lastFrameTime = System.nanoTime();
		rm.gl = gl;
		onDrawFrame();
	}
}
