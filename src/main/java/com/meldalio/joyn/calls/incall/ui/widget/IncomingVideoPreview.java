/*
 * Draws incoming video frames, which arrive as bitmaps through VideoSurface, onto the texture view
 * inherited from TransformableVideoPreview, and can hand out a Surface that wraps its texture. A
 * ready flag and a semaphore tie drawing to teardown. When the texture becomes available, the flag
 * is set and a permit is released. Each drawn frame drains the permits while drawing and releases
 * one afterward. Destruction clears the flag and then blocks for a permit, so a frame being drawn
 * finishes before the Surface is released.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Surface;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoSurface;
import com.meldalio.joyn.camera.ui.widget.TransformableVideoPreview;

import timber.log.Timber;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A custom view for incoming video preview. Handles the video surface
 * initialization and the video view transform.
 */
public class IncomingVideoPreview extends TransformableVideoPreview implements VideoSurface {

    private Surface surface;
    /**
     * Starts with no permits, so destruction can only proceed after the texture has been available
     * at least once.
     */
    private Semaphore imageSemaphore = new Semaphore(0);
    AtomicBoolean surfaceReady = new AtomicBoolean(false);

    public IncomingVideoPreview(Context pContext) {
        super(pContext);
    }

    public IncomingVideoPreview(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    /**
     * Creates the Surface lazily from the texture view's SurfaceTexture and caches it until the
     * texture is destroyed; returns null while no texture is available.
     */
    public final synchronized Surface getOrCreateSurface() {
        if (surface == null) {
            if (textureView != null && isTextureAvailable()) {
                surface = new Surface(textureView.getSurfaceTexture());
                return surface;
            }
            return null;
        } else {
            return surface;
        }
    }

    @Override
    public final void onSurfaceTextureDestroyed2(SurfaceTexture pSurfaceTexture) {
        // The flag is cleared first so that setImage calls from now on skip drawing.
        surfaceReady.set(false);

        super.onSurfaceTextureDestroyed2(pSurfaceTexture);

        //Wait until the last frame finishes drawing
        try {
            // Blocks the calling thread until a setImage draw in progress releases its permit in
            // its finally block.
            imageSemaphore.acquire();
        } catch (InterruptedException pE) {
            Timber.e(pE, "Failed to acquire permit");
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }

        // Mark transformation dirty whenever a surface destroyed
        transformPending = true;
    }

    @Override
    public final void onSurfaceTextureAvailable2(SurfaceTexture pSurfaceTexture, int pWidth, int pHeight) {
        // The flag is set before the permit is released, so a frame can be drawn and teardown can
        // later acquire a permit.
        surfaceReady.set(true);
        imageSemaphore.release();

        super.onSurfaceTextureAvailable2(pSurfaceTexture, pWidth, pHeight);

        scheduleTransform();
    }

    @Override
    public void clearImage() {
        // Posts a PreviewBlackFrameDrawer to the view's message queue, so it runs on the UI thread
        // whichever thread asks for the clear.
        post(new PreviewBlackFrameDrawer(this));
    }

    @Override
    public boolean isReady() {
        return surfaceReady.get();
    }

    @Override
    public void setImage(Bitmap bitmap) {
        // Only the width is compared. A 640x480 bitmap after 320x240 calls setVideoSize(640, 480),
        // but a change in height alone does not.
        if (videoWidth != bitmap.getWidth()) {
            setVideoSize(bitmap.getWidth(), bitmap.getHeight());
        }

        // Frames that arrive before the surface is ready, or while the view is detached, are
        // dropped.
        if (surfaceReady.get() && ViewCompat.isAttachedToWindow(this)) {
            try {
                // Draining to zero makes a concurrent destroy wait until this draw's finally block
                // releases a permit.
                imageSemaphore.drainPermits();

                final Canvas canvas = textureView.lockCanvas();
                if (canvas != null) {
                    // Clears the previous frame to opaque black, then stretches the bitmap to the
                    // canvas clip bounds without keeping its aspect ratio.
                    canvas.drawARGB(255, 0, 0, 0);
                    canvas.drawBitmap(bitmap, null, canvas.getClipBounds(), null);
                    textureView.unlockCanvasAndPost(canvas);
                }
            } catch (Throwable t) {
                throw t;
            } finally {
                //Allow next image to be drawn.
                imageSemaphore.release();
            }
        }
    }
}
