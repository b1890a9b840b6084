/*
 * Shows a panorama image inside a VrPanoramaView that it creates and owns. Touch tracking is on,
 * the info, fullscreen and stereo buttons are off, and clicks go to PanoramaClickListener.
 * loadImage remembers the file and decodes it off the UI thread in LoadPanoramaTask, which scales
 * it to 2048 pixels wide and hands it to the view as mono input. reload builds a new VR view and
 * loads the remembered file again. scrollBy ignores input, and onScroll reports gestures as
 * unconsumed.
 */
package com.meldalio.joyn.panorama.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.brasavik.rcs.utils.ImageResizeUtils;
import com.meldalio.joyn.RcsApplication;

import java.io.File;
import java.lang.ref.WeakReference;

import timber.log.Timber;

public class SphericalPanoramaView extends PanoramaView {

    private File file;

    /**
     * Width the panorama bitmap is downscaled to.
     */
    private static final int MAX_WIDTH = 2048;

    /**
     * The underlying VrPanoramaView.
     */
    VrPanoramaView panoView;

    public SphericalPanoramaView(final Context context) {
        super(context);

        createPanoView(context);
    }

    public SphericalPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        createPanoView(context);
    }

    private void createPanoView(Context context) {
        panoView = new VrPanoramaView(context);
        addView(panoView);
    }

    @Override
    public final void release() {
        panoView.pauseRendering();
        // reload follows this with a new view rather than reusing the shut-down one.
        panoView.shutdown();
    }

    @Override
    public final void scrollBy(final float deltaX) {
    }

    @Override
    public final void loadImage(final File imageFile) {
        // Kept so that reload can load the same file into the new view.
        this.file = imageFile;

        panoView.setTouchTrackingEnabled(true);
        panoView.setInfoButtonEnabled(false);
        panoView.setFullscreenButtonEnabled(false);
        panoView.setStereoModeButtonEnabled(false);
        panoView.setEventListener(new PanoramaClickListener(this));
        new LoadPanoramaTask(panoView).execute(file);
    }

    @Override
    public final boolean onScroll(final float distanceX, final float distanceY) {
        return false;
    }

    @Override
    public final void reload() {
        release();
        removeAllViews();
        createPanoView(getContext());
        loadImage(file);
    }

    @Override
    public final void pause() {
        panoView.pauseRendering();
    }

    @Override
    public final void resume() {
        panoView.resumeRendering();
    }

    /**
     * Holds the view and its context through weak references, so a pending decode does not keep
     * them from being collected; if either is gone, the task logs a warning instead of loading.
     */
    private static final class LoadPanoramaTask extends AsyncTask<File, Integer, Bitmap> {

        private final WeakReference<VrPanoramaView> viewRef;
        private final WeakReference<Context> contextRef;

        private LoadPanoramaTask(VrPanoramaView view) {
            viewRef = new WeakReference<>(view);
            contextRef = new WeakReference<>(view.getContext());
        }

        private Bitmap decodeBitmap(@NonNull final File... fileArr) {
            final Context context = contextRef.get();
            Bitmap targetBitmap;
            // create a downscaled bitmap
            if (context != null) {
                final File file = fileArr[0];

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                final int targetWidth = MAX_WIDTH;
                // The height keeps the source's aspect ratio at the fixed width. For example, an
                // 8000x4000 source becomes 2048x1024, and sources narrower than 2048 are scaled up
                // to that width.
                final int targetHeight = options.outHeight * targetWidth / options.outWidth;
                try {

                    // Picasso's get blocks until the bitmap is ready, which is acceptable on this
                    // background thread. Any failure falls back to the resize utility with the
                    // same target size.
                    targetBitmap = RcsApplication.getRcsComponent().getPicasso().load(file).resize(targetWidth, targetHeight).get();
                } catch (Exception e) {
                    Timber.e(e, "Error while loading panorama from file.");
                    targetBitmap = ImageResizeUtils.getDownscaledRotatedBitmap(file.getPath(), targetWidth, targetHeight);
                }
            } else {
                Timber.w("Unable to load panorama picture from file.");
                targetBitmap = null;
            }
            return targetBitmap;
        }

        @Override
        protected final Bitmap doInBackground(@NonNull final File... fileArr) {
            return decodeBitmap(fileArr);
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            // Nothing is loaded when the view was collected or when decoding produced no bitmap.
            if (viewRef.get() != null && bitmap != null) {
                final VrPanoramaView.Options options = new VrPanoramaView.Options();
                options.inputType = VrPanoramaView.Options.TYPE_MONO;
                viewRef.get().loadImageFromBitmap(bitmap, options);
            } else {
                Timber.w("Unable to load panorama picture to view.");
            }
        }
    }

    /**
     * Always lets the parent intercept touch events.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Any request from the VR view to block interception is replaced with false, so an
        // enclosing container still receives the gestures.
        super.requestDisallowInterceptTouchEvent(false);
    }
}
