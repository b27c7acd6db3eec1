package valrarix._engine20;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A triangle list. The engine's mesh files hold one vertex a line, "x y z u v nx ny nz", every
 * three lines a triangle; lines starting with # are comments.
 */
public class Mesh
{
	static final int FLOATS_PER_VERTEX = 8;

	final int vertexCount;
	private final FloatBuffer vertices;

	Mesh(final String text)
	{
		final StringBuilder numbers = new StringBuilder();
		for( String line : text.split("\n") )
		{
			if( !line.trim().startsWith("#") ) numbers.append(line).append(' ');
		}
		final String trimmed = numbers.toString().trim();
		final String[] values = trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
		vertexCount = values.length / FLOATS_PER_VERTEX;
		vertices = ByteBuffer.allocateDirect(vertexCount * FLOATS_PER_VERTEX * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for( int i = 0; i < vertexCount * FLOATS_PER_VERTEX; i++ ) vertices.put(Float.parseFloat(values[i]));
	}

	void draw(final ShaderProgram program)
	{
		attribute(program.positionAttrib, 0, 3);
		attribute(program.texcoordAttrib, 3, 2);
		attribute(program.normalAttrib, 5, 3);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
	}

	private void attribute(final int location, final int offset, final int size)
	{
		if( location < 0 ) return;
		vertices.position(offset);
		GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, FLOATS_PER_VERTEX * 4, vertices);
		GLES20.glEnableVertexAttribArray(location);
	}
}
