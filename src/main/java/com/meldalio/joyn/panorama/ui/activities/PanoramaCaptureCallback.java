/*
 * Receives recorder events for panorama capture and writes the results into the owning activity's
 * shared fields. Each JPEG frame becomes one panorama part, tagged with the orientation and focal
 * length the activity holds when the frame arrives. After each frame the activity checks whether
 * the panorama is complete. A camera failure ends the activity through a dialog that cannot be
 * cancelled.
 */
package com.meldalio.joyn.panorama.ui.activities;

import android.app.Dialog;

import com.meldalio.joyn.R;
import com.meldalio.joyn.camera.OutgoingVideoRecorder;
import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.common.ui.dialogs.InfoDialog;
import com.meldalio.joyn.panorama.PanoramaPartData;

import timber.log.Timber;

final class PanoramaCaptureCallback extends OutgoingVideoRecorder.OutgoingVideoRecorderBase {

    final PanoramaCaptureActivity activity;

    PanoramaCaptureCallback(final PanoramaCaptureActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void onFrameData(final byte[] jpegBinary) {

        // The part is built before any other step, so it carries the orientation values held at
        // the moment this frame arrived.
        final PanoramaPartData partData = new PanoramaPartData(this.activity.currentYaw,
                this.activity.currentPitch, this.activity.currentRoll, this.activity.focalLength);
        Timber.d("picture was just taken!");
        // The count is raised before onPictureStored and the completion check, so anything those
        // calls read from it already includes this frame.
        this.activity.capturedPictureCount++;
        this.activity.cameraManager.startPreview();
        // The orientation is read from the JPEG once and handed to both the preview and the
        // builder, so they rotate the frame alike.
        final int rotation = ImageUtils.getJpegOrientation(jpegBinary);
        this.activity.panoCaptureHelper.addPreview(jpegBinary, rotation);
        this.activity.onPictureStored();
        this.activity.panoramaBuilder.addImage(partData, jpegBinary, rotation);

        if (this.activity.isPanoramaComplete()) {
            Timber.d("360 complete!");
            this.activity.onPanoramaComplete();
        }
    }

    @Override
    public final void onCameraError() {

        Timber.d("camera is not available");
        final Dialog dialog = new InfoDialog.Builder(this.activity)
                .setTitleResId(R.string.camera_not_available_title)
                .setMessageResId(R.string.camera_not_available_message)
                .setButtonLabelRes(R.string.camera_not_available_button).create();

        // Back presses and outside taps are disabled below, so the dialog must be dismissed some
        // other way, and any dismissal finishes the activity.
        dialog.setOnDismissListener(new DialogDismissListener(this));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
}
