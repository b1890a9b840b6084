/*
 * Maps each video recording state from CameraViewModel to a fragment reaction. Error and
 * unsupported states show messages, a start hides the controls, and Idle is handled as an abort.
 * Ended hands over the finished file path, and Progress updates progress and elapsed time.
 */
package com.meldalio.joyn.camera.ui.fragments;

import android.arch.lifecycle.Observer;

import com.meldalio.joyn.camera.ui.models.CameraViewModel;
import timber.log.Timber;

final class RecordingEventObserver implements Observer<CameraViewModel.RecordingState> {
    final CameraFragment owner;

    RecordingEventObserver(CameraFragment cameraFragment) {
        this.owner = cameraFragment;
    }

    @Override
    public final void onChanged(CameraViewModel.RecordingState recordingState) {
        // Every state is logged at debug level before dispatch, including those that match no
        // branch below.
        Timber.d("Recording event received! " + recordingState + " ");
        if (recordingState instanceof CameraViewModel.RecordingState.Error) {
            CameraFragment.showRecordingError(this.owner);
        } else if (recordingState instanceof CameraViewModel.RecordingState.Started) {
            CameraFragment.hideControlsForRecording(this.owner);
        } else if (recordingState instanceof CameraViewModel.RecordingState.NotSupported) {
            CameraFragment.showRecordingNotSupported(this.owner);
        } else if (recordingState instanceof CameraViewModel.RecordingState.Idle) {
            CameraFragment.handleRecordingAborted(this.owner);
        } else if (recordingState instanceof CameraViewModel.RecordingState.Ended) {
            this.owner.onVideoRecorded(((CameraViewModel.RecordingState.Ended) recordingState).getPath());
        } else if (recordingState instanceof CameraViewModel.RecordingState.Progress) {
            // Progress sends both its progress value and its elapsed time to the fragment in a
            // single call.
            CameraFragment.updateRecordingProgress(this.owner, ((CameraViewModel.RecordingState.Progress) recordingState).getProgress(), ((CameraViewModel.RecordingState.Progress) recordingState).getElapsedTime());
        }
    }
}
