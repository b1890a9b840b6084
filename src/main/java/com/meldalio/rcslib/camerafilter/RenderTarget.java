/*
 * Offscreen render target for OpenGL ES 2.0: the constructor creates an RGBA texture of the given
 * size, a framebuffer and a 16-bit depth renderbuffer, and attach() joins them and makes the
 * framebuffer the draw destination. A caller draws after attach() and reads the result through
 * getTexture(). The constructor must run with a current GL context.
 */
package com.meldalio.rcslib.camerafilter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public final class RenderTarget {
	private int width;
	private int height;

	private int texture = 0;
	/**
	 * A texture unit value passed to glActiveTexture, so it selects the unit that the new texture
	 * is created on.
	 */
	private int textureUnit = 0;
	private int renderbuffer = 0;
	private int framebuffer = 0;

	public RenderTarget(int width, int height, int textureUnit) {
		this.width = width;
		this.height = height;
		this.textureUnit = textureUnit;
		final int[] result = new int[1];

		GLES20.glActiveTexture(textureUnit);
		texture = GlUtils.createTexture(GLES20.GL_TEXTURE_2D);
		// Zero-filled storage of 4 bytes per pixel for RGBA unsigned bytes; 640 by 480 needs
		// 1,228,800 bytes.
		IntBuffer data = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE, data);
		// These replace the repeat wrapping that createTexture set, so sampling outside the image
		// clamps to the edge.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, (float)GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, (float)GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		GLES20.glGenFramebuffers(1, result, 0);
		framebuffer = result[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

		// generate render buffer and bind the buffer
		GLES20.glGenRenderbuffers(1, result, 0);
		renderbuffer = result[0];
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffer);
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);

		// The framebuffer is unbound again here; its attachments are made only in attach().
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	public int getTexture() {
		return texture;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Leaves this framebuffer bound, so later draws go into the texture until another framebuffer
	 * is bound; the attachments are redone on every call.
	 */
	public void attach() {
		GLES20.glViewport(0, 0, width, height);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
		GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbuffer);
	}
}
