/*
 * Drives the on-screen guide shown while a panorama is captured: a progress bar with tilt
 * feedback, tips above and below it, and a strip of recent picture thumbnails. The layout is
 * inflated and its views are bound in init, so every other method assumes those fields are set.
 * Thumbnails are decoded off the UI thread by PreviewBitmapTask and appended when each task
 * completes, keeping at most six. The lower tip hides itself through one shared HideTipRunnable,
 * which each new lower tip reschedules.
 */
package com.meldalio.joyn.panorama.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brasavik.rcs.utils.ImageResizeUtils;
import com.meldalio.joyn.R;

public class PanoramaCaptureHelperView extends LinearLayout {

    @BindView(R.id.pano_capturing_tip_above)
    TextView tipAbove;

    @BindView(R.id.pano_capturing_tip_below)
    TextView tipBelow;

    @BindView(R.id.pano_helper_layout)
    FrameLayout helperBarLayout;

    @BindView(R.id.pano_initial_tip)
    TextView initialTip;

    @BindView(R.id.pano_capturing_progress_layout)
    RelativeLayout progressLayout;

    @BindView(R.id.pano_capturing_pictures_preview)
    LinearLayout picturesPreviewLayout;

    @BindView(R.id.pano_capturing_360progress)
    PanoramaCaptureProgressBar progress360;

    private Runnable hideTipRunnable;
    
    public PanoramaCaptureHelperView(Context context) {
        super(context);
        init();
    }
    
    public PanoramaCaptureHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public PanoramaCaptureHelperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PanoramaCaptureHelperView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.hideTipRunnable = new HideTipRunnable(this);
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Binding must follow inflation, and setMax must follow binding, because progress360 is
        // only assigned by ButterKnife.bind.
        inflate(getContext(), R.layout.panorama_capture_helper_view, this);
        ButterKnife.bind(this, this);
        progress360.setMax(360);
    }

    public final void show() {
        setVisibility(VISIBLE);
        tipAbove.setVisibility(INVISIBLE);
        tipBelow.setVisibility(INVISIBLE);
        // The initial tip becomes GONE and frees its space, while both capture tips stay INVISIBLE
        // and keep theirs.
        initialTip.setVisibility(GONE);
        progressLayout.setVisibility(VISIBLE);
    }

    public final void setProgress(final int progress) {
        progress360.setProgress(progress);
    }

    public final void addPreview(final byte[] data, final int rotation) {
        new PreviewBitmapTask(rotation).execute(data);
    }

    /**
     * With the maximum raised to 378, a progress of 360 draws at 360/378 of the bar width instead
     * of the full width.
     */
    public final void markComplete() {
        progress360.setMax(378);
    }

    public final void setTilt(final int degrees) {
        progress360.setTilt(degrees);
    }

    /**
     * Restores the 360 maximum that markComplete may have raised, clears the progress and colour,
     * and drops all thumbnails.
     */
    public final void reset() {
        progress360.reset();
        progress360.setMax(360);
        picturesPreviewLayout.removeAllViews();
    }

    private void showTipBelow(final int resId) {
        tipBelow.setVisibility(VISIBLE);
        tipBelow.setText(resId);
        // Removing the pending hide before posting it again restarts the one-second timer, so a
        // repeated tip stays visible for a full second after the last call.
        tipBelow.removeCallbacks(hideTipRunnable);
        tipBelow.postDelayed(hideTipRunnable, 1000);
    }

    public final void showSlowDown() {
        showTipBelow(R.string.pano_capturing_slower);
    }

    public final void showUpright() {
        showTipBelow(R.string.pano_capturing_upright);
    }

    public final void showHigher() {
        // Unlike the lower tip, the upper tip has no timeout; it stays until hideAboveTip or show
        // hides it.
        tipAbove.setVisibility(VISIBLE);
        tipAbove.setText(R.string.pano_capturing_higher);
    }

    public final void showLower() {
        tipAbove.setVisibility(VISIBLE);
        tipAbove.setText(R.string.pano_capturing_lower);
    }

    public final void hideAboveTip() {
        tipAbove.setVisibility(INVISIBLE);
    }

    public final void hideUprightTip() {
        // Hides the lower tip only while it shows the upright text, so a slow-down tip keeps its
        // own timeout.
        if (tipBelow.getText().equals(getResources().getString(R.string.pano_capturing_upright))) {
            tipBelow.removeCallbacks(hideTipRunnable);
            tipBelow.setVisibility(INVISIBLE);
        }
    }

    private final class PreviewBitmapTask extends AsyncTask<byte[], Void, Bitmap> {

        private final int thumbHeight;
        private int thumbWidth;

        private final int rotation;

        /**
         * Sizes are captured when the task is created. Thumbnails are one sixth of this view's
         * width, which matches the six-thumbnail cap in onPostExecute, and as tall as the helper
         * bar.
         */
        private PreviewBitmapTask(final int rotation) {
            super();
            this.thumbWidth = PanoramaCaptureHelperView.this.getWidth() / 6;
            this.thumbHeight = PanoramaCaptureHelperView.this.helperBarLayout.getHeight();
            this.rotation = rotation;
        }

        @Override
        protected final Bitmap doInBackground(final byte[]... params) {
            final byte[] data = params[0];

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first, bounds-only decode fills in the source size, which the sample-size
            // calculation uses together with the target size before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            final Matrix transform = new Matrix();
            transform.postRotate(rotation);

            final int targetWidth;
            final int targetHeight;

            // Swap the thumbnail dimensions for portrait rotations
            if (rotation == 270 || rotation == 90) {
                // Scaling to the swapped size and then rotating yields a thumbWidth by thumbHeight
                // thumbnail. For example, a 600-pixel-wide view and an 80-pixel bar give 80x100
                // before a 90-degree rotation and 100x80 after it.
                targetWidth = thumbHeight;
                targetHeight = thumbWidth;
            } else {
                targetWidth = thumbWidth;
                targetHeight = thumbHeight;
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = ImageResizeUtils.calculateInSampleSize(options, targetWidth, targetHeight, 0);

            // The sampled bitmap is stretched to exactly the target size, so its shape follows the
            // thumbnail slot rather than the photo.
            final Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length, options), targetWidth, targetHeight, true);
            final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transform, true);
            return rotatedBitmap;
        }

        @Override
        protected final void onPostExecute(final Bitmap bitmap) {
            final ImageView imageView = new ImageView(PanoramaCaptureHelperView.this.getContext());
            imageView.setImageBitmap(bitmap);
            // Removes the oldest thumbnail, at index 0, so the strip never exceeds six before the
            // newest is appended at the end.
            if (PanoramaCaptureHelperView.this.picturesPreviewLayout.getChildCount() == 6) {
                PanoramaCaptureHelperView.this.picturesPreviewLayout.removeViewAt(0);
            }
            PanoramaCaptureHelperView.this.picturesPreviewLayout.addView(imageView);
        }
    }
}
