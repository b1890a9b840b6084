package com.meldalio.joyn.ipcall.ui;

import android.content.Context;
import android.view.OrientationEventListener;
import android.widget.Toast;

import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaPlayer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.CameraOptions;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.MediaCodecEncoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.MediaCodecVideoPlayer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.Orientation;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoEncoderDecoderSettings;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoMediaEncoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoPlayer;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264.OpenH264CodecEncoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264.OpenH264VideoPlayer;
import com.brasavik.rcs.platform.media.video.H264Codec;
import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.incall.ui.OrientationDelegate;
import com.meldalio.joyn.calls.incall.ui.widget.IncomingVideoPreview;
import com.meldalio.joyn.camera.CameraFrame;
import com.meldalio.joyn.camera.CameraPreviewSession;
import com.meldalio.joyn.camera.CameraProvider;
import com.meldalio.joyn.camera.SimpleTextureListener;
import com.meldalio.joyn.camera.ui.widget.OutgoingVideoPreview;
import com.meldalio.joyn.camera.ui.widget.TransformableVideoPreview;
import com.meldalio.joyn.common.Resolution;
import com.meldalio.rcslib.core.files.VideoCodecHolder;
import com.meldalio.rcslib.utils.ViewUtils;
import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

public final class IpCallVideoController implements CameraPreviewSession.ReadyListener, CameraPreviewSession.PreviewListener {

    /**
     * Each start method moves callState toward STATE_BOTH_STARTED; pauseCamera and dispose move it
     * back.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_BOTH_STARTED = 1;
    private static final int STATE_ONLY_START_PLAYER = 2;
    private static final int STATE_ONLY_START_CAMERA = 3;

    /**
     * Guards callState in startCamera, resumeCamera and dispose; the lock is reentrant, so
     * resumeCamera can call startCamera while holding it.
     */
    private int callState = STATE_IDLE;
    private final Object stateLock = new Object();

    /**
     * Holds the front camera rotated 90 degrees counter-clockwise until the decoder reports a
     * value through IncomingPropertiesListener.
     */
    VideoOrientation videoOrientation = new VideoOrientation(CameraOptions.FRONT, Orientation.ROTATE_90_CCW);

    private OutgoingVideoPreview outgoingPreview;

    final CameraPreviewSession cameraPreview;

    IncomingVideoPreview incomingPreview;

    private H264Codec videoCodec;

    VideoMediaEncoder videoEncoder;

    VideoPlayer videoPlayer;

    /**
     * Set from the codec in startCamera and setCodec; updatePreviews dereferences it without a
     * check, so one of those must run first.
     */
    Resolution videoSize;

    Context context;

    boolean isPortrait = true;

    /**
     * Holds degrees; 0 and 180 count as portrait, and any other value is subtracted from the
     * incoming rotation.
     */
    int deviceRotation = 0;

    private OrientationDelegate orientationManager;

    IpCallViewController controller;

    private OrientationEventListener orientationListener;

    /**
     * Keeps the last hint so the next orientation update cancels it before it can show another.
     */
    Toast toast;

    /**
     * Held as a single instance, so repeated setUpEncoder calls pass the same listener object to
     * the outgoing preview.
     */
    private SimpleTextureListener previewCallback = new PreviewSurfaceCallback(this);

    /**
     * Takes both preview views from the view controller, so its view binding must already have
     * run. The codec frame rate is truncated to int for the camera session. Nothing starts until
     * start, startCamera or resumeCamera.
     */
    public IpCallVideoController(Context context, IpCallViewController controller) {
        this.context = context;

        this.outgoingPreview = controller.outgoingVideoPreview;
        this.videoCodec = VideoCodecHolder.getVideoCodec();
        this.cameraPreview = new CameraPreviewSession(outgoingPreview, (int) videoCodec.getFramerate(), this, false);
        this.cameraPreview.setReadyListener(this);

        this.incomingPreview = controller.incomingVideoPreview;
        this.controller = controller;
    }

    /**
     * Cancels any earlier hint toast first. Rotation is degreesToRotate, minus deviceRotation when
     * the device is landscape; for example 90 with deviceRotation 270 gives -180. Mirroring
     * follows shouldFlipHorizontally, and full screen follows isSplitScreen.
     */
    void updateIncomingOrientation() {
        if (videoOrientation == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }

        int rotation = videoOrientation.getOrientation().degreesToRotate();
        boolean mirror = videoOrientation.getOrientation().shouldFlipHorizontally();

        int rescale = 0;
        boolean devicePortrait = deviceRotation == 0 || deviceRotation == 180;
        // Asks the user to turn the device when the stream does not fit its orientation, otherwise rescales
        if (devicePortrait == (isPortrait != videoOrientation.getOrientation().is90Degrees())) {
            // Worked case: deviceRotation 90 makes devicePortrait false. With isPortrait true and
            // a 90-degree orientation, the XOR is false and matches, so the toast asks for
            // portrait and the scale type stays 0.
            int toastMsg = devicePortrait ? R.string.video_call_rotate_to_landscape : R.string.video_call_rotate_to_portrait;
            toast = Toast.makeText(context, toastMsg, Toast.LENGTH_LONG);
            toast.show();
        } else {
            // Scale type 1 is used only when the stream fits the device; a mismatch keeps 0.
            rescale = 1;
        }
        if (!devicePortrait) {
            rotation -= deviceRotation;
        }

        TransformableVideoPreview.PreviewParams previewParams = new TransformableVideoPreview.PreviewParams()
                .setRotation(rotation)
                .setScaleType(rescale)
                .setMirror(mirror);
        incomingPreview.applyParams(previewParams);
        controller.setFullScreen(videoOrientation.isSplitScreen());
    }

    private void updatePreviews() {
        cameraPreview.resume();

        if (outgoingPreview != null) {
            outgoingPreview.resetTransform();
            // Swaps the size only for a running camera whose videoSize does not match the screen's
            // landscape state; for example 640x480 would be given to the view as 480x640. The swap
            // works on a copy, so the encoder below still gets the codec size.
            boolean cameraOrientationSwapped = cameraPreview.isRunning() && !Resolution.matchesOrientation(videoSize, ViewUtils.isLandscape(context));
            Resolution actualSize = videoSize.copy();
            if (cameraOrientationSwapped) {
                actualSize.swap();
            }
            outgoingPreview.setVideoSize(actualSize.getWidth(), actualSize.getHeight());
            outgoingPreview.rotateTo(cameraPreview.getDisplayRotation());
        } else {
            Timber.w("videoPreviewDependents(): Video preview not prepared. Video out preview not available.");
        }

        controller.setFullScreen(videoOrientation.isSplitScreen());

        if (orientationManager != null) {
            orientationManager.disableSplitScreen();
            orientationManager.setHorizontalFlip(false);
        } else {
            Timber.w("videoPreviewDependents(): Orientation manager not prepared. Orientation manager not available.");
        }

        if (videoEncoder != null) {
            videoEncoder.changeResolution(
                    videoSize.getWidth(),
                    videoSize.getHeight()
            );
            // Attaches a new listener on each call; after every processed buffer it resumes the
            // camera preview.
            videoEncoder.setOnProcessedBufferListener(new ProcessedBufferListener(this));
        } else {
            Timber.w("videoPreviewDependents(): Video recorder not prepared. Video recorder not available.");
        }
    }

    private boolean isBothStarted() {
        return callState == STATE_BOTH_STARTED;
    }

    private boolean isOnlyCameraStarted() {
        return callState == STATE_ONLY_START_CAMERA;
    }

    private boolean isOnlyPlayerStarted() {
        return callState == STATE_ONLY_START_PLAYER;
    }

    private boolean isIdle() {
        return callState == STATE_IDLE;
    }

    /**
     * Sizes the incoming view to the codec and gives the player the view's surface at once only if
     * the view is ready. Otherwise OutgoingSurfaceCallback supplies it when the texture appears.
     * Each call adds new listeners.
     */
    private void setUpIncomingPlayer() {
        incomingPreview.setVideoSize(videoCodec.getWidth(), videoCodec.getHeight());
        videoPlayer = VideoEncoderDecoderSettings.INSTANCE.getUseMediaCodecDecoder() ?
                MediaCodecVideoPlayer.create(videoCodec, incomingPreview.getOrCreateSurface())
                : OpenH264VideoPlayer.create(incomingPreview.getOrCreateSurface(), context.getCacheDir().toString());
        if (incomingPreview.isReady()) {
            videoPlayer.setSurface(incomingPreview.getOrCreateSurface());
        }
        incomingPreview.addListener(new OutgoingSurfaceCallback(this));
        incomingPreview.addListener(new IncomingSurfaceCallback(this));
        videoPlayer.setIncomingOrientationListener(new IncomingPropertiesListener(this));
    }

    /**
     * Creates the orientation delegate and its listener once, and they last until dispose clears
     * them. startListening and the preview listener are applied on every call.
     */
    private void setUpEncoder() {
        videoEncoder = VideoEncoderDecoderSettings.INSTANCE.getUseMediaCodecEncoder() ?
                new MediaCodecEncoder(videoCodec)
                : new OpenH264CodecEncoder(videoCodec);
        if (orientationManager == null) {
            orientationManager = new OrientationDelegate();
            orientationManager.addListener(new CallOrientationListener(this));
        }
        orientationManager.startListening();
        outgoingPreview.addListener(previewCallback);
    }

    public final void start() {
        setUpIncomingPlayer();
        setUpEncoder();
    }

    public final void applyRotation(int rotation) {
        if (orientationManager != null) {
            orientationManager.setHeaderId(rotation);
        }
    }

    /**
     * Pushes the new codec into whichever of player and encoder exist, recomputes videoSize from
     * its dimensions, and restarts the camera with the same facing.
     */
    public final void setCodec(H264Codec videoCodec) {
        this.videoCodec = videoCodec;

        if (videoPlayer != null) {
            videoPlayer.setVideoCodec(this.videoCodec);
        }

        if (videoEncoder != null) {
            videoEncoder.setVideoCodec(this.videoCodec);
        }

        videoSize = new Resolution(videoCodec.getWidth(), videoCodec.getHeight());

        cameraPreview.stop();
        cameraPreview.start(cameraPreview.getCurrentCamera(), videoSize);
    }

    @Override
    public final void onCameraReady(CameraProvider.CameraFacing camera) {
        orientationManager.setCameraId(camera.getCameraId());
        updatePreviews();
    }

    @Override
    public final void onFrame(CameraFrame frame) {
        videoEncoder.onPreviewFrame(frame.toFrameBuffer());
        if (frame.isReady()) {
            orientationManager.setHorizontalFlip(cameraPreview.isMirroringPreview());
        }
    }

    @Override
    public final void onReady() {
        updatePreviews();
    }

    /**
     * From idle this records camera only, and from player only it records both. The encoder is
     * created on first use, and the camera starts at the codec size only while the outgoing view
     * is still bound.
     */
    public final void startCamera(CameraProvider.CameraFacing facing) {
        synchronized (stateLock) {
            if (isIdle()) {
                callState = STATE_ONLY_START_CAMERA;
            } else if (isOnlyPlayerStarted()) {
                callState = STATE_BOTH_STARTED;
            }

            if (videoEncoder == null) {
                setUpEncoder();
            }

            if (outgoingPreview != null) {
                videoSize = new Resolution(videoCodec.getWidth(), videoCodec.getHeight());
                cameraPreview.start(facing, videoSize);
            }
        }
    }

    public final void resumeCamera() {
        // This always ends in STATE_BOTH_STARTED. From idle it records player only and the nested
        // startCamera then records both; from camera only it records both directly.
        synchronized (stateLock) {
            if (isIdle()) {
                callState = STATE_ONLY_START_PLAYER;
            } else if (isOnlyCameraStarted()) {
                callState = STATE_BOTH_STARTED;
            }

            if (videoPlayer == null) {
                setUpIncomingPlayer();
            }

            startCamera(CameraProvider.CameraFacing.FRONT);
        }
    }

    /**
     * Removes the camera from the state: both becomes player only, and camera only becomes idle.
     */
    public final void pauseCamera() {
        cameraPreview.stop();

        if (isBothStarted()) {
            callState = STATE_ONLY_START_PLAYER;
        } else if (isOnlyCameraStarted()) {
            callState = STATE_IDLE;
        }
    }

    public final void switchCamera() {
        if (videoEncoder == null) {
            return;
        }

        cameraPreview.switchCamera();
    }

    public final VideoMediaEncoder getEncoder() {
        return videoEncoder;
    }

    public final MediaPlayer getPlayer() {
        return videoPlayer;
    }

    /**
     * Ends in STATE_IDLE from any state, because pauseCamera removes the camera and player only
     * then becomes idle. The delegate is nulled so a later setUpEncoder makes a new one, and with
     * outgoingPreview null, startCamera no longer starts the camera.
     */
    public final void dispose() {
        EventBus.getDefault().unregister(this);
        synchronized (stateLock) {
            pauseCamera();

            if (isBothStarted()) {
                callState = STATE_ONLY_START_CAMERA;
            } else if (isOnlyPlayerStarted()) {
                callState = STATE_IDLE;
            }
        }

        if (orientationManager != null) {
            orientationManager.stopListening();
            orientationManager = null;
        }

        if (orientationListener != null) {
            orientationListener.disable();
        }

        if (incomingPreview != null) {
            incomingPreview.release();
            incomingPreview = null;
        }

        if (outgoingPreview != null) {
            outgoingPreview.release();
            outgoingPreview = null;
        }
    }
}
