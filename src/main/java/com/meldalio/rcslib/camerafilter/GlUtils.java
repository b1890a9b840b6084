/*
 * Helpers for setting up OpenGL ES 2.0 objects: textures, shaders compiled from raw resources,
 * linked programs, and textures filled from image resources. They call GLES20 directly, so they
 * must run on a thread with a current GL context, and they report failure by returning 0 instead
 * of throwing. createProgram chains readRawResource, compileShader and linking, while loadTexture
 * builds on createTexture.
 */
package com.meldalio.rcslib.camerafilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GlUtils {

	/**
	 * Generates one texture name and leaves it bound to target, so later parameter and upload
	 * calls apply to it. External OES textures get clamp-to-edge wrapping, and any other target is
	 * configured as GL_TEXTURE_2D with repeat; both use linear filtering.
	 */
	public static int createTexture(int target) {
		int textureName[] = new int[1];
		GLES20.glGenTextures(1, textureName, 0);
		GLES20.glBindTexture(target, textureName[0]);
		if(target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, (float) GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, (float) GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		} else {
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, (float) GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, (float) GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
		}

		return textureName[0];
	}

	/**
	 * Returns a shader handle or 0; on a compile error the info log is written to the log and the
	 * shader is deleted before returning.
	 */
	private static int compileShader(int type, String shaderCode) {

		// create a vertex shader type (GLES20.GL_VERTEX_SHADER)
		// or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
		int shader = GLES20.glCreateShader(type);
		if(shader == 0){
			return 0;
		}

		// add the source code to the shader and compile it
		GLES20.glShaderSource(shader, shaderCode);
		GLES20.glCompileShader(shader);

		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.e("MyGLUtils", GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	/**
	 * Returns 0 if either shader fails to compile, the program cannot be created or linking fails,
	 * deleting whatever it had already made.
	 */
	public static int createProgram(Context context, int vResId, int fResId) {

		String vertexShaderCode = readRawResource(context, vResId);
		String fragmentShaderCode = readRawResource(context, fResId);

		int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
		if(vertexShader == 0){
			return 0;
		}
		int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
		if(fragmentShader == 0){
			GLES20.glDeleteShader(vertexShader);
			return 0;
		}

		// create empty OpenGL ES Program
		int program = GLES20.glCreateProgram();

		if(program == 0){
			GLES20.glDeleteShader(vertexShader);
			GLES20.glDeleteShader(fragmentShader);
			return 0;
		}

		// add the vertex shader to program
		GLES20.glAttachShader(program, vertexShader);

		// add the fragment shader to program
		GLES20.glAttachShader(program, fragmentShader);

		// creates OpenGL ES program executables
		GLES20.glLinkProgram(program);
		// Deleting after linking only marks the shaders; they stay attached and are freed with the
		// program, so the caller tracks just the program handle.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		int[] linked = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
		if (linked[0] == 0) {
			Log.e("MyGLUtils", GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return 0;
		}
		return program;
	}

	/**
	 * Uploads the image at resId into a new 2D texture and writes its width and height into
	 * size[0] and size[1], so size needs at least two slots. Decoding runs twice, first for bounds
	 * only and then for pixels, and inScaled false keeps the resource's own pixel size so the
	 * reported size matches the upload. The bitmap is recycled once GL has its copy.
	 */
	public static int loadTexture(Context context, int resId, int[] size) {
		final int[] texture = new int[1];
		texture[0] = createTexture(GLES20.GL_TEXTURE_2D);

		if (texture[0] != 0) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;   // No pre-scaling
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), resId, options);
			size[0] = options.outWidth;
			size[1] = options.outHeight;

			options.inJustDecodeBounds = false;
			final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);

			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

			bitmap.recycle();
		}

		return texture[0];
	}

	/**
	 * Reads the resource one byte at a time and builds a string with the platform default charset;
	 * on IOException it returns an empty string rather than throwing.
	 */
	private static String readRawResource(Context context, int shaderId){

		String shaderCode = "";

		try {
			InputStream inputStream = context.getResources().openRawResource(shaderId);
			int buffer;
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			while ((buffer = inputStream.read()) != -1) {
				byteArrayOutputStream.write(buffer);
			}
			shaderCode = byteArrayOutputStream.toString();
			inputStream.close();
		} catch (IOException e) {
			return "";
		}

		return shaderCode;
	}

}
