package com.meldalio.joyn.panorama.ui.widget.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;

import timber.log.Timber;

/**
 * Draws a cylindric panorama into the surface of a TextureView on its own thread: the image is
 * scaled to the view's height and shown from the yaw on, in degrees, wrapping around after 360.
 * Decoding, drawing and the surface all stay on this thread.
 */
public final class PanoramaRenderThread extends HandlerThread implements TextureView.SurfaceTextureListener {

    /**
     * Widest image loadSampled decodes, in pixels.
     */
    private static final int MAX_SAMPLED_WIDTH = 2048;

    private final Handler handler;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private volatile Bitmap bitmap;
    private volatile Surface surface;
    private volatile int surfaceWidth;
    private volatile int surfaceHeight;
    private volatile float yaw;
    private volatile boolean finished;

    private final Runnable drawTask = new Runnable() {
        @Override
        public void run() {
            draw();
        }
    };

    public PanoramaRenderThread() {
        super("PanoramaRenderThread");
        start();
        handler = new Handler(getLooper());
    }

    /**
     * True once an image is loaded and a surface is there to draw it on.
     */
    public final boolean isReady() {
        return !finished && bitmap != null && surface != null;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final float getYaw() {
        return yaw;
    }

    /**
     * Sets the yaw in degrees; any value is brought into 0 to 360.
     */
    public final void setYaw(float yaw) {
        this.yaw = ((yaw % 360f) + 360f) % 360f;
    }

    /**
     * Draws the current yaw soon; requests made before the draw ran collapse into one.
     */
    public final void requestDraw() {
        handler.removeCallbacks(drawTask);
        handler.post(drawTask);
    }

    public final void loadFull(final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setBitmap(BitmapFactory.decodeFile(file.getPath()));
            }
        });
    }

    /**
     * Loads the image scaled down by a power of two until it is at most MAX_SAMPLED_WIDTH wide.
     */
    public final void loadSampled(final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                int sampleSize = 1;
                while (options.outWidth / sampleSize > MAX_SAMPLED_WIDTH) {
                    sampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                setBitmap(BitmapFactory.decodeFile(file.getPath(), options));
            }
        });
    }

    /**
     * Ends the thread once what is queued has run; the image and the surface are released.
     */
    @Override
    public boolean quit() {
        finished = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                releaseSurface();
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        });
        return quitSafely();
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width, final int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                releaseSurface();
                surface = new Surface(surfaceTexture);
                surfaceWidth = width;
                surfaceHeight = height;
                draw();
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, final int width, final int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                surfaceWidth = width;
                surfaceHeight = height;
                draw();
            }
        });
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                releaseSurface();
            }
        });
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Timber.w("Panorama image could not be decoded");
            return;
        }
        this.bitmap = bitmap;
        draw();
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void draw() {
        final Bitmap image = bitmap;
        if (image == null || !isReady() || surfaceHeight <= 0 || image.getHeight() <= 0) {
            return;
        }
        Canvas canvas;
        try {
            canvas = surface.lockCanvas(null);
        } catch (IllegalArgumentException | Surface.OutOfResourcesException e) {
            Timber.w(e, "Panorama surface not available");
            return;
        }
        try {
            canvas.drawColor(Color.BLACK);
            final float scale = surfaceHeight / (float) image.getHeight();
            final float scaledWidth = image.getWidth() * scale;
            // The yaw picks the left edge; copies follow until the width is covered.
            for (float left = -(yaw / 360f) * scaledWidth; left < surfaceWidth; left += scaledWidth) {
                canvas.save();
                canvas.translate(left, 0);
                canvas.scale(scale, scale);
                canvas.drawBitmap(image, 0, 0, paint);
                canvas.restore();
            }
        } finally {
            surface.unlockCanvasAndPost(canvas);
        }
    }
}
