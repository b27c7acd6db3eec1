package valrarix._engine20;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Textures by name, each loaded from the app's drawable of that name.
 */
public class TextureManager
{
	private final Context context;
	private final HashMap<String, Integer> textures = new HashMap<String, Integer>();

	TextureManager(final Context context)
	{
		this.context = context;
	}

	public boolean fileExistsOrIsLoaded(final String name)
	{
		return textures.containsKey(name)
				|| context.getResources().getIdentifier(name, "drawable", context.getPackageName()) != 0;
	}

	// Mipmapped, with straight (not premultiplied) alpha.
	public void loadTextureFromPath(final GL10 gl, final String name)
	{
		loadTextureFromPath(gl, name, true, false);
	}

	// Does nothing when the texture is loaded already or no drawable has the name (that is logged).
	public void loadTextureFromPath(final GL10 gl, final String name, final boolean mipmap, final boolean premultiplied)
	{
		if( textures.containsKey(name) ) return;
		final int id = Utility.findResource(context, name, "drawable");
		if( id == 0 ) return;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPremultiplied = premultiplied;
		final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id, options);

		final int[] texture = new int[1];
		GLES20.glGenTextures(1, texture, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
				mipmap ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		if( mipmap ) GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		bitmap.recycle();
		textures.put(name, texture[0]);
	}

	// Binds to the active texture unit, loading the texture first if needed.
	public void bindTextureID(final GL10 gl, final String name)
	{
		loadTextureFromPath(gl, name);
		final Integer texture = textures.get(name);
		if( texture != null ) GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
	}

	public void unload(final GL10 gl)
	{
		final int[] texture = new int[1];
		for( Integer id : textures.values() )
		{
			texture[0] = id;
			GLES20.glDeleteTextures(1, texture, 0);
		}
		textures.clear();
	}

	// Forgets the textures of a context that is gone, without deleting anything.
	void clear()
	{
		textures.clear();
	}
}
