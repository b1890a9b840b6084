package com.meldalio.rcslib.camerafilter.filters;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.SparseIntArray;

import com.meldalio.rcslib.R;
import com.meldalio.rcslib.camerafilter.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A filter draws the camera's external texture over the whole viewport through its fragment
 * shader. Shaders read the camera image as "sTexture" at "texCoord", and get the viewport size in
 * "iResolution" and the seconds since the filter was selected in "iGlobalTime".
 * <p>
 * Programs are built on the GL thread and shared by the filters of one shader; releaseAll deletes
 * them, on the GL thread, when the context goes away.
 */
public abstract class CameraFilter {

    /** Full-screen quad as a triangle strip: x, y and the texture s, t of each corner. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};

    private static final SparseIntArray programs = new SparseIntArray();

    private static FloatBuffer quadBuffer;

    private final int program;

    private long selectedAt = SystemClock.elapsedRealtime();

    protected CameraFilter(Context context, int fragmentShaderRes) {
        program = getProgram(context, fragmentShaderRes);
    }

    private static synchronized int getProgram(Context context, int fragmentShaderRes) {
        int program = programs.get(fragmentShaderRes);
        if (program == 0) {
            program = GlUtils.createProgram(context, R.raw.vertext, fragmentShaderRes);
            programs.put(fragmentShaderRes, program);
        }
        return program;
    }

    private static synchronized FloatBuffer getQuad() {
        if (quadBuffer == null) {
            quadBuffer = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            quadBuffer.put(QUAD).position(0);
        }
        return quadBuffer;
    }

    /**
     * Deletes every program the filters built. Runs on the GL thread before its context is
     * destroyed.
     */
    public static synchronized void releaseAll() {
        for (int i = 0; i < programs.size(); i++) {
            GLES20.glDeleteProgram(programs.valueAt(i));
        }
        programs.clear();
    }

    /**
     * Restarts the filter's time, so an animated filter starts from its beginning.
     */
    public void onSelected() {
        selectedAt = SystemClock.elapsedRealtime();
    }

    /**
     * Draws the camera texture through the filter into the current viewport.
     *
     * @param cameraTexture an external OES texture
     */
    public void draw(int cameraTexture, int width, int height) {
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "iResolution"), width, height, 1f);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "iGlobalTime"),
                (SystemClock.elapsedRealtime() - selectedAt) / 1000f);

        FloatBuffer quad = getQuad();
        int position = GLES20.glGetAttribLocation(program, "vPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "vTexCoord");
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }
}
