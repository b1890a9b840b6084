/*
 * ProgressTimerTask listener that CameraViewModel.startRecording uses in untimed mode. Each tick
 * is posted as a RecordingState.Progress on the view model's video source, and completion calls
 * stopRecording, so the recording ends through the normal stop path.
 */
package com.meldalio.joyn.camera.ui.models;

import kotlin.jvm.internal.Intrinsics;

import com.meldalio.joyn.camera.ui.ProgressTimerTask;

public final class RecordingStopListener implements ProgressTimerTask.ProgressListener {

    @Override
    public final void onProgress(ProgressTimerTask.Progress progress) {
        Intrinsics.checkParameterIsNotNull(progress, "progress");
        CameraViewModel.getVideoStateSource(model).postValue(new CameraViewModel.RecordingState.Progress(progress.getValue(), progress.getElapsedTime()));
    }

    @Override
    public final void onComplete() {
        this.model.stopRecording();
    }

    final CameraViewModel model;

    public RecordingStopListener(CameraViewModel model) {
        this.model = model;
    }
}
