package com.meldalio.rcslib.utils.media;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the frames of a GIF, one after the other, through the GIF decoder library. Each frame is
 * a new bitmap that belongs to the caller.
 */
public final class GifDecoder {

    private final StandardGifDecoder decoder = new StandardGifDecoder(new BitmapProvider());

    /**
     * Reads the whole GIF from the stream.
     *
     * @throws IOException if the stream can't be read or holds no valid GIF
     */
    public void read(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int read;
        while ((read = in.read(buffer)) != -1) {
            data.write(buffer, 0, read);
        }
        int status = decoder.read(data.toByteArray());
        if (status != com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("Invalid GIF, decoder status " + status);
        }
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    /**
     * How long frame n is shown, in milliseconds.
     */
    public int getDelay(int n) {
        return decoder.getDelay(n);
    }

    /**
     * The picture of frame n. A frame is drawn over the ones before it, so those are decoded first;
     * reading the frames in order decodes each frame once.
     */
    public Bitmap getFrame(int n) {
        if (n <= decoder.getCurrentFrameIndex()) {
            decoder.resetFrameIndex();
        }
        Bitmap frame = null;
        while (decoder.getCurrentFrameIndex() < n) {
            if (frame != null) {
                frame.recycle();
            }
            decoder.advance();
            frame = decoder.getNextFrame();
        }
        return frame;
    }

    /**
     * Frees the decoder's buffers; the frames already handed out stay valid.
     */
    public void free() {
        decoder.clear();
    }

    /**
     * Gives the decoder plain new buffers; it releases only the work bitmap it keeps for itself.
     */
    private static final class BitmapProvider implements com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider {

        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
            bitmap.recycle();
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
            // Plain arrays are left to the garbage collector.
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
            // Plain arrays are left to the garbage collector.
        }
    }
}
