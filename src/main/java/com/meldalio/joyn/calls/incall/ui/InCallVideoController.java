/*
 * Connects the outgoing camera preview to an H.264 encoder and the incoming decoded stream to a
 * preview surface. startEncoding builds the encoder, using MediaCodec or OpenH264 according to
 * global settings, along with a sensor orientation delegate, and then starts the front camera;
 * camera frames reach the encoder through onFrame. startPlayback builds the player on the incoming
 * preview's surface and registers the surface, device-rotation and incoming-properties listeners.
 * Those helper classes read and write this controller's private state through static accessors,
 * and updateRotation turns that state into the incoming preview's transform. stopEncoding and
 * destroy undo this setup.
 */
package com.meldalio.joyn.calls.incall.ui;

import android.content.Context;
import android.view.OrientationEventListener;
import android.widget.Toast;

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
import com.meldalio.joyn.calls.incall.ui.widget.IncomingVideoPreview;
import com.meldalio.joyn.camera.CameraPreviewSession;
import com.meldalio.joyn.camera.CameraProvider.CameraFacing;
import com.meldalio.joyn.camera.CameraFrame;
import com.meldalio.joyn.camera.ui.widget.OutgoingVideoPreview;
import com.meldalio.joyn.camera.ui.widget.TransformableVideoPreview;
import com.meldalio.joyn.common.Resolution;
import com.meldalio.rcslib.utils.ViewUtils;

/**
 * Controls camera surface, managing outgoing and incoming video
 * paths.
 */
public final class InCallVideoController implements CameraPreviewSession.PreviewListener {

    private final Context context;

    private VideoMediaEncoder encoder;
    private VideoPlayer player;
    private final CameraPreviewSession cameraManager;
    private H264Codec videoCodec;

    private Toast rotationToast;
    private OrientationDelegate orientationDelegate;
    private OutgoingVideoPreview outgoingPreview;
    private IncomingVideoPreview incomingPreview;

    /**
     * Last orientation reported by the decoder; it is front camera rotated 90 degrees
     * counterclockwise until the first report arrives.
     */
    private VideoOrientation incomingOrientation;
    /**
     * One of 0, 90, 180 or -90, written by DeviceRotationListener; it starts at 0, which
     * updateRotation treats as portrait.
     */
    private int deviceRotation;
    /**
     * Whether the remote frame's width and height are reported as swapped; it starts true.
     */
    private boolean incomingSwapped;
    private OrientationEventListener orientationListener;
    /**
     * Camera preview size requested from the camera session; it is 640x480 until setVideoCodec
     * replaces it with the codec's dimensions.
     */
    private Resolution previewSize;

    public InCallVideoController(Context context, OutgoingVideoPreview outgoingCameraPreview, IncomingVideoPreview incomingCameraPreview, H264Codec videoCodec) {
        this.context = context;
        this.videoCodec = videoCodec;
        this.outgoingPreview = outgoingCameraPreview;
        this.incomingPreview = incomingCameraPreview;
        previewSize = new Resolution(640, 480);
        // The codec framerate is truncated to an int. Passing this controller as the listener
        // routes onCameraReady and onFrame back here.
        cameraManager = new CameraPreviewSession(outgoingCameraPreview, (int)this.videoCodec.getFramerate(), this);
        incomingOrientation = new VideoOrientation(CameraOptions.FRONT, Orientation.ROTATE_90_CCW);
        incomingSwapped = true;
    }

    /**
     * These static accessors let the listener and runnable classes in this package read and write
     * the controller's private fields.
     */
    public static CameraPreviewSession getCameraManager(InCallVideoController controller) {
        return controller.cameraManager;
    }

    public static void setDeviceRotation(InCallVideoController controller, int deviceRotation) {
        controller.deviceRotation = deviceRotation;
    }

    public static void setIncomingOrientation(InCallVideoController controller, VideoOrientation incomingOrientation) {
        controller.incomingOrientation = incomingOrientation;
    }

    public static void setIncomingSwapped(InCallVideoController controller, boolean incomingSwapped) {
        controller.incomingSwapped = incomingSwapped;
    }

    public static IncomingVideoPreview getIncomingPreview(InCallVideoController controller) {
        return controller.incomingPreview;
    }

    /**
     * Applies rotation and flip of the incoming video for the current device rotation
     * and asks the user to rotate the device when the orientations don't match.
     */
    public static void updateRotation(InCallVideoController controller) {
        // Cancelling the previous toast keeps each call to at most one visible rotation prompt.
        if (controller.rotationToast != null) {
            controller.rotationToast.cancel();
        }
        int degreesToRotate = controller.incomingOrientation.getOrientation().degreesToRotate();
        boolean shouldFlipHorizontally = controller.incomingOrientation.getOrientation().shouldFlipHorizontally();
        int scaleType = 0;
        boolean devicePortrait = controller.deviceRotation == 0 || controller.deviceRotation == 180;
        Orientation orientation = controller.incomingOrientation.getOrientation();
        // A mismatch is reported when the portrait state equals incomingSwapped XOR is90Degrees.
        // For example, with swapped true and is90Degrees false the XOR is true, so a portrait
        // device sees "rotate to landscape" and keeps scale type 0, while a landscape device gets
        // scale type 1.
        if (devicePortrait == (controller.incomingSwapped != orientation.is90Degrees())) {
            int message = devicePortrait ? R.string.video_call_rotate_to_landscape : R.string.video_call_rotate_to_portrait;
            controller.rotationToast = Toast.makeText(controller.context, message, Toast.LENGTH_LONG);
            controller.rotationToast.show();
        } else {
            scaleType = 1;
        }
        // In landscape the device rotation is subtracted. For example, 90 degrees to rotate with
        // deviceRotation 90 gives 0, and with -90 gives 180.
        int rotation = devicePortrait ? degreesToRotate : degreesToRotate - controller.deviceRotation;
        TransformableVideoPreview.PreviewParams transform = new TransformableVideoPreview.PreviewParams()
                .setRotation(rotation).setScaleType(scaleType).setMirror(shouldFlipHorizontally);
        // incomingPreview is null after destroy, so late rotation events apply nothing.
        if (controller.incomingPreview != null) {
            controller.incomingPreview.applyParams(transform);
        }
    }

    public static int getDeviceRotation(InCallVideoController controller) {
        return controller.deviceRotation;
    }

    /**
     * Passes the given id on to the orientation delegate, if any.
     */
    public void setRotation(int videoOrientationId) {
        // This does nothing before startEncoding creates the delegate or after stopEncoding clears
        // it.
        if (orientationDelegate != null) {
            orientationDelegate.setHeaderId(videoOrientationId);
        }
    }
    
    public VideoMediaEncoder getEncoder() {
        return encoder;
    }
    
    /**
     * Only a MediaCodec player receives the new codec; an OpenH264 player keeps the one it was
     * created with.
     */
    public void setVideoCodec(H264Codec videoCodec){
        this.videoCodec = videoCodec;
        
        // Updating player
        if (player instanceof MediaCodecVideoPlayer){
            ((MediaCodecVideoPlayer) player).setVideoCodec(this.videoCodec);
        }
        
        // Updating encoder's codec
        if (encoder != null){
            encoder.setVideoCodec(this.videoCodec);
        }
        
        // Updating camera's parameters
        previewSize = new Resolution(this.videoCodec.getWidth(), this.videoCodec.getHeight());
        cameraManager.stop();
        cameraManager.start(cameraManager.getCurrentCamera(), previewSize);
    }

    @Override
    public void onCameraReady(final CameraFacing camera) {
        if (orientationDelegate != null) {
            orientationDelegate.setCameraId(camera.getCameraId());
        }
        Resolution size;
        // While the camera runs, a preview size whose orientation doesn't match the screen is
        // shown swapped, for example 640x480 as 480x640. The swap is applied to a copy so that
        // previewSize itself stays as requested.
        if (cameraManager.isRunning() && !Resolution.matchesOrientation(
                previewSize, ViewUtils.isLandscape(context)
        )) {
            size = previewSize.copy();
            size.swap();
        } else {
            size = previewSize;
        }
        if (outgoingPreview != null) {
            outgoingPreview.setVideoSize(size.getWidth(), size.getHeight());
            outgoingPreview.rotateTo(cameraManager.getDisplayRotation());
        }
    }

    @Override
    public void onFrame(CameraFrame frame) {
        // Frames that arrive before startEncoding or after stopEncoding are dropped.
        if (encoder != null) {
            encoder.onPreviewFrame(frame.toFrameBuffer());
        }
    }

    /**
     * Returns the player of the incoming video.
     * @return the player.
     */
    public VideoPlayer getPlayer() {
        return player;
    }

    /**
     * Starts the camera preview and the encoding of outgoing frames.
     */
    public void startEncoding() {
        // The encoder and delegate are built only when no encoder exists, so repeated calls just
        // restart the camera. The delegate's orientation changes go to VideoOrientationListener.
        if (encoder == null) {
            encoder = VideoEncoderDecoderSettings.INSTANCE.getUseMediaCodecEncoder() ? new MediaCodecEncoder(videoCodec) : new OpenH264CodecEncoder(videoCodec);
            if (orientationDelegate == null) {
                orientationDelegate = new SensorOrientationDelegate();
                orientationDelegate.addListener(new VideoOrientationListener(this));
            }
            orientationDelegate.startListening();
        }
        if (outgoingPreview != null) {
            // This always starts the front camera, and only when an outgoing preview exists.
            cameraManager.start(CameraFacing.FRONT, previewSize);
            if (encoder != null) {
                encoder.setOnProcessedBufferListener(new ProcessedBufferListener(this));
            }
        }
    }

    /**
     * Stops receiving and encoding frames.
     */
    public void stopEncoding() {
        // Order of teardown: stop orientation updates, release the encoder, then stop the camera.
        // Setting both fields to null lets the next startEncoding rebuild them, and lets onFrame
        // drop frames in the meantime.
        if (orientationDelegate != null) {
            orientationDelegate.stopListening();
        }
        orientationDelegate = null;

        if (encoder != null) {
            encoder.release();
        }
        encoder = null;

        cameraManager.stop();
    }

    /**
     * Creates video player instance according to the current codec
     * and starts processing incoming frames.
     */
    public void startPlayback() {
        // Only the first call creates the player and registers listeners; later calls do nothing,
        // so the rotation listener is not re-enabled by them.
        if (player == null) {
            if (incomingPreview != null) {
                incomingPreview.setVideoSize(videoCodec.getWidth(), videoCodec.getHeight());
            }

            // The decoder type comes from global settings; the OpenH264 player is also given the
            // app cache directory path.
            player = VideoEncoderDecoderSettings.INSTANCE.getUseMediaCodecDecoder()
                    ? MediaCodecVideoPlayer.create(videoCodec, incomingPreview != null ? incomingPreview.getOrCreateSurface() : null)
                    : OpenH264VideoPlayer.create(incomingPreview != null ? incomingPreview.getOrCreateSurface() : null, context.getCacheDir().toString());
            // If the surface is already ready, the player is attached now; otherwise
            // PlayerSurfaceListener attaches it when the texture becomes available.
            if (incomingPreview != null && incomingPreview.isReady()) {
                if (player != null) {
                    player.setSurface(incomingPreview != null ? incomingPreview.getOrCreateSurface() : null);
                }
            }

            // One listener ties the player's lifecycle to the texture, and the other applies the
            // rotation once the first frame is drawn.
            if (incomingPreview != null) {
                incomingPreview.addListener(new PlayerSurfaceListener(this));
            }

            if (incomingPreview != null) {
                incomingPreview.addListener(new PreviewSurfaceListener(this));
            }

            // The listener is created once and reused; destroy disables it.
            if (orientationListener == null) {
                orientationListener = new DeviceRotationListener(this, context);
            }
            orientationListener.enable();

            if (player != null) {
                // The decoder reports remote orientation and resolution changes through this
                // listener.
                player.setIncomingOrientationListener(new IncomingPropertiesListener(this));
            }
        }
    }

    /**
     * Switches the outgoing camera if encoding has started.
     */
    public void pausePreview() {
        // Switching is skipped until startEncoding has created an encoder.
        if (encoder == null) return;
        cameraManager.switchCamera();
    }

    /**
     * Releases all resources associated with current session.
     */
    public void destroy() {
        // destroy first stops encoding, then disables rotation events, then releases both previews
        // and sets them to null so that later callbacks skip them.
        stopEncoding();

        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (incomingPreview != null) {
            incomingPreview.release();
        }
        incomingPreview = null;
        if (outgoingPreview != null) {
            outgoingPreview.release();
        }
        outgoingPreview = null;
    }

    /**
     * Releases preview surfaces
     */
    public void releasePreviews(){
        // Unlike destroy, this keeps the references, so later null checks on the previews still
        // pass.
        if (incomingPreview != null){
            incomingPreview.release();
        }
        if (outgoingPreview != null){
            outgoingPreview.release();
        }
    }
}
