/*
 * Runs the camera for a video preview session and forwards each preview frame to a
 * PreviewListener. start moves the session from idle to running and opens the camera with the
 * given facing, frame size and fps flag; stop closes it, and switchCamera flips the facing while
 * running, all under one lock. When the camera reports it is open, a CameraReadyTask is posted to
 * the main thread to start the preview and tell the listener. Unless the session is persistent,
 * external buffer handling is on: the last frame's buffer is kept and handed back to the camera by
 * resume. The preview view is held weakly, so start and switchCamera do nothing once it has been
 * collected.
 */
package com.meldalio.joyn.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import timber.log.Timber;

import com.meldalio.joyn.camera.CameraProvider.FocusMode;
import com.meldalio.joyn.camera.CameraSessionConfig.CameraSessionConfigBuilder;
import com.meldalio.joyn.camera.ui.widget.OutgoingVideoPreview;
import com.meldalio.joyn.common.Resolution;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * A preview camera session that holds a weak reference to a preview UI and listens for
 * camera state changes and preview frames.
 */
public final class CameraPreviewSession implements CameraProvider.CameraStateListener, CameraProvider.PreviewFrameListener {

    /**
     * Integer states for the session; only these two values are assigned to state.
     */
    private final static class SessionState {
        public static final int STATE_RUNNING = 2;
        public static final int STATE_IDLE = 1;

        protected SessionState() {
        }
    }

    private final CameraControl cameraManager;
    private CameraProvider.CameraFacing currentCamera;

    private final Context appContext;
    private final Handler handler;
    /**
     * Guards state changes in start, stop and switchCamera so concurrent calls cannot open or
     * close the camera twice.
     */
    private final Object lock;

    private Resolution size;
    private final PreviewListener listener;
    /**
     * Passed to setFps on every config this session builds.
     */
    private final int sessionFlag;
    /**
     * When true, external buffer handling stays off and frames are not kept for resume.
     */
    private final boolean keepSession;

    private byte[] lastFrameData;
    /**
     * Once set, the next preview frame clears it and posts a ReleaseTask.
     */
    private boolean restartPending;

    private boolean pendingFrame;

    private ReadyListener readyListener;

    private final WeakReference<OutgoingVideoPreview> previewRef;
    private int state;

    public interface PreviewListener {
        void onCameraReady(CameraProvider.CameraFacing facing);
        void onFrame(CameraFrame cameraFrame);
    }

    public interface ReadyListener {
        void onReady();
    }

    public CameraPreviewSession(@NonNull OutgoingVideoPreview outgoingVideoPreview, int cameraSessionFlag, @NonNull PreviewListener previewListener) {
        this(outgoingVideoPreview, cameraSessionFlag, previewListener, false);
    }

    public CameraPreviewSession(@NonNull OutgoingVideoPreview outgoingVideoPreview,
            int cameraSessionFlag,
            @NonNull PreviewListener previewListener, boolean persistantSession) {
        this.sessionFlag = cameraSessionFlag;
        this.listener = previewListener;
        this.keepSession = persistantSession;

        previewRef = new WeakReference<>(outgoingVideoPreview);
        Context context = outgoingVideoPreview.getContext();
        appContext = context.getApplicationContext();
        cameraManager = CameraProvider.getCamera(appContext);
        state = SessionState.STATE_IDLE;
        // Bound to the main looper, so readiness and release tasks run on the UI thread whichever
        // thread delivers callbacks.
        handler = new Handler(Looper.getMainLooper());
        lock = new Object();
        // Front facing is only the initial value; start replaces it with the requested camera.
        currentCamera = CameraProvider.CameraFacing.FRONT;
    }

    /**
     * Static accessors used by CameraReadyTask to reach the private camera manager and listener.
     */
    public static final CameraControl getCameraManager(CameraPreviewSession session) {
        return session.cameraManager;
    }

    public static final PreviewListener getListener(CameraPreviewSession session) {
        return session.listener;
    }

    public final CameraProvider.CameraFacing getCurrentCamera() {
        return currentCamera;
    }

    public final void setReadyListener(ReadyListener listener) {
        this.readyListener = listener;
    }

    public final ReadyListener getReadyListener() {
        return this.readyListener;
    }

    public final void start(@NonNull CameraProvider.CameraFacing camera, @NonNull Resolution framesSize) {
        synchronized (lock) {
            CameraControl manager = cameraManager;
            OutgoingVideoPreview cameraPreview = previewRef.get();
            // Start is ignored while already running or when the preview has been collected, so
            // repeated calls open the camera at most once per stop.
            if (state == SessionState.STATE_IDLE && cameraPreview != null) {
                state = SessionState.STATE_RUNNING;
                currentCamera = camera;
                size = framesSize;
                CameraSessionConfigBuilder config = createSessionConfig(cameraPreview, camera, framesSize);
                manager.openCamera(config.setFps(sessionFlag).build());
            }
        }
    }

    @NonNull
    private CameraSessionConfigBuilder createSessionConfig(@NonNull OutgoingVideoPreview cameraPreview,
            @NonNull CameraProvider.CameraFacing camera, @NonNull Resolution framesSize) {
        CameraSessionConfigBuilder config = new CameraSessionConfigBuilder(camera,
                this)
                .setPreviewView(cameraPreview.getTextureView())
                .setPreviewFrameListener(this, framesSize)
                .setFocusMode(FocusMode.CONTINUOUS_VIDEO);
        if (!keepSession) {
            // Frames then use buffers the session must hand back through resume.
            config.enableExternalBufferHandling();
        }
        return config;
    }

    public final boolean isRunning() {
        // Running also requires the camera manager to hold a config, so a session whose camera has
        // not yet been configured is not running.
        return state == SessionState.STATE_RUNNING && cameraManager.hasConfig();
    }

    public final void stop() {
        synchronized (lock) {
            if (state == SessionState.STATE_RUNNING) {
                state = SessionState.STATE_IDLE;
                cameraManager.closeCamera();

                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }

                // Drops the kept buffer so a later resume has no frame from the old session to
                // hand back.
                lastFrameData = null;
            }
        }
    }

    public final void switchCamera() {
        synchronized (lock) {
            CameraControl manager = cameraManager;
            OutgoingVideoPreview cameraPreview = previewRef.get();
            // Only a running session with a live preview switches; the stored frame size from
            // start is reused.
            if (state == SessionState.STATE_RUNNING && null != cameraPreview) {
                CameraProvider.CameraFacing facing = currentCamera.getOpposite();
                currentCamera = facing;
                manager.switchConfig(createSessionConfig(cameraPreview, currentCamera, size)
                        .setFps(sessionFlag)
                        .build());
            }
        }
    }

    public final void resume() {
        // Persistent sessions keep no buffer, so resume does nothing for them.
        if (!keepSession) {
            cameraManager.addPreviewBuffer(lastFrameData);
            pendingFrame = false;
        }
    }

    @Override
    public final void onCameraOpened(CameraProvider.CameraFacing camera) {
        Timber.d("onCameraOpened cam= " + camera);
        // Preview start and the ready notice are moved to the main thread.
        handler.post(new CameraReadyTask(this, camera));
    }

    @Override
    public final void onCameraError(CameraProvider.CameraFacing camera, CameraProvider.CameraError error, CameraProvider.CaptureTrigger sessionStarter) {
        Timber.w("onCameraError cam= " + camera + " error= " + error);
    }

    @Override
    public final void onCameraClosed(CameraProvider.CameraFacing camera) {
        Timber.d("onCameraClosed cam= " + camera);
    }

    @Override
    public final void onPreviewFrame(CameraFrame cameraFrame) {
        // The frame's array is kept so resume can return it to the camera once the consumer is
        // done with it.
        if (!keepSession) {
            pendingFrame = true;
            lastFrameData = cameraFrame.getData();
        }
        listener.onFrame(cameraFrame);
        if (restartPending) {
            // Cleared before posting so one request posts a single ReleaseTask.
            restartPending = false;
            handler.post(new ReleaseTask(this));
        }
    }

    public final int getDisplayRotation() {
        return cameraManager.getDisplayRotation();
    }

    public final boolean isPreviewing() {
        return cameraManager.isPreviewing();
    }

    public final boolean isMirroringPreview() {
        return cameraManager.isMirroringPreview();
    }

}
