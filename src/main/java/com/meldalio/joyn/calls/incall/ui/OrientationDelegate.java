/*
 * Computes a portrait video rotation from which camera is in use and whether the image is
 * mirrored, and reports it to registered listeners. Each setter changes the shared
 * VideoOrientation, recomputes the rotation, then dispatches. Dispatch is held back while the
 * header id is not positive, and when nothing changed since the last send. Subclasses override
 * updateRotation and the listening hooks.
 */
package com.meldalio.joyn.calls.incall.ui;

import android.hardware.Camera;

import com.brasavik.rcs.core.ims.protocol.rtp.media.video.CameraOptions;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.Orientation;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.VideoOrientation;
import com.meldalio.joyn.camera.CameraProvider;
import com.meldalio.joyn.camera.DeviceQuirks;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the camera facing to calculate the rotation of the video and dispatches it to the
 * listeners.
 *
 */
public class OrientationDelegate {

    /**
     * Copy of the last orientation sent, compared against to suppress duplicate dispatches.
     */
    private VideoOrientation lastDispatched;
    protected VideoOrientation videoOrientation;
    protected boolean horizontalFlip;
    protected int cameraId;

    protected List<OrientationListener> listeners = new ArrayList<>();

    /**
     * Receives the {@link VideoOrientation} updates.
     *
     */
    public interface OrientationListener {
        void onOrientationUpdate(VideoOrientation update);
    }


    public OrientationDelegate() {
        super();
        cameraId = CameraProvider.CameraFacing.FRONT.getCameraId();
        int cameraCount = Camera.getNumberOfCameras();
        // Wraps the front camera id into the valid range, so on a one-camera device any id becomes
        // 0; a reported count of zero would make the modulo throw ArithmeticException.
        cameraId = cameraId % cameraCount;
        videoOrientation = new VideoOrientation(CameraOptions.FRONT, Orientation.NONE);
        // Runs while no listener is registered, so it only sets the camera and rotation; nothing
        // is dispatched yet.
        setCameraId(cameraId);

    }

    public void startListening() {

    }

    public final void setCameraId(int cameraId) {
        this.cameraId = cameraId;
        videoOrientation.setCamera(CameraOptions.convert(cameraId));

        updateRotation();
        dispatchOrientation();
    }

    public final void addListener(OrientationListener listener) {
        listeners.add(listener);
    }

    public final void setHorizontalFlip(boolean enabled) {
        horizontalFlip = enabled;
        updateRotation();
        dispatchOrientation();
    }

    public void stopListening() {
        listeners.clear();
    }

    public final void setHeaderId(int headerId) {
        videoOrientation.setHeaderId(headerId);
        dispatchOrientation();
    }

    protected void updateRotation() {
        // The front camera, or a device matching the DeviceQuirks check, gets 90 degrees
        // counter-clockwise; other cameras get 90 clockwise, with the mirror flag applied on top.
        Orientation rotation = cameraId == CameraProvider.CameraFacing.FRONT.getCameraId()
                || DeviceQuirks.isLgeBullhead()
                ? Orientation.ROTATE_90_CCW : Orientation.ROTATE_90_CW;
        Orientation newOrientation = horizontalFlip ? rotation.addHorizontalFlip() :
                rotation.removeHorizontalFlip();
        videoOrientation.setOrientation(newOrientation);
    }

    public final void disableSplitScreen() {
        videoOrientation.setSplitScreen(false);
        dispatchOrientation();
    }

    protected final void dispatchOrientation() {
        if (videoOrientation != null && listeners.size() > 0) {
            // A header id of zero or less means no target is set yet, so updates wait until
            // setHeaderId supplies one.
            if (videoOrientation.getHeaderId() <= 0) {
                return;
            }
            if (videoOrientation.equals(lastDispatched)) {
                return;
            }
            for (OrientationListener listener : listeners) {
                listener.onOrientationUpdate(videoOrientation);
            }
            lastDispatched = videoOrientation.clone();
        }
    }
}
