package device;

import com.meldalio.joyn.ui.widget.chat.panorama.PanoramaCreator;

import nu.pattern.OpenCV;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the app's native stitcher (libStitcher, which the host lacks), registered in
 * robolectric.properties: where the device loads OpenCV's and the stitcher's libraries, the served
 * OpenCV's own is loaded; the frames are laid side by side in their order, not matched, and the rows
 * and columns at the result's edges that are wholly black are cut.
 */
@Implements(value = PanoramaCreator.class, isInAndroidSdk = false)
public class Stitcher {

    @Implementation
    protected static void __staticInitializer__() {
        OpenCV.loadLocally();
        Shadow.directInitialize(PanoramaCreator.class);
    }

    @Implementation
    protected static void processPanorama(PanoramaCreator receiver, long[] matAddr, float[][] params, long retAddress) {
        Mat result = borrowed(retAddress);
        int cols = 0;
        for (long address : matAddr) {
            cols += borrowed(address).cols();
        }
        Mat first = borrowed(matAddr[0]);
        result.create(first.rows(), cols, first.type());
        int x = 0;
        for (int i = 0; i < matAddr.length; i++) {
            Mat frame = borrowed(matAddr[i]);
            frame.copyTo(result.colRange(x, x + frame.cols()));
            x += frame.cols();
            ReflectionHelpers.callInstanceMethod(receiver, "jniUpdateProgress",
                    ClassParameter.from(int.class, (i + 1) * 100 / matAddr.length));
        }
    }

    @Implementation
    protected static void cropImageBlackBorders(PanoramaCreator receiver, long retAddress) {
        Mat result = borrowed(retAddress);
        Mat notBlack = new Mat();
        Core.inRange(result, new Scalar(0, 0, 0), new Scalar(0, 0, 0), notBlack);
        Core.bitwise_not(notBlack, notBlack);
        Mat lit = new Mat();
        Core.findNonZero(notBlack, lit);
        if (!lit.empty()) {
            Mat cropped = new Mat();
            result.submat(Imgproc.boundingRect(lit)).copyTo(cropped);
            cropped.copyTo(result);
        }
    }

    /** The matrix at an address the caller owns, which is not freed with this one */
    private static Mat borrowed(long address) {
        return new Mat(address) {
            @Override
            protected void finalize() {
            }
        };
    }
}
