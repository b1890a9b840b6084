package device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.Surface;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the phone's camera (over Robolectric's, which hands an empty picture): a picture is a
 * JPEG of the picture size the app set, of a plain grey, as the lens sees nothing here; its parameters
 * give the lens's focal length. Registered in robolectric.properties, with the camcorder profiles, YUV
 * renderer, encoder and decoder below.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    @RealObject
    private Camera camera;

    /** The camera's parameters, with the focal length a phone's camera reports, in millimetres */
    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("focal-length") == null) {
            parameters.set("focal-length", "4.2");
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            Camera.Size size = getParameters().getPictureSize();
            Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /**
     * The camcorder profiles of the phone's cameras: each records MPEG-4 (H.264 video, AAC audio) at 480p, its low
     * quality, and at 720p, its high quality.
     */
    @Implements(CamcorderProfile.class)
    public static class Camcorder extends ShadowCamcorderProfile {

        @Implementation
        protected static boolean hasProfile(int cameraId, int quality) {
            return get(cameraId, quality) != null;
        }

        @Implementation
        protected static CamcorderProfile get(int cameraId, int quality) {
            if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
                return null;
            }
            switch (quality) {
            case CamcorderProfile.QUALITY_LOW:
            case CamcorderProfile.QUALITY_480P:
                return profile(quality, 720, 480, 2000000);
            case CamcorderProfile.QUALITY_HIGH:
            case CamcorderProfile.QUALITY_720P:
                return profile(quality, 1280, 720, 12000000);
            default:
                return null;
            }
        }

        private static CamcorderProfile profile(int quality, int width, int height, int videoBitRate) {
            return createProfile(30, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                    videoBitRate, 30, width, height, MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2);
        }
    }

    /**
     * Stand-in for the openh264 wrapper's YUV renderer (a native library the host lacks): it
     * attaches to any surface with a handle of its own and draws nothing.
     */
    @Implements(className = "com.meldalio.openh264.YuvRenderer", isInAndroidSdk = false)
    public static class YuvRenderer {
        private static int handles;

        @Implementation
        protected static synchronized int init(String config, Surface targetSurface) {
            return ++handles;
        }
    }

    /**
     * Stand-in for the openh264 wrapper's H.264 encoder (the same native library): it starts, and encodes no frame, as
     * the camera here gives it none.
     */
    @Implements(className = "com.meldalio.openh264.OpenH264Encoder", isInAndroidSdk = false)
    public static class OpenH264Encoder {
    }

    /**
     * Stand-in for the openh264 wrapper's H.264 decoder: it starts, and decodes no frame, as no encoded one comes.
     */
    @Implements(className = "com.meldalio.openh264.OpenH264Decoder", isInAndroidSdk = false)
    public static class OpenH264Decoder {
    }
}
