/*
 * Opens the panorama capture activity for a result, reusing the fragment's gallery request code,
 * so the panorama screen's result arrives under that code.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.content.Intent;
import android.view.View;

import com.meldalio.joyn.panorama.ui.activities.PanoramaCaptureActivity;

final class PanoramaClickListener implements View.OnClickListener {
    final CameraFragment owner;

    PanoramaClickListener(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = PanoramaCaptureActivity.createIntent(this.owner.getContext());
        this.owner.startActivityForResult(intent, CameraFragment.getGalleryRequestCode());
    }
}
