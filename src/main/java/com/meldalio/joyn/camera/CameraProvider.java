/*
 * Picks and lazily creates the process-wide camera controller behind the CameraControl interface,
 * and holds the listener interfaces, enums and constants that the camera code shares. getCamera
 * and getLegacyCamera fill two static slots, camera and legacyCamera. Each one releases the
 * instance held in the other kind of slot before it hands out its own. checkCamera2Support decides
 * once whether Camera2 can be used and caches the answer. While forceLegacyCamera is set, every
 * getCamera call goes straight to getLegacyCamera, so the Camera2 path is never reached.
 */
package com.meldalio.joyn.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;

import com.meldalio.joyn.common.Resolution;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.media.CodecFinder;
import com.meldalio.rcslib.core.media.CodecNames;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import timber.log.Timber;

/**
 * Hands out one shared camera API instance per process, either Camera2Controller or CameraController.
 */
public class CameraProvider {
    /**
     * Nothing in this class changes this flag. While it is set, getCamera always returns the
     * legacy CameraController instance and isCamera2Supported returns false.
     */
    private static boolean forceLegacyCamera = true;
    /**
     * Cached result of checkCamera2Support; null means the hardware check has not run yet.
     */
    private static Boolean camera2Supported;
    /**
     * Holds either a Camera2Controller or a CameraController. It is volatile so the double-checked
     * creation in getCamera publishes a fully built controller to other threads.
     */
    private static volatile CameraControl camera;
    /**
     * Created lazily by getLegacyCamera and kept apart from the camera slot.
     */
    private static volatile CameraController legacyCamera;
    /**
     * Integer.MAX_VALUE in both dimensions, so every size passes a width and height bound check
     * against it.
     */
    public static final Resolution MAX_SIZE = new Resolution(Integer.MAX_VALUE, Integer.MAX_VALUE);
    /**
     * Resolved once, at class initialization, by asking CodecFinder for an H.264 codec.
     */
    static final String AVC_CODEC_NAME = CodecNames.getName(CodecFinder.findCodec("video/avc"));
    /**
     * The pattern is year-first and fixed-width, so strings formatted with it sort in time order;
     * the locale is the default captured at class load.
     */
    static final DateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    /**
     * The order is AUTO, ON, OFF, which differs from the declaration order of FlashMode.
     */
    static final FlashMode[] flashModes = {FlashMode.AUTO, FlashMode.ON, FlashMode.OFF};

    /**
     * The folder recorded videos are written to, ending with a separator.
     */
    static String getVideoDirectory() {
        return FilePathUtils.getDirectoryForType(MimeType.fromMimeType("video/mp4"));
    }

    /**
     * The shared controller is built from the application context, which lives as long as the
     * process, not from the caller's context.
     */
    public static CameraControl getCamera(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (forceLegacyCamera) {
            return getLegacyCamera(applicationContext);
        }
        // Releases any controller previously handed out by getLegacyCamera before the shared one
        // is returned.
        if (legacyCamera != null) {
            legacyCamera.release();
        }
        // Double-checked locking: the outer test skips the lock once camera is set, and the inner
        // test stops two threads that both saw null from creating two controllers.
        if (camera == null) {
            synchronized (CameraProvider.class) {
                if (camera == null) {
                    // The SDK check also guards constructing Camera2Controller below API 21.
                    camera = isCamera2Supported(applicationContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            ? new Camera2Controller(applicationContext)
                            : new CameraController(applicationContext);
                }
            }
        }
        return camera;
    }

    /**
     * Returns false whenever legacy is forced, without running the hardware check.
     */
    public static boolean isCamera2Supported(Context context) {
        if (forceLegacyCamera) {
            return false;
        }
        return checkCamera2Support(context);
    }

    public static CameraControl getLegacyCamera(Context context) {
        // Releases a Camera2Controller held in the shared slot before a legacy controller is
        // handed out.
        if (camera instanceof Camera2Controller) {
            camera.release();
        }
        // forceLegacyCamera must stay first in this condition. getCamera calls this method when
        // the flag is set, and short-circuiting here stops the two methods from recursing. When
        // the flag is not set and getCamera already yields a CameraController, that instance is reused
        // instead of creating a second one.
        if (!forceLegacyCamera && getCamera(context) instanceof CameraController) {
            return camera;
        }
        // Same double-checked creation as in getCamera, applied to the legacy slot.
        if (legacyCamera == null) {
            synchronized (CameraController.class) {
                if (legacyCamera == null) {
                    legacyCamera = new CameraController(context.getApplicationContext());
                }
            }
        }
        return legacyCamera;
    }

    /**
     * Runs the hardware query at most once while the result stays cached, then returns the cached
     * answer.
     */
    private static boolean checkCamera2Support(Context context) {
        if (camera2Supported == null) {
            // Starts optimistic; only the paths that fall through to the end of the labeled block
            // turn it false.
            camera2Supported = true;
            check: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                    try {
                        String[] cameraIdList = cameraManager.getCameraIdList();
                        // An empty id list leaves the result true, and a single LEGACY camera is
                        // enough to turn Camera2 off for all cameras.
                        for (String cameraId : cameraIdList) {
                            // hardware level 2 is LEGACY
                            if (cameraManager.getCameraCharacteristics(cameraId)
                                    .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue() == 2) {
                                Timber.d("CameraManager: camera 2 support = LEGACY, using camera 1 api");
                                camera2Supported = false;
                                break;
                            }
                        }
                        // Leaves the labeled block and skips the fallback assignment below, so the
                        // loop's answer stands.
                        break check;
                    } catch (CameraAccessException e) {
                        Timber.w("Error while trying to know camera 2 support level");
                    }
                } else {
                    Timber.d("CameraManager: SDK level not high enough for camera 2 api, using camera 1 api");
                }
                // Reached only below API 21 or after a CameraAccessException.
                camera2Supported = false;
            }
            if (camera2Supported) {
                Timber.d("CameraManager: using camera 2 api");
            }
        }
        return camera2Supported;
    }

    public interface SurfaceAvailableListener {
        void onSurfaceAvailable(SurfaceTexture surfaceTexture);
    }

    public interface TouchFocusListener {
        void onTouchFocus(boolean success);
    }

    public interface CameraStateListener {
        void onCameraOpened(@NonNull CameraFacing camera);

        void onCameraError(@NonNull CameraFacing camera, @NonNull CameraError error, @NonNull CaptureTrigger trigger);

        void onCameraClosed(@NonNull CameraFacing camera);
    }

    public interface VideoRecordedListener {
        void onVideoRecordingStarted();

        void onVideoRecorded(Uri uri);
    }

    public interface JpegFrameListener {
        void onJpegFrame(byte[] data);
    }

    public interface PreviewFrameListener {
        void onPreviewFrame(@NonNull CameraFrame frame);
    }

    /**
     * Plain int constants: SINGLE is 1 and CONTINUOUS is 2, so an int field left at its default 0
     * matches neither.
     */
    public static final class CaptureMode {
        public static final int SINGLE;
        public static final int CONTINUOUS;
        private static final int[] VALUES;

        static {
            SINGLE = 1;
            CONTINUOUS = 2;
            VALUES = new int[]{SINGLE, CONTINUOUS};
        }

        protected CaptureMode() {
        }
    }

    public enum FocusMode {
        CONTINUOUS_PICTURE,
        CONTINUOUS_VIDEO,
        MANUAL_ONLY,
        FIXED;

        /**
         * Mutable per-constant fields; each enum constant is a single instance, so a write is seen
         * everywhere that constant is used.
         */
        String parameterValue;
        int value;
    }

    public enum FlashMode {
        OFF,
        ON,
        AUTO;

        /**
         * Same as in FocusMode: these fields are shared through the single instance of each
         * constant.
         */
        String parameterValue;
        int value;
    }

    public enum CameraError {
        MISSING_PERMISSIONS,
        ACCESS_DENIED,
        LENS_FACING_NONEXISTENT,
        DISCONNECTED,
        FATAL,
        CONFIG_ISSUE,
        PREVIEW_SURFACE_ISSUE,
        OTHER
    }

    public enum CaptureTrigger {
        USER,
        SYSTEM
    }

    /**
     * BACK carries id 0 and FRONT carries id 1.
     */
    public enum CameraFacing {
        BACK(0),
        FRONT(1);

        /**
         * These three fields are mutable per constant, unlike the final id, so a value written to
         * them is seen by every user of that constant.
         */
        int cameraId;
        int orientation;
        int facingIndex;
        private final int id;

        CameraFacing(int id) {
            this.id = id;
        }

        /**
         * Maps 0 to BACK and 1 to FRONT; any other id, such as 2, throws a RuntimeException.
         */
        public static CameraFacing fromId(int id) {
            switch (id) {
                case 0:
                    return BACK;
                case 1:
                    return FRONT;
                default:
                    throw new RuntimeException("No camera available with id:" + id);
            }
        }

        public final CameraFacing getOpposite() {
            if (this == BACK) {
                return FRONT;
            }
            return BACK;
        }

        /**
         * Returns the fixed constructor id (0 or 1), not the mutable cameraId field.
         */
        public final int getCameraId() {
            return id;
        }
    }
}
