/*
 * ProgressTimerTask listener that CameraViewModel.startRecording uses in timed mode. Each tick is
 * posted to the view model's video source as a RecordingState.Progress with the same value and
 * elapsed time, and completion is ignored.
 */
package com.meldalio.joyn.camera.ui.models;

import kotlin.jvm.internal.Intrinsics;

import com.meldalio.joyn.camera.ui.ProgressTimerTask;

public final class RecordingProgressForwarder implements ProgressTimerTask.ProgressListener {

    @Override
    public final void onProgress(ProgressTimerTask.Progress progress) {
        Intrinsics.checkParameterIsNotNull(progress, "progress");
        CameraViewModel.getVideoStateSource(model).postValue(new CameraViewModel.RecordingState.Progress(progress.getValue(), progress.getElapsedTime()));
    }

    @Override
    public final void onComplete() {
    }

    final CameraViewModel model;

    public RecordingProgressForwarder(CameraViewModel model) {
        this.model = model;
    }
}
