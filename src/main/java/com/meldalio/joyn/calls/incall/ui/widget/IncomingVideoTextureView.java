/*
 * A TextureView that acts as its own SurfaceTextureListener, draws incoming bitmap frames onto its
 * canvas, and forwards each texture callback to the listeners in its set. A ready flag and a
 * zero-permit semaphore make texture teardown wait for the frame being drawn. When the texture
 * becomes available, the flag is set and a permit is released. setImage drains the permits while
 * drawing and releases one afterward, and destruction clears the flag and then blocks for that
 * permit.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.TextureView;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoSurface;

import timber.log.Timber;

import java.util.HashSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class IncomingVideoTextureView extends TextureView implements TextureView.SurfaceTextureListener, VideoSurface {

    /**
     * Listeners that receive every texture callback after this view has handled it.
     */
    private HashSet<SurfaceTextureListener> listeners = new HashSet<SurfaceTextureListener>();

    private int bitmapWidth;

    AtomicBoolean surfaceReady = new AtomicBoolean(false);
    private Semaphore imageSemaphore = new Semaphore(0);

    public IncomingVideoTextureView(Context context) {
        super(context);
        // Registering itself routes the texture lifecycle events to this view's handlers.
        setSurfaceTextureListener(this);
    }

    public IncomingVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    @Override
    public void clearImage() {
        post(new TextureBlackFrameDrawer(this));
    }

    @Override
    public boolean isReady() {
        return surfaceReady.get();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture pSurfaceTexture, int pWidth, int pHeight) {
        // The flag is set before the permit is released, so drawing may begin and a later destroy
        // has a permit to take.
        surfaceReady.set(true);
        imageSemaphore.release();
        // Iterates over a copy so a listener can change the set during its callback without a
        // ConcurrentModificationException.
        for (SurfaceTextureListener listener : new HashSet<>(listeners)) {
            listener.onSurfaceTextureAvailable(pSurfaceTexture, pWidth, pHeight);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture pSurfaceTexture) {
        // The flag is cleared before anything else so new setImage calls skip drawing.
        surfaceReady.set(false);
        for (SurfaceTextureListener listener : new HashSet<>(listeners)) {
            listener.onSurfaceTextureDestroyed(pSurfaceTexture);
        }

        //Wait until the last frame finishes drawing
        try {
            // Blocks until a setImage draw in progress releases its permit in its finally block.
            imageSemaphore.acquire();
        } catch (InterruptedException pE) {
            Timber.e(pE, "Failed to acquire permit");
        }
        // Returning true tells TextureView to release the SurfaceTexture itself once this method
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture pSurfaceTexture, int pWidth, int pHeight) {
        for (SurfaceTextureListener listener : new HashSet<>(listeners)) {
            listener.onSurfaceTextureSizeChanged(pSurfaceTexture, pWidth, pHeight);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture pSurfaceTexture) {
        for (SurfaceTextureListener listener : new HashSet<>(listeners)) {
            listener.onSurfaceTextureUpdated(pSurfaceTexture);
        }
    }

    @Override
    public void setImage(Bitmap bitmap) {
        // Frames are dropped until the surface is ready and the view is attached to a window.
        if (surfaceReady.get() && ViewCompat.isAttachedToWindow(this)) {
            try {
                // Draining to zero holds back a concurrent destroy until this frame's finally
                // block releases a permit.
                imageSemaphore.drainPermits();

                final Canvas canvas = lockCanvas();
                if (canvas != null) {
                    if (bitmapWidth != bitmap.getWidth()) {
                        bitmapWidth = bitmap.getWidth();
                    }
                    // Fills with opaque black first, then stretches the bitmap over the canvas
                    // clip bounds, ignoring its aspect ratio.
                    canvas.drawARGB(255, 0, 0, 0);
                    canvas.drawBitmap(bitmap, null, canvas.getClipBounds(), null);
                    unlockCanvasAndPost(canvas);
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
