package com.meldalio.rcslib.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.io.InputStream;

import com.meldalio.rcslib.utils.media.GifDecoder;
import timber.log.Timber;

/**
 * Shows a GIF decoded off the UI thread, one DecodeTask at a time, and reports progress through
 * GifListener.
 */
@SuppressWarnings("WeakerAccess")
public class GifView extends AppCompatImageView {

    /**
     * Listener for start, error and end of the GIF decoding
     */
    public interface GifListener {
        void onStart();

        void onError();

        void onFinish();
    }

    private GifListener listener;
    private DecodeTask decodeTask;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Set listener {@link GifListener}
     */
    public final void setListener(GifListener listener) {
        this.listener = listener;
    }

    /**
     * Start decode, for animate or show first frame
     *
     * @param inputStream {@link InputStream} of the GIF
     * @param animate     {@link Boolean} for animation
     */
    public final void startDecode(InputStream inputStream, boolean animate) {
        // Cancelling the old task first stops its later frames from reaching the view, since
        // AsyncTask drops publishProgress once cancelled.
        cancelDecode();
        decodeTask = new DecodeTask(animate);
        decodeTask.execute(inputStream);
    }

    /**
     * Cancel the running decode
     */
    public final void cancelDecode() {
        if (decodeTask != null)
            decodeTask.cancel(true);
    }

    /**
     * Implementation of the AsyncTask operation
     */
    @SuppressLint("StaticFieldLeak")
    private final class DecodeTask extends AsyncTask<InputStream, Bitmap, Void> implements Runnable {
        private GifDecoder decoder;
        private Bitmap currentFrame;
        private boolean running;
        private boolean loop;

        DecodeTask(boolean loop) {
            this.loop = loop;
        }

        /**
         * Decode frames from inputStream
         *
         * @param params: <InputStream> of the GIF
         */
        private Void decodeFrames(InputStream... params) {
            // A missing stream is reported by posting run(), so onError is called on the UI
            // thread.
            if (params[0] == null) {
                post(this);
                return null;
            }
            try {
                running = true;
                decoder = new GifDecoder();
                decoder.read(params[0]);
                // With loop set, every frame is published once in order and held for its decoder
                // delay, until the task is cancelled. Without it, only the first frame is shown.
                if (loop) {
                    int n = decoder.getFrameCount();
                    for (int i = 0; i < n && running && !isCancelled(); i++) {
                        publishProgress(decoder.getFrame(i));
                        // An interrupted or failed sleep cuts that frame's pause short; a cancel
                        // ends the loop at the check above.
                        try {
                            Thread.sleep(decoder.getDelay(i));
                        } catch (Exception ignore) {
                        }
                    }
                } else {
                    publishProgress(decoder.getFrame(0));
                }
            } catch (Exception | OutOfMemoryError e) {
                post(this);
            }
            return null;
        }

        @Override
        protected final Void doInBackground(InputStream... inputStream) {
            return decodeFrames(inputStream);
        }

        @Override
        protected final void onCancelled(Void aVoid) {
            // Runs instead of onPostExecute after a cancel, so onFinish fires once per task either
            // way.
            Timber.d("The decoding operation, was interrupted.");
            running = false;
            if (decoder != null)
                decoder.free();
            decoder = null;
            // The reference is dropped without recycling, so the view keeps showing the last
            // frame.
            currentFrame = null;
            if (listener != null)
                listener.onFinish();
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            running = false;
            if (decoder != null)
                decoder.free();
            decoder = null;
            currentFrame = null;
            if (listener != null)
                listener.onFinish();
        }

        @Override
        protected final void onPreExecute() {
            if (currentFrame != null)
                currentFrame.recycle();
            if (listener != null)
                listener.onStart();
        }

        @Override
        protected final void onProgressUpdate(Bitmap... params) {
            // Each new frame recycles the previous one, so a published frame stays valid only
            // until the next arrives.
            if (currentFrame != null)
                currentFrame.recycle();

            currentFrame = params[0];
            // A null or already recycled frame is not set on the view.
            if (currentFrame != null && !currentFrame.isRecycled()) {
                setImageBitmap(currentFrame);
                postInvalidate();
            }
        }

        @Override
        public final void run() {
            // Reached only through post, so onError always runs on the UI thread.
            if (listener != null)
                listener.onError();
        }
    }

}
