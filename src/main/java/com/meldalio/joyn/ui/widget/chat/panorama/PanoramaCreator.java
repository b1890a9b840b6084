/*
 * Builds a panorama from camera frames on one background thread and reports back through a
 * callback. addImage queues AddImageTask, which decodes a frame and grows a small preview strip.
 * stitch queues StitchTask, which posts a blurred preview, passes all frames to native stitching
 * and cropping, and saves the result through saveToFile. reset queues the clearing of frames and
 * strip. Because every queued task shares the frames list and the strip, each call's work runs in
 * the order the calls were made. Preview, progress, result and failure reach the listener through
 * the handler.
 */
package com.meldalio.joyn.ui.widget.chat.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.panorama.PanoramaPartData;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.xmp.XmpHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class PanoramaCreator {
    static {
        // The two native methods below need these libraries, so they load when the class is first
        // used.
        System.loadLibrary("opencv_java3");
        System.loadLibrary("Stitcher");
    }

    /**
     * Shared static formatter; saveToFile uses it, and StitchTask calls saveToFile on the executor
     * thread.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    /**
     * Decoded frames in the order they were added; AddImageTask fills it, and StitchTask and reset
     * empty it.
     */
    ArrayList<PanoramaPartData> frames = new ArrayList<>();

    /**
     * Low-resolution RGBA preview strip. It is null before the first frame and after a stitch or
     * reset.
     */
    Mat stitchedImage;

    final PanoramaCreator.PanoramaCallback listener;

    private final ExecutorService executor;

    final Handler handler;

    /**
     * cancel sets it and stitch clears it. StitchTask checks it between native steps, and
     * FailureTask and ResultTask check it before calling the listener.
     */
    boolean cancelled;

    public interface PanoramaCallback {
        void onPreview(Bitmap blurredPreview);

        void onProgress(int progress);

        void onResult(Uri contentUri);

        void onFailure();
    }

    public PanoramaCreator(PanoramaCallback listener) {
        this.listener = listener;
        executor = Executors.newSingleThreadExecutor();
        // The Handler binds to the constructing thread's Looper, so callbacks run on that thread
        // and the constructor needs a thread with a Looper.
        handler = new Handler();
    }

    public final void cancel() {
        cancelled = true;
    }

    public final void stitch(Context context) {
        // Cleared before queuing, so an earlier cancel doesn't stop this run; a cancel made after
        // this call still stops it.
        cancelled = false;
        executor.execute(new StitchTask(this, context));
    }

    public final void addImage(PanoramaPartData frame, byte[] data, int rotation) {
        executor.execute(new AddImageTask(this, data, rotation, frame));
    }

    /**
     * Queued tasks still run, but later addImage, stitch or reset calls are rejected by the
     * executor.
     */
    public final void shutdown() {
        executor.shutdown();
    }

    @NonNull
    Uri saveToFile(Mat stitched) {
        String directory = FilePathUtils.getDirectoryForType(MimeType.fromMimeType("image/jpeg"));
        String imageFileName = String.format("cam_pano_%s.jpg", dateFormat.format(new Date()));
        File file = new File(directory, imageFileName);
        // imwrite picks the JPEG encoder from the file extension; the XMP metadata is added to the
        // same file below.
        Imgcodecs.imwrite(file.getPath(), stitched);

        int width = stitched.cols();
        int height = stitched.rows();

        // frames must still hold the stitched frames here; StitchTask clears them only after this
        // returns.
        PanoramaPartData firstFrame = frames.get(0);
        PanoramaPartData lastFrame = frames.get(frames.size() - 1);

        com.adobe.xmp.XMPMeta xmpMeta = XmpHelper.createMeta();
        Calendar dateOfFirst = Calendar.getInstance();
        dateOfFirst.setTime(firstFrame.createdAt);
        Calendar dateOfLast = Calendar.getInstance();
        dateOfLast.setTime(lastFrame.createdAt);
        // The full panorama size is derived from the horizontal angle covered by the frames,
        // whichever way the user turned
        float xDeviation = Math.abs(lastFrame.angleY - firstFrame.angleY);
        // The 2:1 equirectangular full size is derived from the cropped width. For example, a
        // width of 2000 over 120 degrees gives a full width of 6000 and a full height of 3000,
        // with a left offset of 2000. A height of 800 then gives a top offset of 1100. At 360
        // degrees or more, the full width equals the width.
        int fullWidth = xDeviation >= 360 ? width : (int) (width * 360 / xDeviation);
        int fullHeight = fullWidth / 2;
        int widthOffset = (fullWidth - width) / 2;
        int heightOffset = (fullHeight - height) / 2;

        String appName = RcsApplication.getInstance().getString(R.string.pano_metadata_app_name);
        // If setting a property fails, the rest are skipped and the error is logged, but writeMeta
        // still runs with the properties already set.
        try {
            xmpMeta.setPropertyBoolean("http://ns.google.com/photos/1.0/panorama/", "GPano:UsePanoramaViewer", true);
            xmpMeta.setProperty("http://ns.google.com/photos/1.0/panorama/", "GPano:CaptureSoftware", appName);
            xmpMeta.setProperty("http://ns.google.com/photos/1.0/panorama/", "GPano:StitchingSoftware", appName);
            xmpMeta.setProperty("http://ns.google.com/photos/1.0/panorama/", "GPano:ProjectionType", "equirectangular");
            xmpMeta.setPropertyDate("http://ns.google.com/photos/1.0/panorama/", "GPano:FirstPhotoDate", com.adobe.xmp.XMPDateTimeFactory.createFromCalendar(dateOfFirst));
            xmpMeta.setPropertyDate("http://ns.google.com/photos/1.0/panorama/", "GPano:LastPhotoDate", com.adobe.xmp.XMPDateTimeFactory.createFromCalendar(dateOfLast));
            xmpMeta.setPropertyInteger("http://ns.google.com/photos/1.0/panorama/", "GPano:SourcePhotosCount", frames.size());
            xmpMeta.setPropertyInteger("http://ns.google.com/photos/1.0/panorama/", "GPano:CroppedAreaImageWidthPixels", width);
            xmpMeta.setPropertyInteger("http://ns.google.com/photos/1.0/panorama/", "GPano:CroppedAreaImageHeightPixels", height);
            xmpMeta.setPropertyInteger("http://ns.google.com/photos/1.0/panorama/", "GPano:FullPanoWidthPixels", fullWidth);
            xmpMeta.setPropertyInteger("http://ns.google.com/photos/1.0/panorama/", "GPano:FullPanoHeightPixels", fullHeight);
            xmpMeta.setPropertyInteger("http://ns.google.com/photos/1.0/panorama/", "GPano:CroppedAreaLeftPixels", widthOffset);
            xmpMeta.setPropertyInteger("http://ns.google.com/photos/1.0/panorama/", "GPano:CroppedAreaTopPixels", heightOffset);

        } catch (com.adobe.xmp.XMPException e) {
            Timber.d(e, "Error while adding XMP metadata to the new panorama.");
        }

        XmpHelper.writeMeta(file.getPath(), xmpMeta);

        // The returned Uri is a file Uri of the saved JPEG.
        return Uri.fromFile(file);
    }

    /**
     * Runs on the executor after the tasks queued before it, which use the frames and the strip.
     */
    public final void reset() {
        executor.execute(() -> {
            frames.clear();
            stitchedImage = null;
        });
    }

    /**
     * Receives each frame's native Mat address with its focal length and three angles, and writes
     * the stitched image into the Mat at retAddress. StitchTask treats an empty output as no
     * matches.
     */
    static native void processPanorama(PanoramaCreator receiver, long[] matAddr, float[][] params, long retAddress);

    /**
     * Crops the Mat at retAddress in place.
     */
    static native void cropImageBlackBorders(PanoramaCreator receiver, long retAddress);

    // Invoked from native code
    private void jniUpdateProgress(final int percent) {
        // Posting moves the progress call from the native caller's thread onto the handler's
        // thread.
        handler.post(new ProgressTask(this, percent));
    }
}
