package com.meldalio.joyn.ui.widget.chat.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.panorama.PanoramaPartData;

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * Runs one stitch on the executor thread. It shows a blurred preview of the strip, gathers each
 * frame's native image and camera values, runs native stitching and cropping, then saves the
 * result and posts it. On failure it clears the frames and posts FailureTask. On cancellation it
 * returns at the next check and leaves the frames in place.
 */
final class StitchTask implements Runnable {
    final PanoramaCreator creator;
    final Context context;

    StitchTask(PanoramaCreator creator, Context context) {
        this.creator = creator;
        this.context = context;
    }

    @Override
    public void run() {
        // The strip is nulled once converted, so the next addImage starts a new one; the blurred
        // copy goes out through the handler.
        if (creator.stitchedImage != null) {
            Bitmap bmp = Bitmap.createBitmap(creator.stitchedImage.cols(), creator.stitchedImage.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(creator.stitchedImage, bmp);
            creator.stitchedImage = null;
            Bitmap blurred = ImageUtils.blurBitmap(context, bmp, 25);
            creator.handler.post(new PreviewTask(creator, blurred));
        }

        long[] images = new long[creator.frames.size()];
        // One row per frame holds focal length, then the angles around X, Y and Z, in the order
        // processPanorama reads them.
        float[][] args = new float[images.length][4];
        for (int i = 0; i < images.length; ++i) {
            Mat mat = creator.frames.get(i).getMat();
            // A single frame without a Mat fails the whole stitch.
            if (mat == null) {
                // Abort and clean up.
                creator.frames.clear();
                creator.handler.post(new FailureTask(creator));
                return;
            } else {
                images[i] = mat.nativeObj;
                PanoramaPartData frame = creator.frames.get(i);
                args[i] = new float[]{frame.focalLength, frame.angleX, frame.angleY, frame.angleZ};
            }
        }

        // This empty Mat receives the native output and stays empty when stitching finds no
        // matches.
        Mat stitchedImage = new Mat();
        // Cancel is checked before and between the native steps; a native call that has started
        // runs to its end.
        if (creator.cancelled) {
            return;
        }
        PanoramaCreator.processPanorama(creator, images, args, stitchedImage.nativeObj);
        if (stitchedImage.empty()) {
            Timber.w("Error creating panorama - no matches found!");
            creator.frames.clear();
            creator.handler.post(new FailureTask(creator));
            return;
        }
        if (creator.cancelled) {
            return;
        }
        PanoramaCreator.cropImageBlackBorders(creator, stitchedImage.nativeObj);
        if (creator.cancelled) {
            return;
        }

        // Frames are cleared only after saving, because saveToFile reads the first and last frame
        // for the metadata.
        Uri contentUri = creator.saveToFile(stitchedImage);
        creator.frames.clear();
        creator.handler.post(new ResultTask(creator, contentUri));
    }
}
