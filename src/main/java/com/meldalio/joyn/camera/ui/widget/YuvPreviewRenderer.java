/*
 * Runs a single still bitmap through the camera filter pipeline and hands back the filtered result
 * as a bitmap. A caller enters through processFrame or processFrameAsync, which attach a hidden
 * CameraTextureView to the parent, start a CameraFilterRenderer on its surface and turn the bitmap
 * into a YUV CameraFrame. Once the filter renderer reports its input texture, initYuvRenderer
 * builds a YuvRenderer on it and the frame is drawn with the chosen filter. The first drawn frame
 * is read back from the view on the UI handler and passed to the stored listener, which calls
 * release first. The lock guards yuvRenderer and pendingAction between the frame path and the
 * initialization path.
 */
package com.meldalio.joyn.camera.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.view.Surface;
import android.widget.FrameLayout;

import com.meldalio.joyn.camera.CameraFrame;
import com.meldalio.joyn.camera.CameraFilterRenderer;
import com.meldalio.joyn.camera.FilterType;
import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.common.Resolution;
import com.meldalio.openh264.YuvRenderer;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class YuvPreviewRenderer {
    /**
     * Created in initPreview on the calling thread's looper; the capture of the drawn frame is
     * posted to it.
     */
    private Handler uiHandler;
    /**
     * Null until initYuvRenderer runs and again after release; renderFrame checks it under lock to
     * decide between applying and queuing the frame.
     */
    private YuvRenderer yuvRenderer;
    /**
     * Set by setupFilterRenderer; release and applyFrame call it directly, so it must have been
     * started first.
     */
    private CameraFilterRenderer filterRenderer;
    /**
     * Wraps the filter renderer's input texture so the YuvRenderer can draw into it; released in
     * release.
     */
    private Surface renderSurface;
    /**
     * Hidden view that the filter renderer draws into and that captureBitmap reads back; null
     * after release.
     */
    private CameraTextureView textureView;
    private FrameLayout parentLayout;
    private Context context;
    /**
     * Result callback stored by initPreview and fetched by CaptureResultRunnable through
     * getFilterListener.
     */
    private Function1<? super Bitmap, Unit> filterListener;
    // Frame queued until the YUV renderer has been created
    private Function0<Unit> pendingAction;
    /**
     * Ensures a frame is either queued before initYuvRenderer looks for one or sees the renderer
     * it created.
     */
    private final Object lock = new Object();

    /**
     * Only prepares the texture view; nothing is added to the parent until a processing call.
     */
    public YuvPreviewRenderer(FrameLayout parentView) {
        Intrinsics.checkParameterIsNotNull(parentView, "parentView");
        parentLayout = parentView;
        context = parentView.getContext();
        textureView = new CameraTextureView(context);
    }

    /**
     * Callback form used by processFrame; FrameResultHandler adapts it to the Function1 the
     * pipeline stores.
     */
    public interface FrameCallback {
        void onFrameReady(Bitmap frame);
    }

    /**
     * Honours the caller's rotation; listener receives the bitmap only after release has run.
     */
    @MainThread
    public void processFrame(Bitmap frame, FilterType filter, int rotation, FrameCallback listener) {
        Intrinsics.checkParameterIsNotNull(frame, "frame");
        Intrinsics.checkParameterIsNotNull(filter, "filter");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        initPreview(new FrameResultHandler(this, listener));
        renderFrame(frame, filter, rotation);
    }

    /**
     * Same pipeline as processFrame with rotation fixed at 0, so renderFrame turns the bitmap by
     * 270 degrees before conversion.
     */
    @MainThread
    public void processFrameAsync(Bitmap frame, FilterType filter, Function1<? super Bitmap, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(frame, "frame");
        Intrinsics.checkParameterIsNotNull(filter, "filter");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        initPreview(new FrameResultForwarder(this, listener));
        renderFrame(frame, filter, 0);
    }

    @MainThread
    private void renderFrame(Bitmap frame, FilterType filter, int rotation) {
        Intrinsics.checkParameterIsNotNull(frame, "frame");
        Intrinsics.checkParameterIsNotNull(filter, "filter");
        Bitmap rotatedFrame = frame;
        int rotationAngle = rotation;
        // Rotations 0 and 180 become 270 and 450 (that is, 90) degree bitmap turns, and the angle
        // is treated as 90 from here on.
        if (rotationAngle == 0 || rotationAngle == 180) {
            Matrix m = new Matrix();
            m.postRotate(rotationAngle + 270f);

            rotatedFrame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), m, true);
            Intrinsics.checkExpressionValueIsNotNull(rotatedFrame, "Bitmap.createBitmap(fram…h, frame.height, m, true)");
            rotationAngle = 90;
        }

        CameraFrame frameBuffer = ImageUtils.bitmapToYuvFrame(rotatedFrame);
        Intrinsics.checkExpressionValueIsNotNull(frameBuffer, "frameBuffer");

        FrameLayout parent = parentLayout;
        if (parent != null) {
            CameraTextureView view = textureView;
            FrameLayout.LayoutParams layoutParams = view != null ? ((FrameLayout.LayoutParams) view.getLayoutParams()) : null;

            // The size comes from the YUV frame and is swapped for 90 or 270, so a frame 480 wide
            // and 640 tall gives a view 640 wide and 480 tall.
            Resolution resolution = new Resolution(frameBuffer.getWidth(), frameBuffer.getHeight());

            if (rotationAngle == 90 || rotationAngle == 270) {
                resolution.swap();
            }

            if (layoutParams != null) {
                layoutParams.width = resolution.getWidth();
            }

            if (layoutParams != null) {
                layoutParams.height = resolution.getHeight();
            }

            // A negative margin lines the view's far edge up with the parent's: parent width 1080
            // and view width 1280 give leftMargin -200. Margins are left as they were when the
            // view fits.
            if (parent.getWidth() < resolution.getWidth()) {
                int leftMargin = parent.getWidth() - resolution.getWidth();
                if (layoutParams != null) {
                    layoutParams.leftMargin = leftMargin;
                }
            }

            if (parent.getHeight() < resolution.getHeight()) {
                int topMargin = parent.getHeight() - resolution.getHeight();
                if (layoutParams != null) {
                    layoutParams.topMargin = topMargin;
                }
            }

            CameraTextureView view2 = textureView;
            if (view2 != null) {
                view2.setLayoutParams(layoutParams);
            }
        }

        Matrix m2 = new Matrix();
        // Rotates by (rotationAngle - 90) mod 360: 90 gives 0 and 270 gives 180.
        m2.postRotate((360 - (360 - rotationAngle + 90) % 360) % 360);
        CameraTextureView renderTextureView = textureView;
        if (renderTextureView != null) {
            renderTextureView.setTransform(m2);
        }

        // Before the YuvRenderer exists, the frame is queued and replaces any earlier queued
        // frame; initYuvRenderer replays it under the same lock.
        synchronized (lock) {
            if (yuvRenderer == null) {
                pendingAction = new PendingFrameAction(this, frameBuffer, filter);
            } else {
                applyFrame(frameBuffer, filter);
            }
            Unit unit = Unit.INSTANCE;
        }
    }

    /**
     * Stops the filter renderer, frees the YuvRenderer and surface, removes the view and drops the
     * parent and context references. The result adapters call this just before delivering the
     * bitmap.
     */
    @MainThread
    public void release() {
        synchronized (lock) {
            filterRenderer.stop();
            if (yuvRenderer != null) {
                yuvRenderer.release();
            }
            renderSurface.release();
            yuvRenderer = null;
            context = null;
            FrameLayout parent = parentLayout;
            if (parent != null) {
                parent.removeView(textureView);
            }
            parentLayout = null;
            textureView = null;
            pendingAction = null;
        }
    }

    @MainThread
    private void initPreview(Function1<? super Bitmap, Unit> filterListener) {
        Intrinsics.checkParameterIsNotNull(filterListener, "filterListener");
        uiHandler = new Handler();
        this.filterListener = filterListener;
        CameraTextureView renderTextureView = textureView;
        if (renderTextureView != null) {
            // Alpha 0 keeps the view invisible while it still gets a surface, and index 0 places
            // it behind the parent's other children.
            renderTextureView.setAlpha(0f);
            FrameLayout parent = parentLayout;
            if (parent != null) {
                parent.addView(renderTextureView, 0);
            }
            // If the surface already exists, filtering starts now; otherwise
            // PreviewSurfaceListener starts it when the surface appears.
            if (renderTextureView.isAvailable()) {
                SurfaceTexture surfaceTexture = renderTextureView.getSurfaceTexture();
                Intrinsics.checkExpressionValueIsNotNull(surfaceTexture, "surfaceTexture");
                setupFilterRenderer(surfaceTexture, renderTextureView.getWidth(), renderTextureView.getHeight());
            } else {
                renderTextureView.addListener(new PreviewSurfaceListener(this));
            }
        }
    }

    private void setupFilterRenderer(SurfaceTexture surfaceTexture, int width, int height) {
        // FilterSurfaceListener calls initYuvRenderer once the filter renderer's input texture is
        // ready.
        filterRenderer = new CameraFilterRenderer(context, new FilterSurfaceListener(this));
        filterRenderer.start(surfaceTexture, width, height);
    }

    /**
     * Uploads the YUV data with its strides, selects the filter and registers a draw callback that
     * removes itself on the first drawn frame and leads to the capture.
     */
    private void applyFrame(CameraFrame frameBuffer, FilterType filter) {
        YuvRenderer it = yuvRenderer;
        if (it != null) {
            it.renderFrame(frameBuffer.getData(),
                    frameBuffer.getWidth(),
                    frameBuffer.getHeight(),
                    frameBuffer.getYStride(),
                    frameBuffer.getUvStride());
        }
        filterRenderer.setFilter(filter.getFilterId());
        filterRenderer.setCallback(new RendererReadyListener(this));
    }

    /**
     * Called by PendingFrameAction after replaying, so the queued frame runs only once.
     */
    public static final void clearPendingCallback(YuvPreviewRenderer owner) {
        owner.pendingAction = null;
    }

    // Creates the YUV renderer on the filter's input surface and replays a frame queued before it existed
    public static final void initYuvRenderer(YuvPreviewRenderer owner, SurfaceTexture texture) {
        // pendingAction is invoked while the lock is held, so renderFrame cannot queue another
        // frame at the same time.
        synchronized (owner.lock) {
            // Only the first texture-ready notification builds a renderer.
            if (owner.yuvRenderer == null) {
                Context context = owner.context;
                String path;
                File cacheDir;
                // Without a context or cache directory, the renderer gets a null path.
                if (context != null && (cacheDir = context.getCacheDir()) != null) {
                    path = cacheDir.getPath();
                } else {
                    path = null;
                }
                owner.yuvRenderer = new YuvRenderer(path);
                owner.renderSurface = new Surface(texture);
                int result = owner.yuvRenderer.attachSurface(owner.renderSurface);
                Function0<Unit> pendingAction = owner.pendingAction;
                if (pendingAction != null) {
                    pendingAction.invoke();
                }
                // The attachSurface result is only logged and does not change the flow.
                Timber.d("Initializing yuv renderer with new surface, result = %s", Integer.valueOf(result));
            }
        }
    }

    public static final void onSurfaceReady(YuvPreviewRenderer owner, SurfaceTexture texture, int width, int height) {
        owner.setupFilterRenderer(texture, width, height);
    }

    public static final void applyFrameTo(YuvPreviewRenderer owner, CameraFrame frameBuffer, FilterType filter) {
        owner.applyFrame(frameBuffer, filter);
    }

    public static final CameraFilterRenderer getFilterRenderer(YuvPreviewRenderer owner) {
        return owner.filterRenderer;
    }

    public static final Handler getUiHandler(YuvPreviewRenderer owner) {
        return owner.uiHandler;
    }

    public static final Function1<? super Bitmap, Unit> getFilterListener(YuvPreviewRenderer owner) {
        return owner.filterListener;
    }

    /**
     * Reads the view's current pixels and applies its transform, so the rotation set in
     * renderFrame is part of the returned bitmap. Throws when textureView is null, as it is after
     * release.
     */
    public static final Bitmap captureBitmap(YuvPreviewRenderer owner) {
        CameraTextureView view = owner.textureView;
        if (view == null) {
            throw new RuntimeException("renderTextureView was null");
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getBitmap(), 0, 0, view.getWidth(), view.getHeight(), view.getTransform(null),
                true);
        Intrinsics.checkExpressionValueIsNotNull(bitmap, "Bitmap.createBitmap(bitm…getTransform(null), true)");
        return bitmap;
    }

}
