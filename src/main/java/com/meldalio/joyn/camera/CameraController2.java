/*
 * Wraps a shared camera to take photos, record videos and show a live preview that can optionally
 * pass through a filter renderer. Callers build a session with createSessionConfig and open it;
 * the provider then reports back through CameraStateListener, which records the opened facing,
 * flushes queued preview work and reports facing and flash state to the CaptureListener. The mode
 * field picks the path: in NONE, camera frames go straight to the preview and JPEGs are written to
 * disk on the executor. In FILTERS, a CameraFilterRenderer sits between camera and view, and
 * captures are cropped, saved and re-rendered through the chosen filter. Work that must wait for
 * the camera is queued in pendingTasks, and UI updates are posted to the handler or the preview.
 */
package com.meldalio.joyn.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;

import timber.log.Timber;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.camera.CameraProvider.CameraFacing;
import com.meldalio.joyn.camera.CameraProvider.CaptureTrigger;
import com.meldalio.joyn.camera.CameraProvider.FlashMode;
import com.meldalio.joyn.camera.CameraProvider.FocusMode;
import com.meldalio.joyn.camera.CameraProvider.JpegFrameListener;
import com.meldalio.joyn.camera.CameraProvider.SurfaceAvailableListener;
import com.meldalio.joyn.camera.CameraSessionConfig.CameraSessionConfigBuilder;
import com.meldalio.joyn.camera.ui.widget.OutgoingVideoPreview;
import com.meldalio.joyn.camera.ui.widget.YuvPreviewRenderer;
import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.common.Resolution;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;

public class CameraController2 implements CameraProvider.TouchFocusListener, CameraProvider.VideoRecordedListener {

    /**
     * Second-resolution stamp used in saved JPEG names, so two captures in the same second produce
     * the same name.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",
            Locale.getDefault());

    /**
     * Created without a Looper argument, so it binds to the looper of the constructing thread;
     * filter changes and error retries run there.
     */
    final Handler handler = new Handler();
    protected final Context context;

    OutgoingVideoPreview preview;
    /**
     * Facing last reported by onCameraOpened; null until the first open completes, so switchCamera
     * must not run before then.
     */
    CameraFacing openCamera;
    final CameraControl cameraManager;

    /**
     * One-shot override for the next createSessionConfig; when null, the last saved facing is used
     * instead.
     */
    private CameraFacing pendingCamera = null;
    /**
     * Preview starts asked for before the camera is ready; CameraStateListener.onCameraOpened
     * posts each one to the preview and empties the list.
     */
    ArrayList<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Single switch between the direct preview and the filter pipeline; changing it through
     * FilterChangeTask reopens the session so the surface listener is attached or dropped.
     */
    Mode mode = Mode.NONE;

    private final Executor executor = RcsApplication.getRcsComponent().getScheduledExecutor();

    private SurfaceAvailableListener surfaceListener = new PreviewSurfaceListener(this);
    final CameraProvider.CameraStateListener cameraStateListener = new CameraStateListener(this);
    final JpegFrameListener frameListener = new PictureCallback(this);
    /**
     * Only set while in FILTERS mode, by PreviewSurfaceListener; null otherwise, so every use
     * checks it first.
     */
    CameraFilterRenderer previewRenderer;
    protected final CaptureListener listener;

    public CameraController2(Context context, CaptureListener listener, OutgoingVideoPreview preview) {
        this.context = context;
        this.cameraManager = createCameraManager();
        this.listener = listener;
        this.preview = preview;
    }

    protected CameraControl createCameraManager() {
        return CameraProvider.getCamera(context);
    }

    public final void setMaxFileSize(int maxFileSize) {
        cameraManager.setMaxFileSize(maxFileSize);
    }

    public final void stopVideoRecording(boolean discard) {
        cameraManager.stopVideoRecording(discard);
    }

    public final void applyCurrentConfig() {
        // Opens the camera with a fresh default config; reconfigure and switchCamera instead
        // switch an already-open camera.
        cameraManager.openCamera(createSessionConfig().build());
    }

    public final void postFilter(final FilterOption filter) {
        // Posted so the mode change and any session switch run on the handler's thread rather than
        // the caller's.
        handler.post(new FilterChangeTask(this, filter));
    }

    private void applyConfig(CameraSessionConfigBuilder builder) {
        // Switches the running camera to the new config and then re-applies the preview transform
        // for its size.
        cameraManager.switchConfig(builder.build());
        startPreview();
    }

    protected void saveFacing(int cameraId) {
        JoynPreferences.putIntPref(context, "pref_last_facing", cameraId);
    }

    public void focusOnPoint(int x, int y) {
        cameraManager.focusOnPoint(x, y);
    }

    public final void setFocusMode(FocusMode focusMode) {
        cameraManager.setFocusMode(focusMode);

    }

    @Override
    public final void onTouchFocus(boolean focusing) {
        listener.onFocusStateChanged(focusing);

    }

    public final void closeCamera() {
        cameraManager.closeCamera();
        releaseRenderer();
    }

    public final void setCamera(CameraFacing cameraFacing) {
        this.pendingCamera = cameraFacing;
    }

    @NonNull
    protected CameraSessionConfigBuilder createSessionConfig() {

        // Facing comes from pendingCamera when set, otherwise from the saved preference, and falls
        // back to the back camera's id when nothing has been saved.
        CameraSessionConfigBuilder configBuilder = new CameraSessionConfigBuilder(pendingCamera == null
                ? CameraFacing.fromId(JoynPreferences.getIntPref(context, "pref_last_facing", CameraFacing.BACK.getCameraId()))
                : pendingCamera, cameraStateListener);
        configBuilder.previewView = preview.getTextureView();
        configBuilder = configBuilder
                .setJpegFrameListener(frameListener, new Resolution(1920, 1080))
                .setVideoRecordedListener(this);
        configBuilder.focusMode = FocusMode.CONTINUOUS_PICTURE;
        configBuilder.touchFocusListener = this;

        return configBuilder;
    }

    public void startPreview() {
        // When the camera is not ready, the start is deferred to onCameraOpened through a
        // ResumePreviewTask.
        if (cameraManager.isReady()) {
            cameraManager.startPreview();
            configurePreview();
        } else {
            // delay this until camera is ready.
            pendingTasks.add(new ResumePreviewTask(this));
        }
    }

    final void configurePreview() {
        // Fails fast if no preview size has been negotiated yet.
        Resolution previewSize = Objects.requireNonNull(cameraManager.getPreviewSize());
        // The swap applies only once a config exists or filters are on; before that the raw size
        // is used unchanged.
        boolean opened = cameraManager.hasConfig() || mode == Mode.FILTERS;
        if (opened && !Resolution.matchesOrientation(previewSize,
                ViewUtils.isLandscape(context))) {
            // For example, a 1920x1080 size that Resolution judges wrong for a portrait screen
            // becomes 1080x1920, so the view's aspect follows the screen.
            previewSize.swap();
        }
        switch (mode) {
            case FILTERS:
                preview.resetTransform();
                preview.setVideoSize(previewSize.getWidth(), previewSize.getHeight());
                // Filtered frames arrive unrotated: a sensor mounted at 90 degrees needs no turn,
                // any other value (such as 270) is turned 180 degrees.
                preview.rotateTo(cameraManager.getSensorOrientation() == 90 ? 0 : 180);
                // Front-camera frames are mirrored here only in FILTERS mode.
                preview.setMirror(CameraFacing.FRONT == openCamera);
                break;
            case NONE:
                preview.resetTransform();
                preview.setVideoSize(previewSize.getWidth(), previewSize.getHeight());
                preview.rotateTo(0);
                break;
        }
    }

    public final Resolution getCaptureSize() {
        return cameraManager.getCaptureSize();
    }

    public final void stopPreview() {
        if (cameraManager.isReady()) {
            cameraManager.stopPreview();
        } else {
            // While not ready there is no preview to stop, but any deferred start is dropped so it
            // does not run when the camera opens.
            pendingTasks.clear();
        }
    }

    public final void reconfigure() {
        // forget about filters
        disableFilters();
        applyConfig(createSessionConfig());

    }

    final void disableFilters() {
        if (mode == Mode.FILTERS) {
            mode = Mode.NONE;
            // filter is a field on the shared enum constant, so it is reset here to keep stale
            // filter data off Mode.NONE.
            mode.filter = NoEnhancementMode.INSTANCE;
            releaseRenderer();
        }
    }

    final void releaseRenderer() {
        if (previewRenderer != null) {
            previewRenderer.stop();
            previewRenderer = null;
        }
    }

    public final void switchCamera() {
        // Built before flipping openCamera so the config reflects the current mode; the facing is
        // then overwritten with the opposite one.
        CameraSessionConfigBuilder sessionConfig = buildSessionConfig();
        openCamera = openCamera.getOpposite();
        sessionConfig.camera = openCamera;
        applyConfig(sessionConfig);
    }

    @NonNull
    private CameraSessionConfigBuilder buildSessionConfig() {
        final CameraSessionConfigBuilder builder;
        switch (mode) {
            case FILTERS:
                // Only the filter path gets the surface listener, which is what creates the
                // renderer between camera and preview.
                builder = createSessionConfig().setSurfaceAvailableListener(surfaceListener);
                break;
            default:
                builder = createSessionConfig();
                break;
        }
        return builder;
    }

    public final void cycleFlashMode() {
        CameraProvider.FlashMode newMode = cameraManager.toggleFlashMode();
        // A null result means the mode did not change, and no event is sent.
        if (newMode != null) {
            listener.onFlashModeChanged(newMode);
        }
    }

    public final void takeJpegPicture() {
        cameraManager.takePicture();
    }

    /**
     * Captures the frame currently shown in the preview rather than a full camera shot, so the
     * saved picture matches what is on screen, including any filter.
     */
    public final void takePicture() {
        Bitmap bitmap = preview.getPreviewBitmap();
        if (openCamera == CameraFacing.FRONT) {
            // flip horizontally
            Matrix matrix = new Matrix();
            // Scaling x by -1 around the bitmap's centre mirrors it horizontally, undoing the
            // preview mirror for the front camera.
            matrix.postScale(-1f, 1f, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        try {
            String imagePath = ImageUtils.saveBitmapToDefaultFile(context, bitmap);
            // Rotation is reported as 0 because the bitmap is already upright as displayed. A
            // failed save is reported as onPictureSaved(null, 0).
            listener.onPictureSaved(Uri.parse(imagePath), 0);
        } catch (Exception e) {
            Timber.e(e, "Error when trying to save preview picture.");
            listener.onPictureSaved(null, 0);
        }

    }

    public final boolean hasCamera() {
        // With Camera2 available a camera is assumed; otherwise the MediaRecorder path must find a
        // supported profile, where -1 means none.
        if (!CameraProvider.isCamera2Supported(context.getApplicationContext())) {
            return MediaRecorderVideoRecorder.findSupportedProfile() != -1;
        }
        return true;
    }

    public final void startVideoRecording() {
        cameraManager.startVideoRecording();
    }

    @Override
    @SuppressLint("NewApi")
    public final void onVideoRecorded(Uri uri) {
        listener.onVideoRecorded(uri);
    }

    @Override
    public final void onVideoRecordingStarted() {
        listener.onRecordingStarted();
    }

    public final boolean isFilterMode() {
        return mode == Mode.FILTERS;
    }

    public final Mode getMode() {
        return mode;
    }

    public final String getVideoPath() {
        return cameraManager.getVideoPath();
    }

    public interface CaptureListener {
        void onPictureSaved(Uri imageUri, int rotation);

        void onCameraError();

        void onSnapshotSaved(Uri savedUri, Uri originalUri, FilterOption filter);

        void onFlashModeChanged(@NonNull FlashMode currentMode);

        void onFacingAvailabilityChanged(boolean available);

        void onFlashAvailabilityChanged(boolean available);

        void onVideoRecorded(Uri videoUri);

        void onRecordingStarted();

        void onFocusStateChanged(boolean focusing);

        OutgoingVideoPreview getPreview();
    }

    public enum Mode {
        FILTERS, NONE;
        /**
         * Filter for the mode, stored on the enum constant itself and therefore shared by every
         * controller that uses that constant.
         */
        public FilterOption filter = NoEnhancementMode.INSTANCE;
    }

    /**
     * Receives JPEG bytes from the camera and routes them by mode: saved as-is in NONE, or
     * cropped, saved and re-rendered with the current filter in FILTERS.
     */
    private static final class PictureCallback implements JpegFrameListener {
        final CameraController2 cameraController;

        PictureCallback(CameraController2 cameraController) {
            this.cameraController = cameraController;
        }

        @Override
        public void onJpegFrame(byte[] bytes) {
            if (cameraController.mode == Mode.NONE) {
                cameraController.savePicture(bytes);
            } else {
                // The live preview and its renderer are stopped first so the preview view is free
                // for YuvPreviewRenderer to draw the filtered still.
                cameraController.cameraManager.stopPreview();
                cameraController.releaseRenderer();
                CameraController2.CapturedPicture picture = new CameraController2.CapturedPicture(cameraController.context, bytes);
                picture.process();
                YuvPreviewRenderer renderer = new YuvPreviewRenderer(cameraController.preview);
                // The mode filter is cast to FilterType because FILTERS mode is only entered
                // through applyFilter, which stores a FilterType; the unrotated bitmap is passed
                // with its rotation so the renderer can orient it.
                renderer.processFrame(picture.bitmap, (FilterType) cameraController.mode.filter, picture.rotation,
                        new SnapshotCallback(cameraController.context, cameraController.listener, picture.uri, cameraController.mode.filter));
            }
        }
    }

    protected void savePicture(byte[] bytes) {
        // Writing the file happens on the shared executor, off the camera callback thread.
        executor.execute(new CameraController2.SaveImageTask(listener, bytes));
    }

    /**
     * Saves the filtered still and reports it together with the unfiltered original's uri and the
     * filter used; weak references keep the callback from holding the context or listener alive.
     */
    private static final class SnapshotCallback implements YuvPreviewRenderer.FrameCallback {

        private WeakReference<Context> contextRef;
        private WeakReference<CaptureListener> listenerRef;
        private Uri uri;
        private FilterOption filter;

        SnapshotCallback(Context context, CaptureListener captureListener,
                Uri uri, FilterOption filter) {
            this.contextRef = new WeakReference<>(context);
            this.listenerRef = new WeakReference<>(captureListener);
            this.uri = uri;
            this.filter = filter;
        }

        @Override
        public void onFrameReady(@NonNull Bitmap bitmap) {

            Context context = contextRef.get();
            if (context != null) {
                try {
                    String frameUri = ImageUtils.saveBitmapToDefaultFile(context, bitmap);
                    final CaptureListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onSnapshotSaved(Uri.parse(frameUri), uri, filter);
                    }
                    // Returns only after a successful save, so every other case falls through to
                    // the failure report below.
                    return;
                } catch (Exception e) {
                    Timber.e(e, "Problem taking snapshot");
                }
            }
            final CaptureListener listener = listenerRef.get();
            if (listener != null) {
                // A missing context or a failed save is reported as onPictureSaved(null, 0).
                listener.onPictureSaved(null, 0);
            }
        }
    }

    /**
     * Decodes a JPEG, crops it to a centred 4:3 bitmap and saves an upright copy; bitmap, rotation
     * and uri are filled in only by process().
     */
    private static final class CapturedPicture {
        private WeakReference<Context> contextRef;
        private byte[] data;
        int rotation;
        Bitmap bitmap;
        Uri uri;

        CapturedPicture(Context context, byte[] data) {
            this.contextRef = new WeakReference<>(context);
            this.data = data;
        }

        final void process() {
            // Cropping happens before rotation, so the 4:3 crop follows the JPEG's stored
            // orientation.
            bitmap = ImageUtils.cropToFourThreeCenter(BitmapFactory.decodeByteArray(data, 0, data.length));
            rotation = ImageUtils.getJpegOrientation(data);
            // the saved copy is rotated, the kept bitmap is not
            Bitmap rotated = bitmap;
            // Rotation 0 means the crop is saved directly; otherwise a rotated copy is made for
            // the file while bitmap keeps the stored orientation for the renderer.
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            }
            try {
                Context context = contextRef.get();
                // If the context has been collected, nothing is saved and uri stays null.
                if (context != null) {
                    String capturePath = ImageUtils.saveBitmapToDefaultFile(context, rotated);
                    uri = Uri.parse(capturePath);
                }
            } catch (Exception e) {
                Timber.e(e, "Error trying to save image to file");
                // A failed save leaves Uri.EMPTY, so callers can tell a failure from the case
                // where no save was attempted.
                uri = Uri.EMPTY;
            }
        }
    }

    /**
     * Writes raw JPEG bytes to the image directory and reports the file together with the JPEG's
     * orientation tag.
     */
    private static final class SaveImageTask implements Runnable {
        private WeakReference<CaptureListener> listenerRef;
        private byte[] data;

        SaveImageTask(CaptureListener captureListener, byte[] data) {
            this.listenerRef = new WeakReference<>(captureListener);
            this.data = data;
        }

        @Override
        public final void run() {
            String directory = FilePathUtils.getDirectoryForType(MimeType.fromMimeType("image/jpeg"));
            // The name follows cam_picture_<stamp>.jpg; a second capture in the same second reuses
            // the name and overwrites the earlier file.
            String fileName = String.format("cam_picture_%s.jpg", dateFormat.format(new Date()));
            File file = new File(directory, fileName);
            String errorType = "Error accessing file.";
            boolean saved = false;
            try {
                FileOutputStream fileStream = new FileOutputStream(file);
                try {
                    fileStream.write(data);
                } finally {
                    // Closing in finally releases the stream even when write throws; the
                    // IOException then falls to the handler below.
                    fileStream.close();
                }
                // Set only after both write and close succeed.
                saved = true;
                Timber.d("Stored file at %s", file.getAbsolutePath());
            } catch (FileNotFoundException e) {
                errorType = "File not found.";
                Timber.d(e, errorType);
            } catch (IOException e) {
                Timber.d(e, errorType);
            }

            // A failed write is reported as onPictureSaved(null, 0).
            int orientation = ImageUtils.getJpegOrientation(data);
            final CaptureListener listener = listenerRef.get();
            if (listener != null) {
                listener.onPictureSaved(saved ? Uri.fromFile(file) : null, saved ? orientation : 0);
            }
        }
    }

    /**
     * Used only in FILTERS mode; once the preview surface exists, it starts a filter renderer
     * drawing into it and keeps the renderer sized to the view.
     */
    private static final class PreviewSurfaceListener implements SurfaceAvailableListener {

        final CameraController2 controller;

        private PreviewSurfaceListener(CameraController2 controller) {
            this.controller = controller;
        }

        @Override
        public final void onSurfaceAvailable(SurfaceTexture surfaceTexture) {
            controller.previewRenderer = new CameraFilterRenderer(controller.context,
                    new RendererFrameListener(this));
            // Starts at the texture view's current size; later size changes go through
            // PreviewSizeListener.
            controller.previewRenderer.start(surfaceTexture,
                    controller.preview.getTextureView().getWidth(),
                    controller.preview.getTextureView().getHeight());
            controller.preview.getTextureView().addListener(new PreviewSizeListener(this));
        }
    }

    private static final class PreviewSizeListener extends SimpleTextureListener {

        final PreviewSurfaceListener parent;

        PreviewSizeListener(PreviewSurfaceListener parent) {
            this.parent = parent;
        }

        @Override
        public final void onSizeChanged(int width, int height) {
            // The renderer may already be released by disableFilters or onCameraClosed, so a late
            // size change is ignored then.
            if (parent.controller.previewRenderer != null) {
                parent.controller.previewRenderer.setSize(width, height);
            }
        }
    }

    private static final class RendererFrameListener implements CameraFilterRenderer.OnTextureReadyListener {
        final PreviewSurfaceListener parent;

        RendererFrameListener(PreviewSurfaceListener parent) {
            this.parent = parent;
        }

        @Override
        public void onTextureReady(SurfaceTexture surfaceTexture) {
            // The renderer's input texture becomes the camera's preview target, so frames flow
            // camera, renderer, preview.
            parent.controller.cameraManager.setupPreview(surfaceTexture);
        }
    }

    /**
     * Deferred form of startPreview: starts the preview and applies the view transform once the
     * camera has opened.
     */
    private static final class ResumePreviewTask implements Runnable {

        final CameraController2 controller;

        ResumePreviewTask(CameraController2 controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            controller.cameraManager.startPreview();
            controller.configurePreview();
        }
    }

    private static final class CameraStateListener implements CameraProvider.CameraStateListener {
        final CameraController2 controller;

        CameraStateListener(CameraController2 controller) {
            this.controller = controller;
        }

        @Override
        public final void onCameraOpened(@NonNull CameraProvider.CameraFacing cameraFacing) {
            Timber.d("onCameraOpened : cam= %s", cameraFacing);
            controller.openCamera = cameraFacing;

            // Queued starts are posted to the preview rather than run inline, so they run on the
            // view's thread after this callback returns.
            if (controller.pendingTasks != null && !controller.pendingTasks.isEmpty()) {
                for (Runnable runnable : controller.pendingTasks) {
                    controller.preview.post(runnable);
                }
                controller.pendingTasks.clear();
            }

            if (controller.mode == Mode.FILTERS) {
                // Re-applies the stored filter so a renderer that exists for the new session
                // receives it.
                controller.applyFilter((FilterType) controller.mode.filter);
            }
            controller.preview.post(new CameraOpenedTask(this, cameraFacing));
        }

        @Override
        public final void onCameraError(@NonNull CameraProvider.CameraFacing cameraFacing, @NonNull CameraProvider.CameraError error,
                                        @NonNull CameraProvider.CaptureTrigger sessionStarter) {
            Timber.d("onCameraError : cam= %s error= %s", cameraFacing, error);
            // A preview-surface problem gets one automatic retry: the retry is marked SYSTEM, so
            // if it fails the same way the error goes to the listener.
            if (error == CameraProvider.CameraError.PREVIEW_SURFACE_ISSUE && sessionStarter != CaptureTrigger.SYSTEM) {
                // try again
                controller.handler.post(new CameraErrorTask(this));
            } else {
                controller.listener.onCameraError();
            }
        }

        @Override
        public final void onCameraClosed(@NonNull CameraProvider.CameraFacing facing) {
            Timber.d("onCameraClosed : cam= %s", facing);
            // Any renderer is stopped so the next session starts without it.
            controller.releaseRenderer();
        }
    }

    /**
     * Persists the opened facing and updates the UI. The front camera gets flash unavailable and
     * OFF; the back camera gets flash available and its current flash mode.
     */
    private static final class CameraOpenedTask implements Runnable {

        final CameraStateListener listenerHolder;
        final CameraFacing camera;

        CameraOpenedTask(CameraStateListener listenerHolder, CameraFacing camera) {
            this.listenerHolder = listenerHolder;
            this.camera = camera;
        }

        @Override
        public void run() {
            // Stores the id so the next createSessionConfig without an explicit facing reopens
            // this camera.
            listenerHolder.controller.saveFacing(camera.getCameraId());
            listenerHolder.controller.listener.onFacingAvailabilityChanged(listenerHolder.controller.cameraManager.isCameraFacing(CameraFacing.FRONT));
            if (listenerHolder.controller.cameraManager.getCameraFacing() == CameraFacing.FRONT) {
                listenerHolder.controller.listener.onFlashAvailabilityChanged(false);
                // turn off flashlight when running at front camera
                listenerHolder.controller.listener.onFlashModeChanged(FlashMode.OFF);
            } else {
                listenerHolder.controller.listener.onFlashAvailabilityChanged(true);
                listenerHolder.controller.listener.onFlashModeChanged(listenerHolder.controller.cameraManager.getFlashMode());
            }
        }
    }

    private static final class CameraErrorTask implements Runnable {

        final CameraStateListener holder;

        CameraErrorTask(CameraStateListener holder) {
            this.holder = holder;
        }

        @Override
        public final void run() {
            // Takes a fresh preview from the listener in case the old one was replaced;
            // NoOpCaptureListener returns null here.
            holder.controller.preview = holder.controller.listener.getPreview();
            CameraSessionConfigBuilder builder = holder.controller.buildSessionConfig();
            builder.camera = holder.controller.openCamera;
            // Marks the retry as system-started so a second surface failure is not retried again.
            builder.captureTrigger = CaptureTrigger.SYSTEM;
            holder.controller.cameraManager.openCamera(builder.build());
        }
    }

    /**
     * Applies a filter choice and reopens the session only when it moves the controller between
     * NONE and FILTERS mode.
     */
    private static final class FilterChangeTask implements Runnable {
        final CameraController2 controller;
        final FilterOption state;

        FilterChangeTask(CameraController2 controller, FilterOption state) {
            this.controller = controller;
            this.state = state;
        }

        @Override
        public final void run() {
            Mode oldMode = controller.mode;
            // A FilterType switches to FILTERS mode, NoEnhancementMode.INSTANCE switches back to
            // NONE, and any other FilterOption changes nothing.
            if (state instanceof FilterType) {
                controller.applyFilter((FilterType) state);
            }
            if (state == NoEnhancementMode.INSTANCE) {
                controller.disableFilters();
            }
            // Changing from one filter to another stays in FILTERS and only updates the running
            // renderer; only a mode flip rebuilds the session, adding or removing the surface
            // listener.
            if (controller.mode != oldMode) {
                controller.preview = controller.listener.getPreview();
                CameraSessionConfigBuilder builder = controller.buildSessionConfig();
                controller.applyConfig(builder);
            }
        }
    }

    private void applyFilter(@NonNull FilterType filterType) {
        mode = Mode.FILTERS;
        mode.filter = filterType;
        // Without a renderer only the mode is updated, and the filter is pushed later when
        // onCameraOpened calls this again.
        if (previewRenderer != null) {
            previewRenderer.setFilter(filterType.getFilterId());
            // The per-filter "new" flag is cleared only once the filter has actually reached a
            // renderer.
            JoynPreferences.putBooleanPref(context,
                    "ar_theme_is_new" + filterType.getName(), false);
        }
    }

    /**
     * CaptureListener that ignores every event; onCameraError and onVideoRecorded stay
     * overridable, and getPreview returns null.
     */
    public static class NoOpCaptureListener implements CaptureListener {

        @Override
        public void onCameraError() {
            // empty
        }

        @Override
        public final void onPictureSaved(Uri imageUri, int rotation) {
            // empty
        }

        @Override
        public final void onFlashModeChanged(@NonNull FlashMode currentMode) {
            // empty
        }

        @Override
        public final void onFacingAvailabilityChanged(boolean available) {
            // empty
        }

        @Override
        public final void onFlashAvailabilityChanged(boolean available) {
            // empty
        }

        @Override
        public void onVideoRecorded(Uri videoUri) {

        }

        @Override
        public final void onRecordingStarted() {
            // empty
        }

        @Override
        public final void onFocusStateChanged(boolean focusing) {
            // empty
        }

        @Override
        public final OutgoingVideoPreview getPreview() {
            return null;
        }

        @Override
        public final void onSnapshotSaved(Uri savedUri, Uri originalUri, FilterOption filter) {
            // empty
        }
    }
}
