/*
 * Compiles and links a vertex and a pixel source, then looks up the attribute locations Mesh.draw
 * feeds and the matrix uniform RenderManager.render sets. Other uniforms are set by slot number:
 * uniformName turns a slot into a uniform name, and location() looks it up once per program and
 * caches it. Compile and link failures are logged rather than thrown, so a broken shader still
 * yields an object.
 */
package valrarix._engine20;

import android.opengl.GLES20;
import android.util.Log;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * A linked vertex and pixel shader. Callers name uniforms by slot number; each slot stands for a
 * uniform that the shaders in res/raw declare.
 */
public class ShaderProgram
{
	final int programID;
	final int positionAttrib;
	final int texcoordAttrib;
	final int normalAttrib;
	private final int mvpUniform;
	private final HashMap<Integer, Integer> slotLocations = new HashMap<Integer, Integer>();

	ShaderProgram(final String vertexSource, final String pixelSource)
	{
		programID = GLES20.glCreateProgram();
		GLES20.glAttachShader(programID, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
		GLES20.glAttachShader(programID, compile(GLES20.GL_FRAGMENT_SHADER, pixelSource));
		GLES20.glLinkProgram(programID);
		final int[] status = new int[1];
		GLES20.glGetProgramiv(programID, GLES20.GL_LINK_STATUS, status, 0);
		// A failed link is only logged, and the location lookups that follow can then return -1.
		if( status[0] == 0 ) Log.e("_engine20", "Link failed: " + GLES20.glGetProgramInfoLog(programID));
		// -1 marks an attribute the program does not use, and Mesh.attribute skips those.
		positionAttrib = GLES20.glGetAttribLocation(programID, "a_position");
		texcoordAttrib = GLES20.glGetAttribLocation(programID, "a_texcoord");
		normalAttrib = GLES20.glGetAttribLocation(programID, "a_normal");
		mvpUniform = GLES20.glGetUniformLocation(programID, "u_mvp");
	}

	private static int compile(final int type, final String source)
	{
		final int shader = GLES20.glCreateShader(type);
		// A null source is compiled as empty text, so the failure shows up in the log instead of
		// as an exception.
		GLES20.glShaderSource(shader, source == null ? "" : source);
		GLES20.glCompileShader(shader);
		final int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if( status[0] == 0 ) Log.e("_engine20", "Compile failed: " + GLES20.glGetShaderInfoLog(shader));
		return shader;
	}

	static String uniformName(final int slot)
	{
		switch( slot )
		{
			case 12: return "u_texture0";
			case 18: return "u_texture1";
			case 27: return "u_light1";
			case 37: return "u_color";
			case 38: return "u_color2";
			case 42: return "u_light0";
			// Unknown slots get no name, which location() turns into -1.
			default: return null;
		}
	}

	// -1, which GL ignores, for a slot that no shader declares.
	private int location(final int slot)
	{
		Integer location = slotLocations.get(slot);
		if( location == null )
		{
			final String name = uniformName(slot);
			// -1 is cached too, so an unknown slot is looked up only once per program.
			location = (name == null) ? -1 : GLES20.glGetUniformLocation(programID, name);
			slotLocations.put(slot, location);
		}
		return location;
	}

	// Points the sampler in this slot at texture unit `unit` and makes that unit the active one,
	// so the next texture bound lands there.
	public void setSample(final GL10 gl, final int slot, final int unit)
	{
		// The unit is made active before the sampler is set. glUniform1i applies to the program in
		// use, so bind this program first, as Thing.render does before calling here.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glUniform1i(location(slot), unit);
	}

	public void setUniform(final GL10 gl, final int slot, final Vector4 v)
	{
		// The Vector4 fields x, y, z and a become the uniform's four components in that order.
		setUniform(gl, slot, v.x, v.y, v.z, v.a);
	}

	public void setUniform(final GL10 gl, final int slot, final float x, final float y, final float z, final float w)
	{
		GLES20.glUniform4f(location(slot), x, y, z, w);
	}

	public void setUniform(final GL10 gl, final int slot, final Vector3 v)
	{
		GLES20.glUniform3f(location(slot), v.x, v.y, v.z);
	}

	void setMatrix(final Matrix4 mvp)
	{
		// Transpose is false because Matrix4 already stores its values in OpenGL's column-major
		// order.
		GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvp.m, 0);
	}
}
