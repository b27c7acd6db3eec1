package valrarix._engine20;

/**
 * Four floats. As a colour, x, y, z and a are red, green, blue and alpha from 0 to 1. As a rotation,
 * a is the angle in degrees about the axis (x, y, z).
 */
public class Vector4
{
	public float x;
	public float y;
	public float z;
	public float a;

	public static Vector4 fromRGB255(final int r, final int g, final int b, final int alpha)
	{
		final Vector4 v = new Vector4();
		v.x = r / 255.0f;
		v.y = g / 255.0f;
		v.z = b / 255.0f;
		v.a = alpha / 255.0f;
		return v;
	}

	public void set(final Vector4 v)
	{
		x = v.x;
		y = v.y;
		z = v.z;
		a = v.a;
	}

	public void multiply(final float s)
	{
		x *= s;
		y *= s;
		z *= s;
		a *= s;
	}

	// Unit quaternion to angle and axis. With no rotation the axis is z, so it is never zero.
	public void setFromQuaternion(final float qw, final float qx, final float qy, final float qz)
	{
		final float w = Math.max(-1.0f, Math.min(1.0f, qw));
		final float s = (float) Math.sqrt(1.0f - w * w);
		a = (float) Math.toDegrees(2.0 * Math.acos(w));
		if( s < 0.0001f )
		{
			x = 0;
			y = 0;
			z = 1;
		}
		else
		{
			x = qx / s;
			y = qy / s;
			z = qz / s;
		}
	}
}
