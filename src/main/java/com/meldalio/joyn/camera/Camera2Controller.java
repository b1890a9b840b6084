/*
 * Drives one Camera2 camera through open, session setup, preview, still capture, touch focus,
 * flash changes and video recording, and reports failures to the session config's state listener.
 * openCamera picks the first camera whose lens facing matches the config and starts a background
 * handler thread, on which the device, session and image-reader callbacks run. Once the preview
 * surface exists, setupPreview chooses the preview, frame, JPEG and video sizes and calls
 * createCaptureSession. Most public calls check two fields: state, the device lifecycle ordered by
 * rank, and captureState, the capture pipeline phase. stateLock serializes open, close, surface
 * setup and preview start/stop, and closeCamera ends by waiting on closeSemaphore.
 */
package com.meldalio.joyn.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.SparseIntArray;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.meldalio.joyn.R;
import com.meldalio.joyn.camera.CameraProvider.CameraError;
import com.meldalio.joyn.camera.CameraProvider.CameraFacing;
import com.meldalio.joyn.camera.CameraProvider.CameraStateListener;
import com.meldalio.joyn.camera.CameraProvider.CaptureMode;
import com.meldalio.joyn.camera.CameraProvider.CaptureTrigger;
import com.meldalio.joyn.camera.CameraProvider.FlashMode;
import com.meldalio.joyn.camera.CameraProvider.FocusMode;
import com.meldalio.joyn.common.Resolution;
import com.meldalio.joyn.preferences.JoynPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import timber.log.Timber;

/**
 * Camera controller for Android API 21 and above
 *
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
final class Camera2Controller implements CameraControl {

    /**
     * Internal enums
     */
    enum CaptureState {
        /**
         * Capture pipeline phases; isActive treats every value except IDLE as a running pipeline,
         * so the WAITING_* phases, PICTURE_TAKEN and RECORDING all count as active.
         */
        IDLE,
        PREVIEW,
        WAITING_LOCK,
        WAITING_PRECAPTURE,
        WAITING_NON_PRECAPTURE,
        PICTURE_TAKEN,
        RECORDING;

        public final boolean isActive() {
            return this != IDLE;
        }
    }

    /**
     * Ranks order the lifecycle independently of declaration order: CLOSED -1 < CLOSING 0 <
     * OPENING 1 < OPENED 2 < PREPARING 3 < READY 4. The checks compare ranks, so isOpen holds for
     * OPENING through READY, isPrepared for PREPARING and READY, and isClosedOrClosing for CLOSING
     * and CLOSED.
     */
    enum CameraDeviceState {
        OPENING(1),
        OPENED(2),
        PREPARING(3),
        READY(4),
        CLOSING(0),
        CLOSED(-1);

        private final int rank;

        CameraDeviceState(int rank) {
            this.rank = rank;
        }

        final boolean isOpen() {
            return rank >= OPENING.rank;
        }

        final boolean isPrepared() {
            return rank >= PREPARING.rank;
        }

        final boolean isClosedOrClosing() {
            return rank <= CLOSING.rank;
        }
    }

    /**
     * Degrees for each Surface rotation constant, filled in the static block further down.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * Recordings always go to this one fixed file first; stopVideoRecording renames it to a
     * timestamped name or deletes it, and closeCamera deletes any copy left behind.
     */
    private static final String TEMP_VIDEO_PATH = CameraProvider.getVideoDirectory() + "cam_video_temp.mp4";

    Context context;
    private final CameraManager cameraManager;
    private CameraCharacteristics cameraCharacteristics;

    private ImageReader jpegReader;
    ImageReader previewFrameReader;
    MediaRecorder mediaRecorder;
    CameraDevice cameraDevice;
    CaptureRequest.Builder previewRequestBuilder;
    CameraCaptureSession captureSession;

    /**
     * state is the device lifecycle and captureState the pipeline phase; isPreviewing needs READY
     * together with a non-IDLE capture state.
     */
    CaptureState captureState = CaptureState.IDLE;
    CameraDeviceState state = CameraDeviceState.CLOSED;

    private HandlerThread backgroundThread;
    Handler backgroundHandler;
    /**
     * Set by openCamera when it is called during CLOSING; it holds an ApplyRequestTask built with
     * the requested config, so that open request is kept rather than dropped.
     */
    Runnable pendingTask;

    CameraSessionConfig sessionConfig;
    private WindowManager windowManager;

    /**
     * The -1 sentinels make the first updateTransform call recompute, because no real view size
     * equals -1.
     */
    private int lastDisplayRotation = -1;
    /**
     * Reset to 0 by openCamera; getJpegOrientation reads it as degrees.
     */
    int deviceOrientation = 0;
    private int lastViewWidth = -1;
    private int lastViewHeight = -1;
    private int sensorOrientation;
    /**
     * -1 means no size limit; startVideoRecording and getVideoSize switch between recordSize and
     * videoSize on this value.
     */
    private int maxFileSize = -1;
    Surface previewSurface;
    private Resolution videoSize;
    private Resolution recordSize;
    private Resolution previewSize;
    Resolution previewFramesSize;
    private Resolution jpegSize;
    private boolean autoFocusSupported;
    /**
     * Index into CameraProvider.flashModes; openCamera loads it from a preference and
     * toggleFlashMode advances and stores it.
     */
    int flashIndex;

    private OrientationEventListener orientationListener;
    private ImageReader.OnImageAvailableListener previewFrameListener;
    private ImageReader.OnImageAvailableListener jpegListener;

    /**
     * Byte length of one YUV frame at previewFramesSize; previewBuffers exists only when the
     * config asks for external buffer handling, and it holds arrays of that length.
     */
    int previewBufferSize;
    HashSet<byte[]> previewBuffers;

    /**
     * surfaceLock ties preview surface creation to session setup, stateLock guards lifecycle
     * transitions and bufferLock guards previewBuffers. closeSemaphore starts with no permits, so
     * closeCamera waits until a permit is released or two seconds pass.
     */
    final Object surfaceLock = new Object();
    final Object stateLock = new Object();
    final Object bufferLock = new Object();
    final Semaphore closeSemaphore = new Semaphore(0);

    /**
     * The device and capture callbacks are separate classes that hold this controller.
     */
    private CameraDevice.StateCallback stateCallback = new CameraDeviceStateCallback(this);
    CameraCaptureSession.CaptureCallback captureCallback = new CaptureResultMonitor(this);

    /**
     * Writes this API's Camera2 constants into the shared facing, flash and focus enums, so later
     * code can pass their value fields straight into requests. For example FlashMode.OFF becomes
     * CONTROL_AE_MODE_ON (plain auto exposure), and FocusMode.FIXED becomes CONTROL_AF_MODE_OFF.
     */
    Camera2Controller(Context context) {
        this.context = context;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        CameraFacing.BACK.facingIndex = CameraCharacteristics.LENS_FACING_BACK;
        CameraFacing.FRONT.facingIndex = CameraCharacteristics.LENS_FACING_FRONT;
        FlashMode.AUTO.value = CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH;
        FlashMode.ON.value = CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
        FlashMode.OFF.value = CameraMetadata.CONTROL_AE_MODE_ON;
        FocusMode.CONTINUOUS_PICTURE.value = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
        FocusMode.CONTINUOUS_VIDEO.value = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
        FocusMode.MANUAL_ONLY.value = CameraMetadata.CONTROL_AF_MODE_AUTO;
        FocusMode.FIXED.value = CameraMetadata.CONTROL_AF_MODE_OFF;
    }

    /**
     * The preview, still-capture and unlock requests all pass through here, so they share one
     * focus setup and use the current flash mode as their AE mode.
     */
    private void applyBaseSettings(CaptureRequest.Builder requestBuilder) {
        applyAutoFocus(requestBuilder);
        requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraProvider.flashModes[flashIndex].value);
    }

    /**
     * Logs the error, closes the camera, then tells the state listener which camera and trigger
     * failed, using the facing, trigger and listener read before closeCamera runs. When this is
     * called from openCamera, stateLock is already held; Java monitors are reentrant, so
     * closeCamera's own synchronized block does not deadlock.
     */
    @SuppressLint("TimberExceptionLogging")
    final void reportError(CameraError error, @NonNull String msg, @Nullable Throwable t) {
        if(t!= null) {
            Timber.i(t, msg);
        } else {
            Timber.e(msg);
        }
        CameraFacing cameraFacing = sessionConfig.camera;
        CaptureTrigger captureTrigger = sessionConfig.captureTrigger;
        CameraStateListener stateListener = sessionConfig.cameraStateListener;
        closeCamera();
        stateListener.onCameraError(cameraFacing, error, captureTrigger);
    }


    /**
     * Fits the preview buffer to the view with a matrix. It returns early unless the camera is
     * open and the rotation or the view size has changed since the last call. The cached values
     * are still updated when external rotation handling, a missing view or a missing preview size
     * stops the work.
     */
    final void updateTransform(int viewWidth, int viewHeight) {
        int displayRotation = windowManager.getDefaultDisplay().getRotation();
        if (!state.isOpen()
                || (displayRotation == lastDisplayRotation && viewWidth == lastViewWidth && viewHeight == lastViewHeight)) {
            return;
        }

        this.lastDisplayRotation = displayRotation;
        this.lastViewWidth = viewWidth;
        this.lastViewHeight = viewHeight;

        if (sessionConfig.externalPreviewRotationHandling) {
            return;
        }

        int currentRotation = windowManager.getDefaultDisplay().getRotation();

        if (sessionConfig.previewView == null) {
            return;
        }

        if (previewSize == null) {
            return;
        }

        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        // On sideways displays the view is mapped onto the centred buffer rect, scaled so the
        // preview covers the view, and rotated by 90*(rotation-2): ROTATION_90 (1) gives -90
        // degrees and ROTATION_270 (3) gives 90. Example: view 1920x1080 with preview 1280x720
        // gives scale max(1080/720, 1920/1280) = 1.5. ROTATION_0 leaves the identity matrix.
        if (Surface.ROTATION_90 == currentRotation || Surface.ROTATION_270 == currentRotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(
                    (float) viewHeight / previewSize.getHeight(),
                    (float) viewWidth / previewSize.getWidth());

            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (currentRotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == currentRotation) {
            matrix.postRotate(180, centerX, centerY);
        }
        sessionConfig.previewView.setTransform(matrix);
    }

    /**
     * Runs under stateLock, so it cannot interleave with a close; a surface that arrives after
     * closing has begun is dropped. A surface listener supplied by the config takes over setup;
     * otherwise setupPreview builds the session.
     */
    void onSurfaceReady(SurfaceTexture surfaceTexture) {
        synchronized (stateLock) {
            if (state.isClosedOrClosing()) {
                Timber.d("Trying to setup surface but camera is closed, ignoring..");
                return;
            }
            if (sessionConfig.surfaceAvailableListener != null) {
                sessionConfig.surfaceAvailableListener.onSurfaceAvailable(surfaceTexture);
            } else {
                setupPreview(surfaceTexture);
            }
        }
    }


    /**
     * Does nothing when autofocus is unsupported. FIXED maps to AF mode OFF, and in that case the
     * lens is set to the hyperfocal distance the camera reports.
     */
    private void applyAutoFocus(CaptureRequest.Builder requestBuilder) {

        if (!autoFocusSupported) {
            return;
        }

        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, sessionConfig.focusMode.value);

        if (sessionConfig.focusMode.value == CameraMetadata.CONTROL_AF_MODE_OFF && sessionConfig.focusMode == FocusMode.FIXED) {
            Float focusDistance = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE);
            if (focusDistance == null) {
                // no hyperfocal distance available, fall back to continuous focus
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            } else {
                requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, focusDistance);
            }
        }
    }

    /**
     * Builds the output surface list and asks the device to create a session;
     * SessionConfiguredCallback receives the startPreview flag. The call is skipped when there is
     * no device, when a preview view exists but its surface does not yet, or when state already
     * ranks PREPARING or higher. Setting PREPARING before the asynchronous call is what stops a
     * second call from building another session.
     */
    void createCaptureSession(boolean startPreview) {
        if (cameraDevice == null || (sessionConfig.previewView != null && previewSurface == null)) {
            Timber.d("Setup camera session ignored, one of pre requisites not fulfilled");
            return;
        }
        if (state.isPrepared()) {
            Timber.d("Setup camera session ignored - already setup");
            return;
        }
        state = CameraDeviceState.PREPARING;

        Timber.d("Setting up camera session");

        try {
            List<Surface> outputSurfaces = new ArrayList<>();

            if (sessionConfig.previewFrameListener != null) {
                // previewFramesSize must already have been chosen by setupPreview. With external
                // buffer handling, bufferCount arrays of this size are allocated up front for
                // reuse; a bufferCount of zero leaves the set empty.
                previewBufferSize = SizeUtils.getYuvBufferSize(previewFramesSize);
                if (sessionConfig.externalBufferHandling) {
                    previewBuffers = new HashSet<>();
                    for (int i = 0; i < sessionConfig.bufferCount; i++) {
                        previewBuffers.add(new byte[previewBufferSize]);
                    }
                }
                previewFrameListener = new FrameReaderListener(this);
                // The YUV reader holds at most 2 images at once, and its listener runs on the
                // background handler.
                previewFrameReader = ImageReader.newInstance(previewFramesSize.getWidth(), previewFramesSize.getHeight(), ImageFormat.YUV_420_888, 2);
                previewFrameReader.setOnImageAvailableListener(previewFrameListener, backgroundHandler);
                outputSurfaces.add(previewFrameReader.getSurface());
            }

            if (sessionConfig.previewView != null) {
                outputSurfaces.add(previewSurface);
            }

            if (sessionConfig.jpegFrameListener != null) {
                jpegListener = new FrameDispatcher(this);
                // maxImages is 1, so the reader holds a single JPEG at a time.
                jpegReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 1);
                jpegReader.setOnImageAvailableListener(jpegListener, backgroundHandler);
                outputSurfaces.add(jpegReader.getSurface());
            }

            // Returns before the session exists; the result arrives on the background handler
            // through SessionConfiguredCallback.
            cameraDevice.createCaptureSession(outputSurfaces, new SessionConfiguredCallback(this, startPreview), backgroundHandler);
        } catch (CameraAccessException e) {
            reportError(CameraError.ACCESS_DENIED, "Access denied trying to configure session", e);
        }
    }


    /**
     * Sends one still-capture request aimed only at the JPEG reader, with the shared base settings
     * and the orientation from getJpegOrientation; the image reaches the reader's listener.
     * captureState becomes PICTURE_TAKEN before the request is built.
     */
    final void captureStillPicture() {
        captureState = CaptureState.PICTURE_TAKEN;
        try {
            CaptureRequest.Builder requestBuilder;
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            requestBuilder.addTarget(jpegReader.getSurface());
            applyBaseSettings(requestBuilder);
            requestBuilder.set(CaptureRequest.JPEG_ORIENTATION, getJpegOrientation());
            CameraCaptureSession.CaptureCallback CaptureCallback = new CaptureCompletedListener(this);
            captureSession.capture(requestBuilder.build(), CaptureCallback, null);
        } catch (CameraAccessException e) {
            reportError(CameraError.ACCESS_DENIED, "Error while trying to take still picture.", e);
        }
    }

    /**
     * Asks the camera to meter the exposure for the still picture. CaptureResultMonitor captures
     * once the exposure has left precapture.
     */
    final void runPrecaptureSequence() {
        // The trigger is set on the shared preview builder, and captureState changes before the
        // capture is submitted, so the new phase is already in place when any result arrives.
        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            captureState = CaptureState.WAITING_PRECAPTURE;
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            reportError(CameraError.ACCESS_DENIED, "Access denied trying to run the precapture sequence", e);
        }
    }

    /**
     * Releases the focus lock taken for a still picture and goes back to the repeating preview.
     */
    final void unlockFocus() {
        // The cancel and idle triggers go out in one single capture. The AF trigger is then reset
        // to IDLE before the builder becomes the repeating request again; otherwise every repeated
        // frame would carry the cancel trigger.
        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
            applyBaseSettings(previewRequestBuilder);
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            captureState = CaptureState.PREVIEW;
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            reportError(CameraError.ACCESS_DENIED, "Access denied trying to unlock focus", e);
        }
    }

    /**
     * Drops a recorder whose recording failed to start and makes a fresh one, so the preview
     * session can be built again and the next recording starts clean.
     */
    final void releaseRecorder() {
        // The recorder is reset before it is released. With no recorder, nothing is recreated, but
        // the capture state is still cleared.
        captureState = CaptureState.IDLE;
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = new MediaRecorder();
        }
    }

    final void stopOrientationUpdates() {
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
    }

    /**
     * The field is cleared only when close succeeds; an exception is logged and the old session
     * reference stays.
     */
    final void closeCaptureSession() {
        if (captureSession != null) {
            try {
                captureSession.close();
                captureSession = null;
            } catch (Exception e) {
                Timber.d(e, "Error on trying to close current session");
            }
        }
    }

    /**
     * Examples: a back camera with sensor 90 and device 270 gives (90+270+360)%360 = 0; a front
     * camera with sensor 270 and device 90 gives (270-90+360)%360 = 180. startVideoRecording uses
     * the same value as its orientation hint.
     */
    private int getJpegOrientation() {
        int deviceOrientation = this.deviceOrientation;
        int result = 0;
        // Calculate desired JPEG orientation relative to camera orientation to make
        // the JPEG picture orientation match the device orientation.
        if (sessionConfig.camera == CameraFacing.FRONT) {
            result = sensorOrientation - deviceOrientation;
        } else {
            result = sensorOrientation + deviceOrientation;
        }
        result += 360; // Add possibly negative value -> positive
        result = result % 360; // and ensure that it is finally in 0 - 360 range again
        return result;
    }

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 0);
        ORIENTATIONS.append(Surface.ROTATION_90, 90);
        ORIENTATIONS.append(Surface.ROTATION_180, 180);
        ORIENTATIONS.append(Surface.ROTATION_270, 270);
    }

    /**
     * Needs a READY device and an idle pipeline. Each call builds a fresh preview request that
     * targets the preview surface, plus the YUV reader when frames are wanted, and makes it the
     * repeating request. The builder is kept in previewRequestBuilder because the focus, flash and
     * picture code later edit and resubmit it.
     */
    @Override
    public final void startPreview() {
        synchronized (stateLock) {
            if (state != CameraDeviceState.READY) {
                Timber.d("Start preview called, but camera is not ready, ignoring..");
                return;
            }
            if (captureState.isActive()) {
                Timber.d("Start preview called, but already running, ignoring..");
                return;
            }

            Timber.d("Starting preview..");
            try {
                previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                applyBaseSettings(previewRequestBuilder);
                previewRequestBuilder.addTarget(previewSurface);
                if(sessionConfig.previewFrameListener != null) {
                    previewRequestBuilder.addTarget(previewFrameReader.getSurface());
                }
                captureState = CaptureState.PREVIEW;
                captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, backgroundHandler);
            } catch (CameraAccessException e) {
                reportError(CameraError.ACCESS_DENIED, "Access denied start preview", e);
            }
        }
    }

    /**
     * The value is in thousands of bytes: startVideoRecording multiplies it by 1000, so 500
     * becomes 500000 bytes. Setting -1 returns to the unlimited path.
     */
    @Override
    public final void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /**
     * Turns a touch in view pixels into a 300x300 metering rectangle on the active sensor array
     * and runs a one-shot autofocus there. It works only while previewing and when the sensor
     * reports an active array size.
     */
    @Override
    public final void focusOnPoint(int x, int y) {
        if (!isPreviewing()) {
            Timber.d("Trying to apply focus to a touched area when preview is not running, ignoring..");
            return;
        }

        Rect activeRect = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (activeRect == null) {
            Timber.w("No definition for active sensor array size, cant focus..");
            return;
        }

        int viewWidth = sessionConfig.previewView.getWidth();
        int viewHeight = sessionConfig.previewView.getHeight();
        // Example: a view of 1000x2000 touched at (750, 500) gives fx = (750-500)/1000 = 0.25 and
        // fy = (500-1000)/2000 = -0.25; both always lie in -0.5..0.5 for touches inside the view.
        final int rectRadius = 150;

        // Normalized offset of the touched point from the view center
        float fx = (x - ((float) viewWidth / 2)) / ((float) viewWidth);
        float fy = (y - ((float) viewHeight / 2)) / ((float) viewHeight);

        // Map the offset onto the sensor, depending on display rotation and sensor orientation
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // With ROTATION_0 and sensor 90, the first branch turns the example into fx = -0.25, fy =
        // -0.25. Rotation and sensor pairs not listed, including any ROTATION_180 pair, pass
        // through unchanged.
        if ((rotation == Surface.ROTATION_0 && sensorOrientation == 90)
                || (rotation == Surface.ROTATION_90 && sensorOrientation == 0)
                || (rotation == Surface.ROTATION_270 && sensorOrientation == 180)) {
            // Swap coordinates + reverse the horizontal one
            float swap = fx;
            fx = fy;
            fy = -swap;
        } else if ((rotation == Surface.ROTATION_0 && sensorOrientation == 270)
                || (rotation == Surface.ROTATION_90 && sensorOrientation == 180)
                || (rotation == Surface.ROTATION_270 && sensorOrientation == 0)) {
            // Rotate 90 deg + reverse coordinates
            float swap = fx;
            fx = -fy;
            fy = swap;
        } else if ((rotation == Surface.ROTATION_0 && sensorOrientation == 180)
                || (rotation == Surface.ROTATION_90 && sensorOrientation == 270)
                || (rotation == Surface.ROTATION_270 && sensorOrientation == 90)) {
            // Rotate 180 deg + reverse coordinates
            fx = -fx;
            fy = -fy;
        }

        // Continuing the example on a 4000x3000 array: the centre (2000, 1500) plus offsets
        // (-1000, -750) gives (1000, 750), so the rectangle starts at (850, 600). Left and top are
        // clamped at zero; width and height stay 300, and the weight is one below the maximum.
        float aCenterX = (float) activeRect.width() / 2;
        float aCenterY = (float) activeRect.height() / 2;

        float aRatioX = fx * activeRect.width();
        float aRatioY = fy * activeRect.height();

        float fax = aCenterX + aRatioX;
        float fay = aCenterY + aRatioY;

        int ax = Math.round(fax);
        int ay = Math.round(fay);

        MeteringRectangle focusRect = new MeteringRectangle(Math.max(ax - rectRadius, 0), Math.max(ay - rectRadius, 0),
                rectRadius * 2, rectRadius * 2, MeteringRectangle.METERING_WEIGHT_MAX - 1);

        try {
            CaptureRequest.Builder focusRequest;
            // A separate builder is used, so the repeating preview request is not changed; this
            // request targets only the preview surface.
            focusRequest = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            focusRequest.addTarget(previewSurface);
            CameraCaptureSession.CaptureCallback captureCallback = new FocusCaptureCallback(this, focusRequest);

            // Cancel any running focus first
            focusRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            captureSession.capture(focusRequest.build(), captureCallback, backgroundHandler);

            // From now on apply desired regions and trigger auto focus
            focusRequest.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusRect});
            focusRequest.set(CaptureRequest.CONTROL_AE_MODE, getFlashMode().value);
            focusRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            focusRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            // The tag travels with the built request and can be read back from its results, which
            // tells the trigger request apart from the cancel request that uses the same callback.
            focusRequest.setTag("FocusRequest");
            captureSession.capture(focusRequest.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            reportError(CameraError.ACCESS_DENIED, "Error trying to apply focus by touch", e);
        }
    }

    @Override
    public final void setupPreview(SurfaceTexture surfaceTexture) {
        if (state.isClosedOrClosing()) {
            Timber.d("Trying to setup session but camera is closed, ignoring..");
            return;
        }
        // get available previews
        StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            reportError(CameraError.OTHER, "No stream configuration available for camera", null);
            return;
        }

        // Choose preview frames size to be exposed to use
        if(sessionConfig.previewFramesSize != null) {
            Resolution[] availableFrameSizes = Resolution.fromCameraSizes(map.getOutputSizes(ImageFormat.YUV_420_888));
            Resolution target = sessionConfig.previewFramesSize;
            // An unsupported frame size falls back to the closest size the camera offers for
            // YUV_420_888.
            if (SizeUtils.isSupported(availableFrameSizes, target)) {
                previewFramesSize = target;
            } else {
                Timber.w("Wanted preview frames size is not available, choose the closest available size");
                previewFramesSize = SizeUtils.chooseClosestSize(availableFrameSizes, target);
            }
        }

        int viewWidth = sessionConfig.previewView.getWidth();
        int viewHeight = sessionConfig.previewView.getHeight();

        // In CONTINUOUS mode the JPEG target is overwritten with the view size on every setup.
        if (sessionConfig.flags == CaptureMode.CONTINUOUS) {
            sessionConfig.jpegCapturesSize = new Resolution(viewWidth, viewHeight);
        }

        // Choose jpeg size if set
        if (sessionConfig.jpegCapturesSize != null) {
            Resolution[] availableJpegSizes = Resolution.fromCameraSizes(map.getOutputSizes(ImageFormat.JPEG));
            Resolution target = sessionConfig.jpegCapturesSize;
            // MAX_SIZE picks the largest JPEG size by area; any other unsupported target falls
            // back to the closest available size.
            if (sessionConfig.jpegCapturesSize.equals(CameraProvider.MAX_SIZE)) {
                target = Collections.max(Arrays.asList(availableJpegSizes), new SizeUtils.CompareSizesByArea());
            } else if (!SizeUtils.isSupported(availableJpegSizes, target)) {
                target = SizeUtils.chooseClosestSize(availableJpegSizes, target);
            }
            jpegSize = target;

            Timber.d("Choose jpegSize: %dx%d Target: %dx%d Available: %s", jpegSize.getWidth(),
                    jpegSize.getHeight(), sessionConfig.jpegCapturesSize.getWidth(),
                    sessionConfig.jpegCapturesSize.getHeight(), Arrays.toString(availableJpegSizes));
        }

        // Choose preview size based on view size if not set
        viewWidth = sessionConfig.previewView.getWidth();
        viewHeight = sessionConfig.previewView.getHeight();

        // The target aspect comes from the view, and the maximum preview size comes from the
        // screen.
        Resolution aspectRatio = new Resolution(viewWidth, viewHeight);

        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);

        Resolution maxPreviewSize = new Resolution(screenSize.x, screenSize.y);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // When the sensor sits perpendicular to the display, both the target and the maximum are
        // swapped. Example: ROTATION_0 with sensor 90 and a 1080x1920 view gives a 1920x1080
        // target.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (sensorOrientation == 90 || sensorOrientation == 270) {
                    aspectRatio.swap();
                    maxPreviewSize.swap();
                }
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (sensorOrientation == 0 || sensorOrientation == 180) {
                    aspectRatio.swap();
                    maxPreviewSize.swap();
                }
                break;
            default:
                // An unexpected rotation is only logged, and the sizes stay unswapped.
                Timber.e("Display rotation is invalid: %1s", rotation);
        }
        Resolution[] availablePreviewSizes = Resolution.fromCameraSizes(map.getOutputSizes(SurfaceTexture.class));
        Resolution target = aspectRatio;
        if (sessionConfig.previewSize != null) {
            target = sessionConfig.previewSize;
        }
        // The reference for chooseOptimalSize is the JPEG size if one was chosen, else the preview
        // frames size, else the target itself.
        Resolution referenceSize = jpegSize != null ? jpegSize : previewFramesSize != null ? previewFramesSize : target;
        previewSize = SizeUtils.chooseOptimalSize(
                availablePreviewSizes,
                target,
                maxPreviewSize,
                referenceSize);

        // Recording sizes are chosen only when a video listener is set. recordSize comes from
        // chooseOptimalSize with a 640x480 target, a 1080 x Integer.MAX_VALUE maximum and the
        // preview size as reference; videoSize is the smallest recordable size by area.
        if (sessionConfig.videoRecordedListener != null) {
            Resolution[] availableVideoSizes = Resolution.fromCameraSizes(map.getOutputSizes(MediaRecorder.class));
            recordSize = SizeUtils.chooseOptimalSize(availableVideoSizes,
                    new Resolution(640, 480),
                    new Resolution(1080, Integer.MAX_VALUE),
                    previewSize);
            videoSize = Collections.min(Arrays.asList(availableVideoSizes), new SizeUtils.CompareSizesByArea());
        }

        if (!sessionConfig.externalPreviewRotationHandling) {
            updateTransform(sessionConfig.previewView.getWidth(), sessionConfig.previewView.getHeight());
        }

        // Under surfaceLock the texture is sized, the Surface is made and the session is requested
        // together; the default buffer size is set first so that the camera output matches
        // previewSize.
        synchronized (surfaceLock) {
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewSurface = new Surface(surfaceTexture);
            createCaptureSession(false);
        }
    }

    /**
     * Starts an asynchronous open under stateLock. A call while the camera is open is ignored, and
     * a call while it is closing is parked in pendingTask. Otherwise it stores the config, loads
     * the flash index (index 2 when flash is disabled), starts the background thread and opens the
     * first camera whose LENS_FACING matches; the device itself arrives later through
     * stateCallback.
     */
    @Override
    public final void openCamera(@NonNull CameraSessionConfig sessionConfig) {
        synchronized (stateLock) {
            if (state.isOpen()) {
                Timber.d("Camera open called - Camera already open, ignoring..");
                return;
            }
            if (state == CameraDeviceState.CLOSING) {
                Timber.d("Camera open called - Camera still closing..");
                pendingTask = new ApplyRequestTask(this, sessionConfig);
                return;
            }
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            this.sessionConfig = sessionConfig;

            this.deviceOrientation = 0;

            if (this.sessionConfig.disableFlash) {
                this.flashIndex = 2;
            } else {
                this.flashIndex = JoynPreferences.getIntPref(context, "pref_last_flash_mode", 0);
            }
            state = CameraDeviceState.OPENING;
            Timber.d("Opening Camera! config -> %1s", sessionConfig);

            backgroundThread = new HandlerThread("CameraBackground");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
            try {
                // Cameras that report no facing are skipped. If none match,
                // LENS_FACING_NONEXISTENT is reported, which closes the camera again.
                for (String cameraId : cameraManager.getCameraIdList()) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (facing == null || facing != this.sessionConfig.camera.facingIndex) {
                        continue;
                    }

                    cameraCharacteristics = characteristics;

                    // check if autofocus is supported
                    int[] afModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                    // Autofocus counts as unsupported when no AF modes are listed or when OFF is
                    // the only one.
                    if (afModes == null || afModes.length == 0 || (afModes.length == 1 && afModes[0] == CaptureRequest.CONTROL_AF_MODE_OFF)) {
                        this.autoFocusSupported = false;
                    } else {
                        this.autoFocusSupported = true;
                    }

                    cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);

                    // With a preview view, the orientation listener starts; setup runs at once if
                    // the view's surface is already available, otherwise a SurfaceListener is
                    // attached to the view.
                    if (sessionConfig.previewView != null) {
                        orientationListener = new OrientationUpdater(this, context);
                        orientationListener.enable();

                        if (sessionConfig.previewView.isAvailable()) {
                            onSurfaceReady(sessionConfig.previewView.getSurfaceTexture());
                        } else {
                            sessionConfig.previewView.addListener(new SurfaceListener(this));
                        }
                    }

                    // A recorder is created only when the config wants video.
                    if (sessionConfig.videoRecordedListener != null) {
                        this.mediaRecorder = new MediaRecorder();
                    }
                    return;
                }

                reportError(CameraError.LENS_FACING_NONEXISTENT, "Camera with chosen lens facing not available", null);
            } catch (CameraAccessException e) {
                reportError(CameraError.ACCESS_DENIED, "Camera not accessible", e);
            } catch (SecurityException e) {
                reportError(CameraError.MISSING_PERMISSIONS, "Camera permissions missing", e);
            }
        }
    }


    /**
     * Acts only while the pipeline is active and autofocus exists; otherwise the new mode is not
     * stored either. Writing it into the config makes later requests built through applyAutoFocus
     * keep it. A failed resubmit is only logged.
     */
    @Override
    public final void setFocusMode(FocusMode focusMode) {
        if (!captureState.isActive()) {
            return;
        }
        if (!autoFocusSupported) {
            return;
        }
        try {
            this.sessionConfig.focusMode = focusMode;
            applyAutoFocus(previewRequestBuilder);
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            Timber.d(e, "Error while trying to change focus mode");
        }
    }


    /**
     * Stops the repeating request, sets state back to OPENED and stops the recorder. A discarded
     * file is deleted; otherwise the temp file is renamed to a timestamped name and its path is
     * passed to the video listener, or null is passed if the rename fails. Any exception also
     * passes null and replaces the recorder.
     */
    @Override
    public final void stopVideoRecording(boolean discard) {
        if (captureState != CaptureState.RECORDING) {
            Timber.d("Stop recording called, but camera is not recording, ignoring..");
            return;
        }
        try {
            captureSession.stopRepeating();
            // Setting OPENED lets createCaptureSession's isPrepared guard pass again later.
            this.state = CameraDeviceState.OPENED;
            captureState = CaptureState.IDLE;
            mediaRecorder.stop();
            mediaRecorder.reset();
            File sourceVideo = new File(TEMP_VIDEO_PATH);
            if (discard) {
                sourceVideo.delete();
            } else {
                String name = String.format("cam_video_%s.mp4", CameraProvider.timestampFormat.format(new Date()));
                File targetVideo = new File(CameraProvider.getVideoDirectory() + name);
                if (sourceVideo.renameTo(targetVideo)) {
                    sessionConfig.videoRecordedListener.onVideoRecorded(Uri.parse(targetVideo.getPath()));
                } else {
                    sourceVideo.delete();
                    Timber.w("Unable to change name of recorded Video");
                    sessionConfig.videoRecordedListener.onVideoRecorded(null);
                }
            }
        } catch (Exception e) {
            Timber.d(e, "Error while trying to stop media recorder");
            sessionConfig.videoRecordedListener.onVideoRecorded(null);
            if (this.mediaRecorder != null) {
                this.mediaRecorder.release();
                this.mediaRecorder = new MediaRecorder();
            }
        } finally {
            // While state is still OPENED, a PreviewRestartTask goes to the preview view's post,
            // so it runs on that view's thread.
            if (this.state == CameraDeviceState.OPENED) {
                sessionConfig.previewView.post(new PreviewRestartTask(this));
            }
        }
    }


    /**
     * Returns a caller's buffer to the pool. The call is ignored when no pool exists, which
     * happens when external buffer handling is off or after close, and a null buffer is ignored
     * too. Because the pool is a set, the same array added twice is stored once.
     */
    @Override
    public final void addPreviewBuffer(byte[] imageBuffer) {
        if (previewBuffers == null) {
            Timber.w("Buffer given to camera not configured, or configured to handle buffers itself..");
            return;
        }
        if (imageBuffer == null) {
            return;
        }
        synchronized (bufferLock) {
            previewBuffers.add(imageBuffer);
        }
    }

    /**
     * Returns true as soon as any camera reports the requested facing; no match or an access error
     * gives false. No camera has to be open.
     */
    @Override
    public final boolean isCameraFacing(CameraFacing cameraFacing) {
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null || facing != cameraFacing.facingIndex) {
                    continue;
                }
                return true;
            }
        } catch (CameraAccessException e) {
            Timber.d(e, "Exception while trying to get camera list.");
        }
        return false;
    }


    /**
     * captureState goes to IDLE in finally, so even a failed stopRepeating leaves the pipeline
     * marked idle after the error has closed the camera.
     */
    @Override
    public final void stopPreview() {
        synchronized (stateLock) {
            if (state != CameraDeviceState.READY || !captureState.isActive()) {
                Timber.w("Stop preview called, no session established with camera, ignoring..");
                return;
            }
            Timber.d("Stopping preview..");
            try {
                captureSession.stopRepeating();
            } catch (CameraAccessException e) {
                reportError(CameraError.ACCESS_DENIED, "Access denied trying set preview request to session", e);
            } finally {
                captureState = CaptureState.IDLE;
            }
        }
    }

    /**
     * closeCamera runs first. If state is still CLOSING when openCamera checks it, the new config
     * is kept as the pending task instead of opening at once.
     */
    @Override
    public final void switchConfig(final CameraSessionConfig sessionConfig) {
        closeCamera();
        openCamera(sessionConfig);
    }


    /**
     * Without autofocus the picture is captured at once. Otherwise captureState becomes
     * WAITING_LOCK. For focus modes other than MANUAL_ONLY and FIXED, one capture with the AF
     * start trigger is sent on the shared preview builder; for those two modes nothing is
     * submitted here.
     */
    @Override
    public final void takePicture() {
        if (state != CameraDeviceState.READY) {
            Timber.d("takePicture called, but camera is not ready, ignoring..");
            return;
        }

        // Reads jpegSize, so setupPreview must have chosen a JPEG size.
        Timber.d("Taking picture.. Size: %dx%d", jpegSize.getWidth(), jpegSize.getHeight());

        if (!this.autoFocusSupported) {
            // no autofocus available, capture right away
            captureStillPicture();
            return;
        }
        try {
            // Store the state we are in when this method is called so we know
            // where to continue later in next CaptureCallback method invocation
            captureState = CaptureState.WAITING_LOCK;

            boolean isFixFocus = sessionConfig.focusMode == FocusMode.MANUAL_ONLY ||
                    sessionConfig.focusMode == FocusMode.FIXED;

            if (!isFixFocus) {

                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);

                captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
            }
        } catch (CameraAccessException e) {
            reportError(CameraError.ACCESS_DENIED, "Access denied trying to take a picture", e);
        }
    }


    /**
     * Under stateLock, releases in this order: orientation listener, session, device, image
     * readers, preview surface, recorder and temp video file, then characteristics and buffers,
     * then the background thread. A second call while the camera is closing or closed returns at
     * once.
     */
    @Override
    public final void closeCamera() {
        synchronized (stateLock) {
            if (state.isClosedOrClosing()) {
                Timber.d("Close camera called - already closed, ignoring..");
                return;
            }

            state = CameraDeviceState.CLOSING;

            Timber.d("Closing camera..");
            if (orientationListener != null) {
                orientationListener.disable();
                orientationListener = null;
            }

            closeCaptureSession();

            captureState = CaptureState.IDLE;

            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }

            if (previewFrameReader != null) {
                previewFrameReader.close();
                previewFrameReader = null;
            }
            if (jpegReader != null) {
                jpegReader.close();
                jpegReader = null;
            }
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            File videoTmpFile = new File(TEMP_VIDEO_PATH);
            if (videoTmpFile.exists()) {
                videoTmpFile.delete();
            }
            this.cameraCharacteristics = null;

            synchronized (bufferLock) {
                if (previewBuffers != null) {
                    previewBuffers.clear();
                }
            }

            // quitSafely lets messages already queued run before the looper stops, and join waits
            // up to one second. If the join is interrupted, the thread and handler fields are
            // kept.
            if (backgroundThread != null) {
                backgroundThread.quitSafely();
                try {
                    backgroundThread.join(1000);
                    backgroundThread = null;
                    backgroundHandler = null;
                } catch (InterruptedException e) {
                    Timber.d(e, "Interrupted while stopping background camera thread");
                }
            }
            this.previewBuffers = null;
            // The size caches go back to -1, so the next open recomputes the transform whatever
            // the rotation.
            lastViewWidth = -1;
            lastViewHeight = -1;
            lastDisplayRotation = 0;
            try {
                // Waits up to two seconds for a permit while still holding stateLock; a timeout is
                // only logged.
                if (!closeSemaphore.tryAcquire(2000, TimeUnit.MILLISECONDS)) {
                    Timber.w("Timeout on waiting for camera to close");
                }
            } catch (InterruptedException e) {
                Timber.d(e, "Error while acquiring close camera semaphore");
            }
        }
    }


    /**
     * Returns null unless the camera is READY, and the current mode when flash is disabled.
     * Otherwise it tries each mode after the current one, wrapping around, and keeps the first one
     * listed in CONTROL_AE_AVAILABLE_MODES. Example with three modes and index 1: it tries 2, then
     * 0, then 1. The choice is saved to the preference that openCamera reads.
     */
    @Override
    public final FlashMode toggleFlashMode() {
        if (state != CameraDeviceState.READY) {
            return null;
        }
        FlashMode currentFalshMode = CameraProvider.flashModes[flashIndex];
        // if Flash disabled return.
        if (sessionConfig.disableFlash) {
            return currentFalshMode;
        }

        for (int i = 0; i < CameraProvider.flashModes.length; i++) {
            int newIndex = (flashIndex + i + 1) % CameraProvider.flashModes.length;
            FlashMode newFlashMode = CameraProvider.flashModes[newIndex];

            boolean flashSupported = false;
            if (state == CameraDeviceState.READY) {
                int[] availableFlashModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                if (availableFlashModes != null) {
                    for (int availableFlash : availableFlashModes) {
                        if (newFlashMode.value == availableFlash) {
                            flashSupported = true;
                            break;
                        }
                    }
                }
            }

            if (flashSupported) {
                flashIndex = newIndex;
                JoynPreferences.putIntPref(context, "pref_last_flash_mode", flashIndex);
                Timber.v("FlashMode mode %s selected.", CameraProvider.flashModes[flashIndex]);
                break;
            } else {
                Timber.v("FlashMode mode %s is not supported.", newFlashMode);
            }
        }
        // An active pipeline gets the new AE mode at once; if the resubmit fails, the mode the
        // method started from is returned.
        if (captureState.isActive()) {
            try {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraProvider.flashModes[flashIndex].value);
                captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback, backgroundHandler);
            } catch (CameraAccessException e) {
                Timber.d(e, "Error while trying to change camera flash");
                return currentFalshMode;
            }
        }
        return CameraProvider.flashModes[flashIndex];
    }


    /**
     * Needs a READY device and a chosen recordSize. It tears down preview and session, marks state
     * OPENED and the pipeline RECORDING, and configures the recorder. It then requests a new
     * session with the preview surface, the YUV reader if one exists, and the recorder surface;
     * SessionStateCallback handles the result.
     */
    @Override
    public final void startVideoRecording() {
        if (state != CameraDeviceState.READY || recordSize == null) {
            Timber.d("Trying to start Recording video but camera is not ready, ignoring..");
            return;
        }
        int previewWidth = recordSize.getWidth();
        int previewHeight = recordSize.getHeight();

        try {
            stopPreview();
            closeCaptureSession();
            state = CameraDeviceState.OPENED;
            captureState = CaptureState.RECORDING;
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            // a maximum file size is set: record the smallest size at a lower bitrate
            if (maxFileSize != -1) {
                mediaRecorder.setVideoEncodingBitRate(384000);
                mediaRecorder.setVideoFrameRate(30);
                mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                // maxFileSize times 1000 gives bytes; RecordingInfoListener receives the
                // recorder's info events, such as reaching that limit.
                mediaRecorder.setMaxFileSize(maxFileSize * 1000);
                mediaRecorder.setOnInfoListener(new RecordingInfoListener(this));
            } else {
                mediaRecorder.setVideoEncodingBitRate(1000000);
                mediaRecorder.setVideoFrameRate(30);
                mediaRecorder.setVideoSize(previewWidth, previewHeight);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }

            // Uses the same computation as the JPEG orientation.
            mediaRecorder.setOrientationHint(getJpegOrientation());
            mediaRecorder.setOutputFile(TEMP_VIDEO_PATH);
            mediaRecorder.prepare();

            List<Surface> outputSurfaces = new ArrayList<>();
            // A new Surface is made from the view's texture and sized to previewSize for the new
            // session.
            if (previewSurface != null) {
                SurfaceTexture surfaceTexture = sessionConfig.previewView.getSurfaceTexture();
                surfaceTexture.setDefaultBufferSize(this.previewSize.getWidth(), this.previewSize.getHeight());
                previewSurface = new Surface(surfaceTexture);

                outputSurfaces.add(previewSurface);
            }

            if (previewFrameReader != null) {
                outputSurfaces.add(previewFrameReader.getSurface());
            }

            Surface recorderSurface = mediaRecorder.getSurface();
            outputSurfaces.add(recorderSurface);
            cameraDevice.createCaptureSession(outputSurfaces, new SessionStateCallback(this), backgroundHandler);
        } catch (Exception e) {
            Timber.d(e, "Error trying to start recording video");
            Toast.makeText(context, R.string.video_recording_failed, Toast.LENGTH_SHORT).show();
            releaseRecorder();
            closeCaptureSession();
            createCaptureSession(true);
        }
    }

    @Override
    public final Resolution getPreviewSize() {
        return previewSize.copy();
    }

    /**
     * Follows the same choice as startVideoRecording: recordSize without a file size limit,
     * videoSize with one.
     */
    @Override
    public final Resolution getVideoSize() {
        return (maxFileSize == -1 ? recordSize : videoSize).copy();
    }

    @Override
    public final boolean hasConfig() {
        return true;
    }

    /**
     * Null until setupPreview has chosen a JPEG size.
     */
    @Override
    public final Resolution getCaptureSize() {
        return jpegSize != null ? jpegSize.copy() : null;
    }

    /**
     * Behaves exactly like closeCamera.
     */
    @Override
    public final void release() {
        closeCamera();
    }

    /**
     * Turns the display rotation into degrees counted the other way: ROTATION_90 gives 270 and
     * ROTATION_270 gives 90, while 0 and 180 map to themselves. Any other value throws.
     */
    @Override
    public final int getDisplayRotation() {
        int displayRotation = windowManager.getDefaultDisplay().getRotation();
        int result = -1;
        switch (displayRotation) {
            case Surface.ROTATION_0:
                result = 0;
                break;
            case Surface.ROTATION_90:
                result = 270;
                break;
            case Surface.ROTATION_180:
                result = 180;
                break;
            case Surface.ROTATION_270:
                result = 90;
                break;
            default:
                throw new RuntimeException("Current device rotation unknown, " + displayRotation);
        }
        return result;
    }

    @Override
    public final boolean isReady() {
        return state == CameraDeviceState.READY;
    }

    /**
     * Read under stateLock. The waiting phases count as previewing; recording does not, because
     * startVideoRecording sets state to OPENED.
     */
    @Override
    public final boolean isPreviewing() {
        synchronized (stateLock) {
            return state == CameraDeviceState.READY && captureState.isActive();
        }
    }

    /**
     * Null before the first open.
     */
    @Override
    public final CameraFacing getCameraFacing() {
        if (sessionConfig == null) {
            return null;
        }
        return sessionConfig.camera;
    }

    /**
     * Works before open too, since flashIndex starts at 0.
     */
    @Override
    @NonNull
    public final FlashMode getFlashMode() {
        return CameraProvider.flashModes[flashIndex];
    }

    /**
     * Returns -1 after close, because closeCamera clears the characteristics, and when the value
     * is missing.
     */
    @Override
    public final int getSensorOrientation() {
        Integer result = cameraCharacteristics != null ? cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) : null;
        return result != null ? result : -1;
    }

    /**
     * Only the temp path, and only while recording; the final name exists only after
     * stopVideoRecording.
     */
    @Override
    public final String getVideoPath() {
        if (captureState == CaptureState.RECORDING) {
            return TEMP_VIDEO_PATH;
        }
        return null;
    }

    /**
     * Front camera means a mirrored preview; returns false before any open.
     */
    @Override
    public final boolean isMirroringPreview() {
        if (sessionConfig == null) {
            Timber.d("Camera is not opened, return false to isMirroringPreview call..");
            return false;
        }
        return sessionConfig.camera == CameraFacing.FRONT;
    }
}
