/*
 * Runs a filtered GL preview on a worker thread. start launches run, which builds an OpenGL ES 2
 * context on the given SurfaceTexture and registers every filter by ID. It then gives the listener
 * a new SurfaceTexture backed by an external OES texture, and each loop pass latches that
 * texture's newest image, draws it through currentFilter, swaps buffers and notifies callback.
 * setFilter and setSize write plain fields that the loop reads on its next frame. If EGL setup
 * throws, the listener gets the original SurfaceTexture instead and no loop runs.
 */
package com.meldalio.joyn.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.SparseArray;

import com.meldalio.rcslib.camerafilter.GlUtils;
import com.meldalio.rcslib.camerafilter.filters.AsciiArtFilter;
import com.meldalio.rcslib.camerafilter.filters.BlackWhiteFilter;
import com.meldalio.rcslib.camerafilter.filters.BlueorangeFilter;
import com.meldalio.rcslib.camerafilter.filters.CameraFilter;
import com.meldalio.rcslib.camerafilter.filters.ContrastFilter;
import com.meldalio.rcslib.camerafilter.filters.CrosshatchFilter;
import com.meldalio.rcslib.camerafilter.filters.EMInterferenceFilter;
import com.meldalio.rcslib.camerafilter.filters.EdgeDetectionFilter;
import com.meldalio.rcslib.camerafilter.filters.LegofiedFilter;
import com.meldalio.rcslib.camerafilter.filters.MappingFilter;
import com.meldalio.rcslib.camerafilter.filters.MoneyFilter;
import com.meldalio.rcslib.camerafilter.filters.NoiseWarpFilter;
import com.meldalio.rcslib.camerafilter.filters.OriginalFilter;
import com.meldalio.rcslib.camerafilter.filters.PixelizeFilter;
import com.meldalio.rcslib.camerafilter.filters.RefractionFilter;
import com.meldalio.rcslib.camerafilter.filters.SepiaFilter;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import timber.log.Timber;

/**
 * Runs the render loop on its own thread. It sets up EGL on the given SurfaceTexture and hands a
 * new SurfaceTexture to the listener. It then draws that texture through the selected filter about
 * every 25 ms until interrupted or a frame fails.
 */
public final class CameraFilterRenderer implements Runnable {
    /**
     * Window target for EGL, set by start before the thread starts and read once at the top of
     * run.
     */
    private SurfaceTexture surfaceTexture;

    private EGLDisplay display;
    private EGLContext eglContext;
    private EGLSurface surface;
    private EGL10 egl;
    private CameraFilter currentFilter;
    private Thread thread;
    private Context context;
    private SparseArray<CameraFilter> filters;
    /**
     * Remembered so a setFilter call made before run has registered the filters, which then finds
     * nothing, is replayed once they exist.
     */
    private int filterId = OriginalFilter.ID;
    /**
     * Set by start and setSize and cleared by the loop, which then resets the viewport on the
     * render thread where the context is current.
     */
    private boolean sizeChanged;

    /**
     * Used both for glViewport and as the size passed to the filter's draw call.
     */
    private int width;
    private int height;
    /**
     * Optional; while null the loop sends no per-frame notification.
     */
    private OnFrameDrawnListener callback;

    /**
     * Called once per run, with either the new texture or the original one on setup failure;
     * cleared at teardown.
     */
    private OnTextureReadyListener listener;

    public CameraFilterRenderer(Context context, OnTextureReadyListener listener) {
        filters = new SparseArray<>();
        this.context = context;
        this.listener = listener;
    }

    public final void stop() {
        // Only signals the render thread. The EGL and filter teardown runs on that thread once its
        // loop sees the interrupt. A thread that a failed frame ended has torn down already.
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Before run registers the filters the map is empty, so an early call only records the ID and
     * run applies it later.
     */
    public final void setFilter(int filterId) {
        this.filterId = filterId;
        currentFilter = filters.get(filterId);

        if (currentFilter != null) {
            currentFilter.onSelected();
        }
    }

    /**
     * Takes effect at the start of the next frame, not immediately.
     */
    public final void setSize(int width, int height) {
        sizeChanged = true;
        this.width = width;
        this.height = height;
    }

    public final void start(SurfaceTexture surfaceTexture, int width, int height) {
        // The previous render thread is interrupted and joined, so it tears down its own EGL state
        // before the new thread sets up. Having been replaced, it leaves the fields to the new one.
        Thread previous = thread;
        thread = new Thread(this);
        if (previous != null && previous.isAlive()) {
            previous.interrupt();
            try {
                previous.join();
            } catch (InterruptedException e) {
                // Restores the caller's interrupt status; the new thread is still started below.
                Thread.currentThread().interrupt();
            }
        }

        this.surfaceTexture = surfaceTexture;
        // Forces the first frame of the new thread to set its viewport.
        sizeChanged = true;
        this.width = width;
        this.height = height;
        thread.start();
    }

    public final void setCallback(OnFrameDrawnListener callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // Read once so the window surface is built on the texture handed to the start call
            // that launched this thread.
            SurfaceTexture surfaceTexture = this.surfaceTexture;
            egl = (EGL10) EGLContext.getEGL();
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            if (display == EGL10.EGL_NO_DISPLAY) {
                throw new RuntimeException("eglGetDisplay failed " + GLUtils.getEGLErrorString(egl.eglGetError()));
            }
            int[] version = new int[2];

            if (!egl.eglInitialize(display, version)) {
                throw new RuntimeException("eglInitialize failed " + GLUtils.getEGLErrorString(egl.eglGetError()));
            }
            int[] configsCount = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            // Key/value pairs ended by EGL_NONE: ES 2 renderable, 8 bits per RGBA channel, no
            // depth or stencil buffer.
            int[] configSpec = {
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_NONE
            };

            if (!egl.eglChooseConfig(display, configSpec, configs, 1, configsCount)) {
                throw new IllegalArgumentException("eglChooseConfig failed " + GLUtils.getEGLErrorString(egl.eglGetError()));
            }
            // Only one config is asked for; configsCount reports whether any matched, and zero
            // matches ends setup with an exception.
            EGLConfig config = configsCount[0] > 0 ? configs[0] : null;
            if (config == null) {
                throw new RuntimeException("eglConfig not initialized");
            } else {
                // Requests an ES 2 context, matching the ES 2 renderable bit in configSpec.
                int[] ctxAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
                eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, ctxAttribs);
                surface = egl.eglCreateWindowSurface(display, config, surfaceTexture, null);
                if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
                    int error = egl.eglGetError();
                    if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
                        Timber.e("eglCreateWindowSurface returned EGL10.EGL_BAD_NATIVE_WINDOW");
                    } else {
                        throw new RuntimeException("eglCreateWindowSurface failed " + GLUtils.getEGLErrorString(error));
                    }
                } else if (!egl.eglMakeCurrent(display, surface, surface, eglContext)) {
                    throw new RuntimeException("eglMakeCurrent failed "
                            + GLUtils.getEGLErrorString(egl.eglGetError()));
                }
            }
        } catch (Exception e) {
            // Any setup exception, including those thrown above, ends the thread before any filter
            // is created or the loop starts.
            Timber.i(e, "Error trying to init GL on surface texture");
            listener.onTextureReady(surfaceTexture);
            return;
        }


        // Filters are built here on the render thread after the context is made current, keyed by
        // their IDs; FilterType refers to the same keys.
        filters.append(OriginalFilter.ID, new OriginalFilter(context));
        filters.append(BlackWhiteFilter.ID, new BlackWhiteFilter(context));
        filters.append(SepiaFilter.ID, new SepiaFilter(context));
        filters.append(AsciiArtFilter.ID, new AsciiArtFilter(context));
        filters.append(BlueorangeFilter.ID, new BlueorangeFilter(context));
        filters.append(ContrastFilter.ID, new ContrastFilter(context));
        filters.append(CrosshatchFilter.ID, new CrosshatchFilter(context));
        filters.append(EdgeDetectionFilter.ID, new EdgeDetectionFilter(context));
        filters.append(EMInterferenceFilter.ID, new EMInterferenceFilter(context));
        filters.append(LegofiedFilter.ID, new LegofiedFilter(context));
        filters.append(MappingFilter.ID, new MappingFilter(context));
        filters.append(MoneyFilter.ID, new MoneyFilter(context));
        filters.append(NoiseWarpFilter.ID, new NoiseWarpFilter(context));
        filters.append(PixelizeFilter.ID, new PixelizeFilter(context));
        filters.append(RefractionFilter.ID, new RefractionFilter(context));
        // Applies the ID stored by an earlier setFilter, or OriginalFilter by default.
        setFilter(filterId);
        // A SurfaceTexture must be attached to a GL_TEXTURE_EXTERNAL_OES texture, which is what
        // the filters then sample.
        int texture = GlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        SurfaceTexture st = new SurfaceTexture(texture);
        // The listener feeds frames into st; the loop below only consumes them.
        listener.onTextureReady(st);
        while (!Thread.currentThread().isInterrupted()) {
            try {
                if (sizeChanged) {
                    sizeChanged = false;
                    GLES20.glViewport(0, 0, width, height);
                }
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                // Latching under the renderer's monitor serializes it with any other code that
                // locks on this renderer.
                synchronized (this) {
                    st.updateTexImage();
                }
                currentFilter.draw(texture, width, height);
                GLES20.glFlush();
                egl.eglSwapBuffers(display, surface);
                if (callback != null) {
                    callback.onFrameDrawn();
                }
                // Caps drawing at about 40 frames per second (1000 / 25), fewer when drawing
                // itself takes time.
                Thread.sleep(25L);
            } catch (InterruptedException e) {
                // Sleep clears the interrupt flag when it throws, so it is set again here to make
                // the while condition end the loop.
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                // A frame that fails, such as an update of an abandoned texture, ends the loop, so
                // the teardown below still runs.
                Timber.i(e, "Error drawing a filtered frame");
                break;
            }
        }

        // Teardown runs on the render thread after the loop ends. Afterwards the context, listener
        // and thread fields are null, unless start has already handed them to a new thread.
        egl.eglDestroyContext(display, eglContext);
        egl.eglDestroySurface(display, surface);
        egl.eglTerminate(display);
        if (thread == Thread.currentThread()) {
            listener = null;
            currentFilter = null;
            // A later start therefore begins with OriginalFilter rather than the last selection.
            filterId = OriginalFilter.ID;
            // A fresh empty map makes the next run register its filters against its own context.
            filters = new SparseArray<>();
            thread = null;
            context = null;
            surfaceTexture = null;
            display = null;
            eglContext = null;
            surface = null;
            egl = null;
            width = 0;
            height = 0;
        }
        CameraFilter.releaseAll();
        st.release();
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }

    /**
     * Called on the render thread, once per run.
     */
    public interface OnTextureReadyListener {
        void onTextureReady(SurfaceTexture texture);
    }

    /**
     * Called on the render thread after each buffer swap.
     */
    public interface OnFrameDrawnListener {
        void onFrameDrawn();
    }
}
