/*
 * Checks the engine's Matrix4 and Vector4 math under Robolectric, whose android.opengl.Matrix does
 * the matrix-vector products. Each test builds a matrix through the engine's own calls, pushes
 * points through it with transform and compares the result within a small tolerance.
 */
package airborne.nbawp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrarix._engine20.Matrix4;
import valrarix._engine20.Vector3;
import valrarix._engine20.Vector4;

@RunWith(RobolectricTestRunner.class)
public class EngineTest
{
	/**
	 * Treats (x, y, z) as a point with w = 1, writes the product into the second half of the same
	 * array and divides by the new w, so a projection gives normalized device coordinates.
	 */
	private static float[] transform(Matrix4 m, float x, float y, float z)
	{
		float[] v = { x, y, z, 1, 0, 0, 0, 0 };
		android.opengl.Matrix.multiplyMV(v, 4, m.m, 0, v, 0);
		return new float[] { v[4] / v[7], v[5] / v[7], v[6] / v[7] };
	}

	@Test
	public void perspectiveMapsTheNearAndFarPlanesToTheDepthRange()
	{
		Matrix4 p = new Matrix4();
		// Field of view 90, aspect 2, near 1, far 3: a point on the near plane must reach depth -1
		// and one on the far plane depth 1.
		p.matrixPerspective(90, 2, 1, 3);
		assertArrayEquals(new float[] { 0, 0, -1 }, transform(p, 0, 0, -1), 1e-5f);
		assertArrayEquals(new float[] { 0, 0, 1 }, transform(p, 0, 0, -3), 1e-5f);
		// fov 90 at distance 1 spans y from -1 to 1, and x twice that at aspect 2.
		assertArrayEquals(new float[] { 1, 1, -1 }, transform(p, 2, 1, -1), 1e-5f);
	}

	@Test
	public void modelMatrixScalesThenTurnsThenMovesAndInverts()
	{
		Matrix4 m = new Matrix4();
		// Traced: (1, 0, 0) scaled by 2 is (2, 0, 0), turned 90 degrees about z is (0, 2, 0), and
		// moved 5 along x is (5, 2, 0), as the assertion expects.
		m.createRotation(90, 0, 0, 1);
		m.translate(5, 0, 0);
		m.scale(2);
		assertArrayEquals(new float[] { 5, 2, 0 }, transform(m, 1, 0, 0), 1e-5f);

		Matrix4 inverse = new Matrix4();
		m.invert(inverse);
		assertArrayEquals(new float[] { 1, 0, 0 }, transform(inverse, 5, 2, 0), 1e-5f);
		// A direction ignores the move.
		Vector3 d = new Vector3();
		d.set(0, 2, 0);
		// The direction (0, 2, 0) is turned back to (2, 0, 0) and unscaled to (1, 0, 0), with no
		// move applied.
		inverse.vectorMultiply(d, d);
		assertArrayEquals(new float[] { 1, 0, 0 }, new float[] { d.x, d.y, d.z }, 1e-5f);

		Matrix4 flat = new Matrix4();
		// A zero z scale flattens space, so no inverse exists and invert must report false.
		flat.scale(1, 1, 0);
		assertFalse(flat.invert(inverse));
	}

	@Test
	public void lookAtPutsTheEyeAtTheOrigin()
	{
		Matrix4 camera = new Matrix4();
		// The eye sits at (1, 0, 2) looking at (1, 0, 0) with y up, so that target lies 2 units
		// ahead, on the camera's -z axis.
		camera.lookAt(1, 0, 2, 1, 0, 0, 0, 1, 0);
		assertArrayEquals(new float[] { 0, 0, -2 }, transform(camera, 1, 0, 0), 1e-5f);
	}

	@Test
	public void aQuaternionWithoutTurnGivesAnAxisStill()
	{
		Vector4 angles = new Vector4();
		// The identity quaternion gives angle 0; s is 0 there, so the axis falls back to z.
		angles.setFromQuaternion(1, 0, 0, 0);
		assertEquals(0, angles.a, 1e-5f);
		assertEquals(1, angles.z, 0);
		// cos 45 and sin 45 on y: the angle is 2 × 45 = 90 degrees, and dividing sin 45 by s = sin
		// 45 gives y = 1.
		angles.setFromQuaternion((float) Math.cos(Math.PI / 4), 0, (float) Math.sin(Math.PI / 4), 0);
		assertEquals(90, angles.a, 1e-3f);
		assertEquals(1, angles.y, 1e-5f);
	}
}
