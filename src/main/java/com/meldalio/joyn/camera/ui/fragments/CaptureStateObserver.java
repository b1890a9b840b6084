/*
 * Maps each picture-taking state emitted by CameraViewModel to a CameraFragment reaction. A
 * failure shows an error, a request shows a loading indicator, and a captured or enhanced photo
 * hands its file paths and details to the fragment.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.arch.lifecycle.Observer;

import com.meldalio.joyn.camera.ui.models.CameraViewModel;

final class CaptureStateObserver implements Observer<CameraViewModel.PictureState> {
    final CameraFragment owner;

    CaptureStateObserver(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void onChanged(CameraViewModel.PictureState pictureState) {
        // Failed is tested first, then the other states in turn. A state of any other type, or
        // null, matches no branch and changes nothing.
        boolean failed = pictureState instanceof CameraViewModel.PictureState.Failed;
        if (failed) {
            CameraFragment.showTakePictureError(this.owner);
        } else if (pictureState instanceof CameraViewModel.PictureState.Requested) {
            CameraFragment.showLoading(this.owner);
        } else if (pictureState instanceof CameraViewModel.PictureState.Captured) {
            // Captured passes the file path along with its EXIF orientation, so the fragment gets
            // both values from this one event.
            this.owner.onPhotoCaptured(((CameraViewModel.PictureState.Captured) pictureState).getPath(), ((CameraViewModel.PictureState.Captured) pictureState).getExifOrientation());
        } else if (pictureState instanceof CameraViewModel.PictureState.EnhancementEnded) {
            // EnhancementEnded passes two paths, getPath and getPathNoAr, together with the
            // enhancement that was applied.
            this.owner.onPhotoEnhanced(((CameraViewModel.PictureState.EnhancementEnded) pictureState).getPath(), ((CameraViewModel.PictureState.EnhancementEnded) pictureState).getPathNoAr(), ((CameraViewModel.PictureState.EnhancementEnded) pictureState).getEnhancement());
        }
    }
}
