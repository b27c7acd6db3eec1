package valrarix._engine20;

import android.opengl.Matrix;

/**
 * A 4x4 matrix in OpenGL's column-major order. translate moves in world space (it applies after what
 * the matrix already does); scale and lookAt apply before it, in the object's own space.
 */
public class Matrix4
{
	public final float[] m = new float[16];
	private final float[] temp = new float[32];

	public Matrix4()
	{
		setIdentity();
	}

	public void setIdentity()
	{
		Matrix.setIdentityM(m, 0);
	}

	public void translate(final float x, final float y, final float z)
	{
		for( int c = 0; c < 16; c += 4 )
		{
			m[c] += x * m[c + 3];
			m[c + 1] += y * m[c + 3];
			m[c + 2] += z * m[c + 3];
		}
	}

	public void scale(final float s)
	{
		scale(s, s, s);
	}

	public void scale(final float x, final float y, final float z)
	{
		Matrix.scaleM(m, 0, x, y, z);
	}

	// Replaces the matrix with a rotation of angle degrees about the axis (x, y, z).
	public void createRotation(final float angle, final float x, final float y, final float z)
	{
		Matrix.setRotateM(m, 0, angle, x, y, z);
	}

	public void lookAt(final float eyeX, final float eyeY, final float eyeZ, final float centerX, final float centerY,
			final float centerZ, final float upX, final float upY, final float upZ)
	{
		Matrix.setLookAtM(temp, 16, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
		System.arraycopy(m, 0, temp, 0, 16);
		Matrix.multiplyMM(m, 0, temp, 0, temp, 16);
	}

	// Replaces the matrix with a projection; fov is the vertical field of view in degrees.
	public void matrixPerspective(final float fov, final float aspect, final float near, final float far)
	{
		Matrix.perspectiveM(m, 0, fov, aspect, near, far);
	}

	// Turns a direction: only the rotation and scale part applies, not the translation.
	public void vectorMultiply(final Vector3 in, final Vector3 out)
	{
		out.set(m[0] * in.x + m[4] * in.y + m[8] * in.z,
				m[1] * in.x + m[5] * in.y + m[9] * in.z,
				m[2] * in.x + m[6] * in.y + m[10] * in.z);
	}

	// Sets this to a times b.
	public void multiply(final Matrix4 a, final Matrix4 b)
	{
		Matrix.multiplyMM(m, 0, a.m, 0, b.m, 0);
	}

	// Writes the inverse into out; returns false, leaving out as it was, when there is none.
	public boolean invert(final Matrix4 out)
	{
		return Matrix.invertM(out.m, 0, m, 0);
	}
}
