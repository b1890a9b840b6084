/*
 * Fakes EGL in memory: created objects take numbers from one shared counter, and eglMakeCurrent
 * records the context and surfaces that the getters give back, with no GPU work.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the phone's EGL 1.0, the EGL10 that EGLContext.getEGL() makes; the framework's own
 * class needs a native library the host lacks. Robolectric loads javax.* outside its sandbox, so
 * EGLContext makes this class from the host's class path, where no shadow reaches: this one, ahead
 * of the framework jar on the class path, takes its place. It hands out valid display, config,
 * context and surface handles, keeps what is made current, and draws nothing.
 */
public class EGLImpl implements EGL10 {
    private static long handles;

    private final EGLDisplay display = new EGLDisplayImpl(1);
    private EGLContext current = EGL_NO_CONTEXT;
    private EGLSurface currentDraw = EGL_NO_SURFACE;
    private EGLSurface currentRead = EGL_NO_SURFACE;

    private static synchronized long nextHandle() {
        return ++handles;
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return display;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    /** The one configuration: RGBA 8888, rendering OpenGL ES 2, no depth or stencil buffer. */
    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        // Ignores the attribute list, where the framework returns only configs that match it.
        return eglGetConfigs(display, configs, configSize, numConfig);
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        int count = configs == null ? 1 : Math.min(1, configSize);
        for (int i = 0; configs != null && i < count; i++) {
            configs[i] = new EGLConfigImpl(nextHandle());
        }
        numConfig[0] = count;
        return true;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        return new EGLContextImpl(nextHandle());
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        return new EGLSurfaceImpl(nextHandle());
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        return new EGLSurfaceImpl(nextHandle());
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        return new EGLSurfaceImpl(nextHandle());
    }

    @Override
    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        current = context;
        currentDraw = draw;
        currentRead = read;
        return true;
    }

    @Override
    public synchronized EGLContext eglGetCurrentContext() {
        return current;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return current == EGL_NO_CONTEXT ? EGL_NO_DISPLAY : display;
    }

    @Override
    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) {
        return readdraw == EGL_READ ? currentRead : currentDraw;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        // Presents nothing; it only reports success.
        return true;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return true;
    }

    @Override
    public synchronized boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        if (context == current) {
            current = EGL_NO_CONTEXT;
        }
        return true;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return eglMakeCurrent(display, EGL_NO_SURFACE, EGL_NO_SURFACE, EGL_NO_CONTEXT);
    }

    @Override
    public boolean eglReleaseThread() {
        return true;
    }

    @Override
    public int eglGetError() {
        // Always reports success, whereas the framework returns the last error of the calling
        // thread.
        return EGL_SUCCESS;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        // Queries report failure and leave value unwritten; the framework fills in the attribute.
        return false;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return false;
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return false;
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        return name == EGL_VERSION ? "1.4" : name == EGL_VENDOR ? "host" : "";
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
