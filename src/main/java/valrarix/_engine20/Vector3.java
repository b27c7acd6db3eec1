package valrarix._engine20;

/**
 * Three floats: a point, a direction or a per-axis scale.
 */
public class Vector3
{
	public float x;
	public float y;
	public float z;

	public void set(final float x, final float y, final float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(final float all)
	{
		set(all, all, all);
	}

	public float magnitude()
	{
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	// A zero vector stays zero.
	public void normalize()
	{
		final float m = magnitude();
		if( m > 0 ) set(x / m, y / m, z / m);
	}

	public void multiply(final float mx, final float my, final float mz)
	{
		set(x * mx, y * my, z * mz);
	}

	public void subtract(final Vector3 v)
	{
		set(x - v.x, y - v.y, z - v.z);
	}

	// out = a + (b - a) * t, so t = 0 gives a and t = 1 gives b.
	public static void mix(final Vector3 out, final Vector3 a, final Vector3 b, final float t)
	{
		out.set(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
	}
}
