/*
 * Decodes one camera frame, turns it upright, stores it as a panorama part and extends a small
 * RGBA preview strip from it. It runs on the creator's single-thread executor, in queue order with
 * the stitch and reset work.
 */
package com.meldalio.joyn.ui.widget.chat.panorama;

import com.meldalio.joyn.panorama.PanoramaPartData;

import timber.log.Timber;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

final class AddImageTask implements Runnable {
    final PanoramaCreator creator;
    final byte[] data;
    final int rotation;
    final PanoramaPartData frame;

    AddImageTask(PanoramaCreator creator, byte[] data, int rotation, PanoramaPartData frame) {
        this.creator = creator;
        this.data = data;
        this.rotation = rotation;
        this.frame = frame;
    }

    @Override
    public void run() {
        Timber.d("Adding image to list to send to OpenCV");
        Mat stitched = Imgcodecs.imdecode(new MatOfByte(data), Imgcodecs.IMREAD_COLOR);
        // Transpose then flip around the x axis turns the image a quarter turn counterclockwise,
        // flip -1 turns it half way, and transpose then flip around the y axis turns it a quarter
        // turn clockwise. For 90, a frame 640 wide and 480 tall becomes 480 wide and 640 tall. Any
        // other rotation keeps the image as decoded.
        if (rotation == 270) {
            Core.flip(stitched.t(), stitched, 0);
        } else if (rotation == 180) {
            Core.flip(stitched, stitched, -1);
        } else if (rotation == 90) {
            Core.flip(stitched.t(), stitched, 1);
        }

        frame.setMat(stitched);
        creator.frames.add(frame);

        // Integer division gives an eighth in each dimension: 480 by 640 becomes 60 by 80.
        Mat unscaled = new Mat(stitched.rows() / 8, stitched.cols() / 8, stitched.type());
        Imgproc.resize(stitched, unscaled, unscaled.size());
        Mat stripe = new Mat();
        Imgproc.cvtColor(unscaled, stripe, Imgproc.COLOR_BGR2RGBA);
        // The strip grows on the right by a third of the stripe width, and the stripe fills the
        // rightmost columns. With a 60-wide strip and stripe, the strip becomes 80 wide and the
        // stripe covers columns 20 to 79.
        if (creator.frames.size() > 1 && creator.stitchedImage != null) {
            Core.copyMakeBorder(creator.stitchedImage, creator.stitchedImage, 0, 0, 0, stripe.cols() / 3, Core.BORDER_CONSTANT, new org.opencv.core.Scalar(0));
            int offset = creator.stitchedImage.cols() - stripe.cols();
            stripe.copyTo(creator.stitchedImage.rowRange(0, creator.stitchedImage.rows()).colRange(offset, offset + stripe.cols()));
        } else {
            // Also taken when StitchTask or reset has cleared the strip, so a fresh strip starts
            // from this frame.
            creator.stitchedImage = stripe;
        }
    }
}
