/*
 * Builds a framebuffer object whose colour attachment is a new texture and whose depth attachment
 * is a 16-bit renderbuffer, both width by height. RenderManager.bindFrameBuffer calls bind() to
 * draw into it, and afterwards the colour texture can be bound for sampling. destroy deletes all
 * three GL objects, and every call goes to the GL context current on the calling thread.
 */
package valrarix._engine20;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

/**
 * An off-screen target: a colour texture of width by height with a depth buffer.
 */
public class FrameBuffer
{
	private final int width;
	private final int height;
	private final int target;
	private final int[] frameBuffer = new int[1];
	private final int[] colorTexture = new int[1];
	private final int[] depthBuffer = new int[1];

	public FrameBuffer(final GL10 gl, final int width, final int height, final int target, final int format)
	{
		this.width = width;
		this.height = height;
		this.target = target;
		GLES20.glGenTextures(1, colorTexture, 0);
		GLES20.glBindTexture(target, colorTexture[0]);
		// Null data allocates storage without uploading pixels. format serves as both the internal
		// and the pixel format, which OpenGL ES 2.0 requires to match.
		GLES20.glTexImage2D(target, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null);

		GLES20.glGenRenderbuffers(1, depthBuffer, 0);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBuffer[0]);
		// The depth buffer lets depth testing work while drawing into the target.
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);

		GLES20.glGenFramebuffers(1, frameBuffer, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, target, colorTexture[0], 0);
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthBuffer[0]);
		// Rebinding 0 puts the surface back, so creating a target does not redirect later drawing.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	public void destroy(final GL10 gl)
	{
		GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
		GLES20.glDeleteRenderbuffers(1, depthBuffer, 0);
		GLES20.glDeleteTextures(1, colorTexture, 0);
	}

	public void bindColorTexture(final GL10 gl)
	{
		GLES20.glBindTexture(target, colorTexture[0]);
	}

	public void setColorTextureParams(final GL10 gl, final int filter, final int wrap)
	{
		// glTexParameteri acts on the bound texture, so the texture is bound first and stays bound
		// afterwards.
		bindColorTexture(gl);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, filter);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, filter);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrap);
	}

	void bind()
	{
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
		// The viewport matches the texture size so drawing covers all of it; bindFrameBuffer(null)
		// restores the surface's viewport.
		GLES20.glViewport(0, 0, width, height);
	}
}
