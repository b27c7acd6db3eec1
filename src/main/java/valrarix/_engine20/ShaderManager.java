/*
 * Builds a program when createProgram is called and returns it later by the name the caller gave.
 * clear empties the map when RenderManager sees a new GL context, so programs have to be created
 * again after that.
 */
package valrarix._engine20;

import android.content.Context;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shader programs by name, built from GLSL sources in res/raw.
 */
public class ShaderManager
{
	private final Context context;
	private final HashMap<String, ShaderProgram> programs = new HashMap<String, ShaderProgram>();

	ShaderManager(final Context context)
	{
		this.context = context;
	}

	public void createProgram(final GL10 gl, final String name, final String vertexShader, final String pixelShader)
	{
		// Reusing a name replaces the earlier program. A source with no raw file reaches
		// ShaderProgram as null.
		programs.put(name, new ShaderProgram(Utility.readRawText(context, vertexShader), Utility.readRawText(context, pixelShader)));
	}

	public ShaderProgram getProgram(final String name)
	{
		return programs.get(name);
	}

	void clear()
	{
		programs.clear();
	}
}
