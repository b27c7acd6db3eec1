package valrarix._engine20;

import android.content.Context;
import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the GL state a frame draws with: the current context's GL10, the model, camera and
 * projection matrices, the bound shader, and the shader, mesh and texture managers.
 */
public class RenderManager
{
	public GL10 gl;
	public final Matrix4 matModel = new Matrix4();
	public final Matrix4 matCamera = new Matrix4();
	public final Matrix4 matProject = new Matrix4();
	public final ShaderManager shaderManager;
	public final MeshManager meshManager;
	public final TextureManager texManager;

	private ShaderProgram boundProgram;
	private final Matrix4 matViewProject = new Matrix4();
	private final Matrix4 matMVP = new Matrix4();
	private final Matrix4 matModelInverse = new Matrix4();
	private final float[] point = new float[8];
	private int viewWidth = 1;
	private int viewHeight = 1;

	public RenderManager(final Context context)
	{
		shaderManager = new ShaderManager(context);
		meshManager = new MeshManager(context);
		texManager = new TextureManager(context);
	}

	// A new GL context holds none of the old programs or textures.
	void onContextChanged()
	{
		shaderManager.clear();
		texManager.clear();
		boundProgram = null;
	}

	void setViewport(final int width, final int height)
	{
		viewWidth = width;
		viewHeight = height;
		GLES20.glViewport(0, 0, width, height);
	}

	public void bind(final ShaderProgram program)
	{
		boundProgram = program;
		GLES20.glUseProgram(program.programID);
	}

	// Draws the mesh with the bound program, through projection * camera * model.
	public void render(final Mesh mesh)
	{
		if( mesh == null ) return;
		matViewProject.multiply(matProject, matCamera);
		matMVP.multiply(matViewProject, matModel);
		boundProgram.setMatrix(matMVP);
		mesh.draw(boundProgram);
	}

	// null goes back to the surface.
	public void bindFrameBuffer(final FrameBuffer frameBuffer)
	{
		if( frameBuffer == null )
		{
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
			GLES20.glViewport(0, 0, viewWidth, viewHeight);
		}
		else
		{
			frameBuffer.bind();
		}
	}

	// With recompute false, the inverse from the last call.
	public Matrix4 getModelInverse(final boolean recompute)
	{
		if( recompute ) matModel.invert(matModelInverse);
		return matModelInverse;
	}

	// Projects a world point through the camera and projection; false when it is behind the eye.
	boolean project(final Vector3 world, final Vector3 out)
	{
		matViewProject.multiply(matProject, matCamera);
		point[0] = world.x;
		point[1] = world.y;
		point[2] = world.z;
		point[3] = 1;
		android.opengl.Matrix.multiplyMV(point, 4, matViewProject.m, 0, point, 0);
		if( point[7] <= 0 ) return false;
		out.set(point[4] / point[7], point[5] / point[7], point[6] / point[7]);
		return true;
	}
}
