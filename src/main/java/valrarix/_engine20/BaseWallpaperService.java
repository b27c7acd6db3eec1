package valrarix._engine20;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A live wallpaper drawn by a BaseRenderer. Each engine makes its renderer with createRenderer() and
 * runs it on a GL thread that draws on the engine's own surface.
 */
public abstract class BaseWallpaperService<T extends BaseRenderer> extends WallpaperService
{
	protected abstract T createRenderer();

	public class BaseWallpaperEngine extends Engine
	{
		protected T renderer;
		private EngineSurfaceView surfaceView;

		@Override
		public void onCreate(final SurfaceHolder surfaceHolder)
		{
			super.onCreate(surfaceHolder);
			renderer = createRenderer();
			// The view registers itself on the engine's surface holder, so the surface's
			// created, changed and destroyed events reach the GL thread from there.
			surfaceView = new EngineSurfaceView();
			surfaceView.setEGLContextClientVersion(2);
			surfaceView.setRenderer(renderer);
		}

		@Override
		public void onVisibilityChanged(final boolean visible)
		{
			super.onVisibilityChanged(visible);
			if( visible ) surfaceView.onResume();
			else surfaceView.onPause();
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			surfaceView.release();
			renderer.onDestroy();
		}

		// A GLSurfaceView on the engine's surface rather than a window's.
		private final class EngineSurfaceView extends GLSurfaceView
		{
			EngineSurfaceView()
			{
				super(BaseWallpaperService.this);
			}

			@Override
			public SurfaceHolder getHolder()
			{
				return getSurfaceHolder();
			}

			// Stops the GL thread.
			void release()
			{
				onDetachedFromWindow();
			}
		}
	}
}
