/*
 * Connects a camera screen to a CameraController2. UI actions are forwarded to the controller, and
 * the controller's CaptureListener callbacks come back here as small state objects posted on four
 * SingleEventLiveData sources, each exposed as a read-only LiveData. attach() must run first:
 * nearly every method reads cameraHelper and throws an uninitialized-property exception while it
 * is null. Recording spreads its state over several calls. configureTimer stores the mode and
 * limit, startRecording starts the controller and a 100 ms progress timer whose listener posts
 * Progress, a stop cancels that timer, and onVideoRecorded clears the recording flag and posts
 * Ended or Error.
 */
package com.meldalio.joyn.camera.ui.models;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import com.meldalio.joyn.camera.CameraController2;
import com.meldalio.joyn.camera.CameraProvider;
import com.meldalio.joyn.camera.FilterOption;
import com.meldalio.joyn.camera.ui.ProgressTimerTask;
import com.meldalio.joyn.camera.ui.widget.OutgoingVideoPreview;
import com.meldalio.rcslib.utils.livedata.SingleEventLiveData;

import timber.log.Timber;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public final class CameraViewModel extends AndroidViewModel implements CameraController2.CaptureListener {

    public CameraViewModel(Application application) {
        super(application);
    }

    /**
     * Static accessor that lets RecordingProgressForwarder and RecordingStopListener post Progress
     * states into the private video source, which the read-only getVideoState view does not allow.
     */
    public static final SingleEventLiveData getVideoStateSource(CameraViewModel vm) {
        return vm.videoStateSource;
    }
    /**
     * A fresh Timer is created on each successful startRecording. Both stopRecordingInternal and
     * onVideoRecorded cancel it, and cancelling a java.util.Timer a second time has no effect, so
     * the double cancel is harmless.
     */
    private Timer recordingTimer;
    /**
     * Set only after the progress timer is scheduled. Cleared only in onVideoRecorded, so it stays
     * true between a stop request and the controller's result.
     */
    private boolean recording;
    /**
     * Passed as the limit to whichever progress source startRecording builds, and in timed mode
     * also to the controller's setMaxFileSize. It stays 0 until configureTimer is called.
     */
    private long recordingLimit;
    /**
     * Defaults to true through the instance initializer. True selects a progress source built from
     * the recording file, with a listener that never stops recording. False selects a stopwatch
     * source whose listener calls stopRecording when the task completes.
     */
    private boolean timed;
    /**
     * Public, but normally set through attach; getPreview throws while it is still null.
     */
    public CameraPreviewListener previewListener;
    /**
     * Null until attach. Each use below rechecks it and throws Kotlin's uninitialized-property
     * exception instead of a plain NullPointerException.
     */
    private CameraController2 cameraHelper;
    /**
     * When true, startRecording only logs and returns. Picture methods ignore this flag.
     */
    private boolean photoOnly;

    /**
     * Throws if attach has not run, and also throws if the controller reports a null mode.
     */
    public final CameraController2.Mode getArMode() {
        CameraController2 cameraHelper = this.cameraHelper;
        if (cameraHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
        }
        CameraController2.Mode mode = cameraHelper.getMode();
        Intrinsics.checkExpressionValueIsNotNull((Object) mode, "cameraHelper.currentArMode");
        return mode;
    }

    /**
     * Each SingleEventLiveData source is private, and its getter returns the same object cast to
     * LiveData (see the instance initializer), so observers see every value posted here. This
     * video source can also be reached through the static getVideoStateSource.
     */
    private final SingleEventLiveData<RecordingState> videoStateSource = new SingleEventLiveData<>();
    private final LiveData<RecordingState> videoState;
    public final LiveData<RecordingState> getVideoState() {
        return videoState;
    }

    /**
     * Receives Requested when a capture is asked for, then Captured, EnhancementEnded or Failed
     * from the two save callbacks.
     */
    private final SingleEventLiveData<PictureState> pictureStateSource = new SingleEventLiveData<>();
    private final LiveData<PictureState> pictureState;
    public final LiveData<PictureState> getPictureState() {
        return pictureState;
    }

    /**
     * Carries both the current flash mode (On, Off, Auto) and flash availability (Available,
     * Unavailable) on one stream, so observers tell them apart by type.
     */
    private final SingleEventLiveData<FlashState> flashStateSource = new SingleEventLiveData<>();
    private final LiveData<FlashState> flashState;
    public final LiveData<FlashState> getFlashState() {
        return flashState;
    }

    /**
     * Carries one-off camera notices: errors, facing availability and focus results.
     */
    private final SingleEventLiveData<CameraEvent> eventSource = new SingleEventLiveData<>();
    private final LiveData<CameraEvent> events;
    public final LiveData<CameraEvent> getEvents() {
        return events;
    }

    /**
     * Guards are checked in order: photo-only, already recording, filter mode, then camera
     * support. Only the last one posts a state (NotSupported). The first three only log, so
     * observers see nothing when they refuse.
     */
    public final void startRecording() {
        if (this.photoOnly) {
            Timber.d("Can't start recording, photos only mode");
        } else if (this.recording) {
            Timber.d("Can't start recording, recording already ongoing");
        } else {
            CameraController2 cameraHelper = this.cameraHelper;
            if (cameraHelper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
            }

            if (cameraHelper.isFilterMode()) {
                Timber.d("Can't start recording, filters are enabled");
            } else {
                cameraHelper = this.cameraHelper;
                if (cameraHelper == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
                }

                if (!cameraHelper.hasCamera()) {
                    Timber.d("Can't record video, not supported");
                    this.videoStateSource.postValue(new RecordingState.NotSupported());
                } else {
                    Timber.d("Start recording");

                    // Any exception from starting the controller, building the progress source or
                    // scheduling the timer is caught and posted as Error. The recording flag is
                    // then left false.
                    try {
                        cameraHelper = this.cameraHelper;
                        if (cameraHelper == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
                        }

                        cameraHelper.startVideoRecording();
                        ProgressTimerTask timerTask;
                        // In timed mode progress is measured on the recording's file, whose path
                        // is read from the controller after startVideoRecording has been called,
                        // against recordingLimit. RecordingProgressForwarder posts Progress and
                        // ignores completion.
                        if (this.timed) {
                            cameraHelper = this.cameraHelper;
                            if (cameraHelper == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
                            }

                            File file = new File(cameraHelper.getVideoPath());
                            long limit = this.recordingLimit;
                            Intrinsics.checkParameterIsNotNull(file, "file");
                            ProgressTimerTask.ProgressSource source = new ProgressTimerTask.FileProgressSource(file, limit);
                            timerTask = new ProgressTimerTask(source);
                            timerTask.setListener(new RecordingProgressForwarder(this));
                        } else {
                            // In untimed mode a new Stopwatch measures elapsed time against the
                            // same limit. RecordingStopListener posts Progress and calls
                            // stopRecording once the task reports completion.
                            long limit = this.recordingLimit;
                            ProgressTimerTask.Stopwatch watch = new ProgressTimerTask.Stopwatch();
                            ProgressTimerTask.ProgressSource source = new ProgressTimerTask.TimerProgressSource(watch, limit);
                            timerTask = new ProgressTimerTask(source);
                            timerTask.setListener(new RecordingStopListener(this));
                        }

                        this.recordingTimer = new Timer();
                        Timer timer = this.recordingTimer;
                        if (timer == null) {
                            Intrinsics.throwNpe();
                        }

                        // Delay 0 and a 100 ms fixed-rate period: the first tick runs at once and
                        // then about ten per second, so a 3 s recording sees roughly 30 ticks.
                        timer.scheduleAtFixedRate((TimerTask) timerTask, 0L, 100L);
                        // Set last, so a throw anywhere above leaves recording false and a later
                        // startRecording can try again.
                        this.recording = true;
                    } catch (Exception e) {
                        Timber.d((Throwable) e, "Can't start recording video");
                        this.videoStateSource.postValue(new RecordingState.Error());
                    }
                }
            }
        }
    }

    /**
     * Cancels the progress timer but leaves recording true. onVideoRecorded clears it, so a repeated
     * stop before that callback passes the guard again.
     */
    private final void stopRecordingInternal(boolean cancelled) {
        if (!this.recording) {
            Timber.d("Not recording, can't stop recording");
        } else {
            CameraController2 cameraHelper = this.cameraHelper;
            if (cameraHelper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
            }

            // cancelled is false from stopRecording and true from pause. The controller is told
            // before the timer stops, and the final state comes later through onVideoRecorded.
            cameraHelper.stopVideoRecording(cancelled);
            if (this.recordingTimer != null) {
                Timer timer = this.recordingTimer;
                if (timer != null) {
                    timer.cancel();
                }
            }

        }
    }

    /**
     * Also reached from RecordingStopListener.onComplete when the progress task completes in
     * untimed mode.
     */
    public final void stopRecording() {
        Timber.d("Stop recording");
        this.stopRecordingInternal(false);
    }

    /**
     * Requested is posted before the capture is triggered, so observers see it ahead of any result
     * from the save callbacks.
     */
    public final void takePicture() {
        Timber.d("Take picture");
        this.pictureStateSource.postValue(new PictureState.Requested());
        CameraController2 cameraHelper = this.cameraHelper;
        if (cameraHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
        }

        cameraHelper.takeJpegPicture();
    }

    /**
     * Same Requested-then-capture order as takePicture, but triggers the controller's takePicture
     * rather than takeJpegPicture.
     */
    public final void takePreviewPicture() {
        Timber.d("Take preview picture");
        this.pictureStateSource.postValue(new PictureState.Requested());
        CameraController2 cameraHelper = this.cameraHelper;
        if (cameraHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
        }

        cameraHelper.takePicture();
    }

    public final void startPreview() {
        Timber.d("Start preview");
        CameraController2 cameraHelper = this.cameraHelper;
        if (cameraHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
        }

        cameraHelper.startPreview();
    }

    public final void stopPreview() {
        Timber.d("Stop preview");
        CameraController2 cameraHelper = this.cameraHelper;
        if (cameraHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
        }

        cameraHelper.stopPreview();
    }

    /**
     * Re-applies the controller's current configuration. It does not restart a recording that
     * pause cancelled.
     */
    public final void resume() {
        Timber.d("Resume");
        CameraController2 cameraHelper = this.cameraHelper;
        if (cameraHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
        }

        cameraHelper.applyCurrentConfig();
    }

    /**
     * A running recording is stopped with cancelled=true before closeCamera, so the stop request
     * reaches the controller while the camera is still open. The recording flag stays true until
     * onVideoRecorded arrives.
     */
    public final void pause() {
        Timber.d("Pause");
        if (this.recording) {
            Timber.d("Cancel recording");
            this.stopRecordingInternal(true);
        }

        CameraController2 cameraHelper = this.cameraHelper;
        if (cameraHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
        }

        cameraHelper.closeCamera();
    }

    /**
     * Nothing is posted here; flashState changes only from onFlashModeChanged and
     * onFlashAvailabilityChanged.
     */
    public final void nextFlashMode() {
        Timber.d("Next flash mode");
        CameraController2 cameraHelper = this.cameraHelper;
        if (cameraHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
        }

        cameraHelper.cycleFlashMode();
    }

    /**
     * Nothing is posted here; facing availability reaches observers only through
     * onFacingAvailabilityChanged.
     */
    public final void nextFacing() {
        Timber.d("Next facing");
        CameraController2 cameraHelper = this.cameraHelper;
        if (cameraHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
        }

        cameraHelper.switchCamera();
    }

    /**
     * Puts the controller back on CONTINUOUS_PICTURE focus, whereas applyFocus targets a single
     * point.
     */
    public final void setContinuousAutoFocus() {
        CameraController2 cameraHelper = this.cameraHelper;
        if (cameraHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
        }

        cameraHelper.setFocusMode(CameraProvider.FocusMode.CONTINUOUS_PICTURE);
    }

    /**
     * Only in filter mode is the controller reconfigured. Otherwise the call just logs.
     */
    public final void onLandscape() {
        Timber.d("onLandscape");
        CameraController2 cameraHelper = this.cameraHelper;
        if (cameraHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
        }

        boolean filterMode = cameraHelper.isFilterMode();
        if (filterMode) {
            cameraHelper = this.cameraHelper;
            if (cameraHelper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
            }

            cameraHelper.reconfigure();
        }

    }

    /**
     * Must come before every other call that touches the controller or the preview listener. A
     * second call replaces the controller, the photo-only flag and the listener. Null arguments
     * throw at once.
     */
    public final void attach(CameraController2 arCameraHelper, boolean photoOnlyMode, CameraPreviewListener cameraPreviewListener) {
        Intrinsics.checkParameterIsNotNull(arCameraHelper, "cameraHelper");
        Intrinsics.checkParameterIsNotNull(cameraPreviewListener, "cameraPreviewListener");
        this.cameraHelper = arCameraHelper;
        this.photoOnly = photoOnlyMode;
        this.previewListener = cameraPreviewListener;
    }

    /**
     * Coordinates go to focusOnPoint unchanged. Focus results are posted only from
     * onFocusStateChanged.
     */
    public final void applyFocus(int x, int y) {
        Timber.d("Apply focus (" + x + ", " + y + ')');
        CameraController2 cameraHelper = this.cameraHelper;
        if (cameraHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
        }

        cameraHelper.focusOnPoint(x, y);
    }

    /**
     * A null enhancement throws before the controller is reached.
     */
    public final void applyEnhancement(FilterOption enhancement) {
        Intrinsics.checkParameterIsNotNull(enhancement, "enhancement");
        Timber.d("Apply enhancement " + enhancement);
        CameraController2 cameraHelper = this.cameraHelper;
        if (cameraHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
        }

        cameraHelper.postFilter(enhancement);
    }

    /**
     * The stored values take effect at the next startRecording(), not on a recording already
     * running. In timed mode the limit is also cast to int for setMaxFileSize. Limits above
     * Integer.MAX_VALUE wrap.
     */
    public final void configureTimer(boolean timed, long recordingLimit) {
        this.timed = timed;
        this.recordingLimit = recordingLimit;
        // When timed is false, setMaxFileSize is not called. The limit then only feeds the
        // stopwatch source at the next start.
        if (timed) {
            CameraController2 cameraHelper = this.cameraHelper;
            if (cameraHelper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cameraHelper");
            }

            cameraHelper.setMaxFileSize((int) recordingLimit);
        }

    }

    /**
     * Only an event is posted here. The recording flag and timer are left as they are, so a
     * failure during recording leaves recording true until onVideoRecorded.
     */
    @Override
    public final void onCameraError() {
        Timber.d("onCameraError");
        this.eventSource.postValue(new CameraEvent.CameraError());
    }

    @Override
    public final void onVideoRecorded(Uri path) {
        String message = "onVideoTaken. VideoPath:" + path;
        Timber.d(message);
        // Clearing the flag and cancelling the timer here also covers recordings the controller
        // ends on its own, where no stop call ran first.
        this.recording = false;
        if (this.recordingTimer != null) {
            Timer timer = this.recordingTimer;
            if (timer != null) {
                timer.cancel();
            }
        }

        SingleEventLiveData<RecordingState> source;
        // A null path is posted as Error, since Ended rejects null.
        if (path == null) {
            source = this.videoStateSource;
            RecordingState error = new RecordingState.Error();
            source.postValue(error);
        } else {
            source = this.videoStateSource;
            RecordingState ended = new RecordingState.Ended(path);
            source.postValue(ended);
        }

    }

    @Override
    public final void onPictureSaved(Uri path, int exifOrientation) {
        String message = "onPictureTaken taken uri=" + path + ", exif=" + exifOrientation;
        Timber.d(message);
        // A null path becomes Failed. Otherwise the URI and EXIF orientation go out together as
        // Captured.
        if (path == null) {
            PictureState failed = new PictureState.Failed();
            this.pictureStateSource.postValue(failed);
        } else {
            PictureState captured = new PictureState.Captured(path, exifOrientation);
            this.pictureStateSource.postValue(captured);
        }

    }

    @Override
    public final void onSnapshotSaved(Uri path, Uri path2, FilterOption enhancementOp) {
        String message = "onPictureTaken taken uri= " + path + ", uriNoEnhancement:" + path2 + ", EnhancementOp:" + enhancementOp;
        Timber.d(message);
        // All three values must be non-null for EnhancementEnded. Any single null, for example
        // path2 alone, yields Failed.
        if (path != null && path2 != null && enhancementOp != null) {
            PictureState ended = new PictureState.EnhancementEnded(path, path2, enhancementOp);
            this.pictureStateSource.postValue(ended);
        } else {
            PictureState failed = new PictureState.Failed();
            this.pictureStateSource.postValue(failed);
        }

    }

    @Override
    public final void onFacingAvailabilityChanged(boolean available) {
        String message = "onFacingAvailableChange. Available:" + available;
        Timber.d(message);
        this.eventSource.postValue(new CameraEvent.FacingAvailable(available));
    }

    @Override
    public final void onRecordingStarted() {
        Timber.d("onStartedRecordingVideo");
        // Uses setValue where every other callback uses postValue. With LiveData's own setValue
        // this must run on the main thread, and observers get the value at once rather than on a
        // later main-thread pass.
        this.videoStateSource.setValue(new RecordingState.Started());
    }

    @Override
    public final void onFocusStateChanged(boolean result) {
        String message = "onManualFocusResult. Result:" + result;
        Timber.d(message);
        this.eventSource.postValue(new CameraEvent.FocusResult(result));
    }

    @Override
    public final void onFlashModeChanged(CameraProvider.FlashMode flashMode) {
        Intrinsics.checkParameterIsNotNull(flashMode, "flashMode");
        String message = "onFlashModeUpdated. flashMode:" + flashMode;
        Timber.d(message);
        // Only AUTO, OFF and ON are mapped. Any other mode hits default and posts nothing. A null
        // mode throws at the check above before the switch.
        switch (flashMode) {
            case AUTO:
                SingleEventLiveData<FlashState> autoSource = this.flashStateSource;
                FlashState auto = new FlashState.Auto();
                autoSource.postValue(auto);
                break;
            case OFF:
                SingleEventLiveData<FlashState> offSource = this.flashStateSource;
                FlashState off = new FlashState.Off();
                offSource.postValue(off);
                break;
            case ON:
                SingleEventLiveData<FlashState> onSource = this.flashStateSource;
                FlashState on = new FlashState.On();
                onSource.postValue(on);
                break;
            default:
                return;
        }

    }

    @Override
    public final void onFlashAvailabilityChanged(boolean available) {
        String message = "onFlashModeAvailableChange. Available:" + available;
        Timber.d(message);
        // true posts Available and false posts Unavailable, on the same stream as the mode states.
        if (available) {
            SingleEventLiveData<FlashState> source = this.flashStateSource;
            FlashState state = new FlashState.Available();
            source.postValue(state);
        } else if (!available) {
            SingleEventLiveData<FlashState> source = this.flashStateSource;
            FlashState state = new FlashState.Unavailable();
            source.postValue(state);
        }

    }

    @Override
    public final OutgoingVideoPreview getPreview() {
        // Delegates to the listener given to attach, and throws while it is unset.
        CameraPreviewListener listener = this.previewListener;
        if (listener == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraPreviewListener");
        }

        return listener.getPreview();
    }

    {
        // The public LiveData fields alias the private sources rather than wrapping them. This
        // block runs after the field initializers above it in textual order, so the sources
        // already exist when they are cast.
        this.videoState = (LiveData) this.videoStateSource;
        this.pictureState = (LiveData) this.pictureStateSource;
        this.flashState = (LiveData) this.flashStateSource;
        this.events = (LiveData) this.eventSource;
        // Timed mode is the default until configureTimer says otherwise.
        this.timed = true;
    }

    /**
     * Base for recording states. Each subclass chains through the byte overload, whose argument is
     * ignored, to the private no-arg constructor.
     */
    public abstract static class RecordingState {
        private RecordingState() {
        }

        public RecordingState(byte unused) {
            this();
        }

        public static final class Idle extends RecordingState {
            public Idle() {
                super((byte) 0);
            }
        }

        /**
         * One tick from the progress task: the value and elapsed time are copied unchanged from
         * ProgressTimerTask.Progress by the two listeners.
         */
        public static final class Progress extends RecordingState {
            private final float progress;
            private final long elapsedTime;

            public Progress(float progress, long elapsedTime) {
                super((byte) 0);
                this.progress = progress;
                this.elapsedTime = elapsedTime;
            }

            public final float getProgress() {
                return this.progress;
            }

            public final long getElapsedTime() {
                return this.elapsedTime;
            }

            @Override
            public final boolean equals(Object other) {
                if (this != other) {
                    if (other instanceof Progress) {
                        Progress that = (Progress) other;
                        // Float.compare treats NaN as equal to itself and 0.0f as different from
                        // -0.0f. This matches floatToIntBits in hashCode, so equal objects hash
                        // alike.
                        if (Float.compare(this.progress, that.progress) == 0 && this.elapsedTime == that.elapsedTime) {
                            return true;
                        }

                        return false;
                    }

                    return false;
                }

                return true;
            }

            @Override
            public final int hashCode() {
                int progressBits = Float.floatToIntBits(this.progress);
                // The long is folded as its high 32 bits XOR its low 32 bits, as Long.hashCode
                // does. For elapsedTime 1500 the high half is 0, so this term is 1500.
                return progressBits * 31 + (int) (this.elapsedTime ^ this.elapsedTime >>> 32);
            }

            @Override
            public final String toString() {
                float progress = this.progress;
                return "Progress(progress=" + progress + ", elapsedTime=" + this.elapsedTime + ")";
            }
        }

        /**
         * Success result of onVideoRecorded; the path is checked non-null at construction.
         */
        public static final class Ended extends RecordingState {
            private final Uri path;

            public Ended(Uri path) {
                super((byte) 0);
                Intrinsics.checkParameterIsNotNull(path, "path");
                this.path = path;
            }

            public final Uri getPath() {
                return this.path;
            }

            @Override
            public final boolean equals(Object other) {
                if (this != other) {
                    if (other instanceof Ended) {
                        Ended that = (Ended) other;
                        if (Intrinsics.areEqual(this.path, that.path)) {
                            return true;
                        }

                        return false;
                    }

                    return false;
                }

                return true;
            }

            @Override
            public final int hashCode() {
                Uri path = this.path;
                return path != null ? path.hashCode() : 0;
            }

            @Override
            public final String toString() {
                return "Ended(path=" + this.path + ")";
            }
        }

        /**
         * Posted by onRecordingStarted, separately from startRecording setting the recording flag.
         */
        public static final class Started extends RecordingState {
            public Started() {
                super((byte) 0);
            }
        }

        /**
         * Posted when startRecording throws or when onVideoRecorded gets a null path.
         */
        public static final class Error extends RecordingState {
            public Error() {
                super((byte) 0);
            }
        }

        /**
         * Posted when startRecording finds the controller reports no camera.
         */
        public static final class NotSupported extends RecordingState {
            public NotSupported() {
                super((byte) 0);
            }
        }
    }

    /**
     * Same construction pattern as RecordingState: subclasses pass an ignored byte.
     */
    public abstract static class PictureState {
        private PictureState() {
        }

        public PictureState(byte unused) {
            this();
        }

        public static final class Requested extends PictureState {
            public Requested() {
                super((byte) 0);
            }
        }

        /**
         * Carries the saved picture's URI and EXIF orientation exactly as onPictureSaved received
         * them.
         */
        public static final class Captured extends PictureState {
            private final Uri path;
            private final int exifOrientation;

            public Captured(Uri path, int exifOrientation) {
                super((byte) 0);
                Intrinsics.checkParameterIsNotNull(path, "path");
                this.path = path;
                this.exifOrientation = exifOrientation;
            }

            public final Uri getPath() {
                return this.path;
            }

            public final int getExifOrientation() {
                return this.exifOrientation;
            }

            @Override
            public final boolean equals(Object other) {
                if (this != other) {
                    if (other instanceof Captured) {
                        Captured that = (Captured) other;
                        if (Intrinsics.areEqual(this.path, that.path) && this.exifOrientation == that.exifOrientation) {
                            return true;
                        }

                        return false;
                    }

                    return false;
                }

                return true;
            }

            @Override
            public final int hashCode() {
                Uri path = this.path;
                // A path hash h with orientation 6 gives h*31+6.
                return (path != null ? path.hashCode() : 0) * 31 + this.exifOrientation;
            }

            @Override
            public final String toString() {
                return "Ended(path=" + this.path + ", exifOrientation=" + this.exifOrientation + ")";
            }
        }

        /**
         * Result of onSnapshotSaved when the path, the second path and the enhancement are all
         * present.
         */
        public static final class EnhancementEnded extends PictureState {
            private final Uri path;
            /**
             * Not null-checked by this constructor, unlike path and enhancement.
             * onSnapshotSaved only ever passes a non-null value.
             */
            private final Uri pathNoAr;
            private final FilterOption enhancement;

            public EnhancementEnded(Uri path, Uri pathNoAr, FilterOption enhancement) {
                super((byte) 0);
                Intrinsics.checkParameterIsNotNull(path, "path");
                Intrinsics.checkParameterIsNotNull(enhancement, "enhancement");
                this.path = path;
                this.pathNoAr = pathNoAr;
                this.enhancement = enhancement;
            }

            public final Uri getPath() {
                return this.path;
            }

            public final Uri getPathNoAr() {
                return this.pathNoAr;
            }

            public final FilterOption getEnhancement() {
                return this.enhancement;
            }

            @Override
            public final boolean equals(Object other) {
                if (this != other) {
                    if (other instanceof EnhancementEnded) {
                        EnhancementEnded that = (EnhancementEnded) other;
                        if (Intrinsics.areEqual(this.path, that.path) && Intrinsics.areEqual(this.pathNoAr, that.pathNoAr) && Intrinsics.areEqual(this.enhancement, that.enhancement)) {
                            return true;
                        }

                        return false;
                    }

                    return false;
                }

                return true;
            }

            @Override
            public final int hashCode() {
                Uri uri = this.path;
                // Combines the three hashes as ((h1*31)+h2)*31+h3, using 0 for a null field.
                int result = (uri != null ? uri.hashCode() : 0) * 31;
                uri = this.pathNoAr;
                result = (result + (uri != null ? uri.hashCode() : 0)) * 31;
                FilterOption enhancement = this.enhancement;
                return result + (enhancement != null ? enhancement.hashCode() : 0);
            }

            @Override
            public final String toString() {
                return "EnhancementEnded(path=" + this.path + ", pathNoAr=" + this.pathNoAr + ", enhancement=" + this.enhancement + ")";
            }
        }

        /**
         * Posted for any null input in either save callback.
         */
        public static final class Failed extends PictureState {
            public Failed() {
                super((byte) 0);
            }
        }
    }

    /**
     * Flash states have no fields and no equals override, so two posted instances of the same kind
     * compare unequal.
     */
    public abstract static class FlashState {
        private FlashState() {
        }

        public FlashState(byte unused) {
            this();
        }

        public static final class On extends FlashState {
            public On() {
                super((byte) 0);
            }
        }

        public static final class Off extends FlashState {
            public Off() {
                super((byte) 0);
            }
        }

        public static final class Auto extends FlashState {
            public Auto() {
                super((byte) 0);
            }
        }

        public static final class Unavailable extends FlashState {
            public Unavailable() {
                super((byte) 0);
            }
        }

        public static final class Available extends FlashState {
            public Available() {
                super((byte) 0);
            }
        }
    }

    /**
     * Only the two events carrying a boolean override equals; CameraError instances compare by
     * identity.
     */
    public abstract static class CameraEvent {
        private CameraEvent() {
        }

        public CameraEvent(byte unused) {
            this();
        }

        /**
         * Carries the availability flag passed to onFacingAvailabilityChanged.
         */
        public static final class FacingAvailable extends CameraEvent {
            private final boolean result;

            public FacingAvailable(boolean result) {
                super((byte) 0);
                this.result = result;
            }

            public final boolean getResult() {
                return this.result;
            }

            @Override
            public final boolean equals(Object other) {
                if (this != other) {
                    if (other instanceof FacingAvailable) {
                        FacingAvailable that = (FacingAvailable) other;
                        if (this.result == that.result) {
                            return true;
                        }

                        return false;
                    }

                    return false;
                }

                return true;
            }

            @Override
            public final int hashCode() {
                boolean result = this.result;
                // Maps true to 1 and false to 0.
                return result ? 1 : (result ? 1 : 0);
            }

            @Override
            public final String toString() {
                return "FacingAvailable(result=" + this.result + ")";
            }
        }

        /**
         * Carries the boolean passed to onFocusStateChanged.
         */
        public static final class FocusResult extends CameraEvent {
            private final boolean result;

            public FocusResult(boolean result) {
                super((byte) 0);
                this.result = result;
            }

            public final boolean getResult() {
                return this.result;
            }

            @Override
            public final boolean equals(Object other) {
                if (this != other) {
                    if (other instanceof FocusResult) {
                        FocusResult that = (FocusResult) other;
                        if (this.result == that.result) {
                            return true;
                        }

                        return false;
                    }

                    return false;
                }

                return true;
            }

            @Override
            public final int hashCode() {
                boolean result = this.result;
                return result ? 1 : (result ? 1 : 0);
            }

            @Override
            public final String toString() {
                return "FocusResult(result=" + this.result + ")";
            }
        }

        /**
         * Posted by onCameraError and carries no detail.
         */
        public static final class CameraError extends CameraEvent {
            public CameraError() {
                super((byte) 0);
            }
        }
    }

    /**
     * Supplies the OutgoingVideoPreview that this view model's getPreview returns.
     */
    public interface CameraPreviewListener {
        OutgoingVideoPreview getPreview();
    }
}
