/*
 * Records video from a legacy Camera through MediaRecorder. start may switch on torch and
 * continuous-video focus, then unlocks the camera. It configures the recorder from a camcorder
 * profile plus either a file size limit or the configured bit rate and frame rate, starts it and
 * tells the callback. stop and any failed start release the recorder and lock the camera again.
 * setCallback must come before start, because start reads maxFileSize and calls the callback.
 */
package com.meldalio.joyn.camera;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.meldalio.joyn.common.Resolution;

import java.util.List;
import timber.log.Timber;

/**
 * Simple implementation of video recorder, that uses standard media recorder to do most of the job.
 */
public final class MediaRecorderVideoRecorder extends VideoRecorder {

    // order from worst quality to best
    private static final int[] profileQualities = {
        CamcorderProfile.QUALITY_480P,
        CamcorderProfile.QUALITY_720P,
        CamcorderProfile.QUALITY_1080P
    };

    private Camera camera;
    RecorderCallback callback;
    /**
     * Set by configure from the superclass constructor; with no initializer, it keeps that value
     * after this constructor finishes.
     */
    private RecorderConfig config;
    private int videoWidth;
    private int videoHeight;
    /**
     * Limit in kilobytes, with -1 meaning none; it stays 0 until setCallback runs.
     */
    private int maxFileSize;
    MediaRecorder mediaRecorder;

    protected MediaRecorderVideoRecorder(RecorderConfig config) {
        super(config);
    }

    /**
     * Checks 480P, then 720P, then 1080P and returns the first one the device has, so the lowest
     * listed quality wins; returns -1 if none exists.
     */
    public static int findSupportedProfile() {
        for (int profile : profileQualities) {
            if (CamcorderProfile.hasProfile(profile)) {
                return profile;
            }
        }
        return -1;
    }

    /**
     * Does nothing when no recorder exists; otherwise it frees the recorder and relocks the camera
     * that start unlocked.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }
    }

    @Override
    public Resolution getVideoSize() {
        // A zero width means start has not yet read a profile, so there is no size to report.
        if (videoWidth != 0) {
            return new Resolution(videoWidth, videoHeight);
        }
        return null;
    }

    @Override
    public void setCallback(RecorderCallback callback, int maxSize) {
        this.callback = callback;
        this.maxFileSize = maxSize;
    }

    @Override
    public void start(Camera camera, String path, int rotation) {
        outputPath = path;
        this.camera = camera;
        if (config.torchEnabled) {
            // force camera in TORCH mode but only if it's supported
            Camera.Parameters cameraParameters = this.camera.getParameters();
            List<String> supportedFlashModes = cameraParameters.getSupportedFlashModes();
            if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                this.camera.setParameters(cameraParameters);
            } else {
                Timber.d("flash is on, but TORCH is not supported.");
            }

            final List<String> modes = cameraParameters.getSupportedFocusModes();
            if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                this.camera.setParameters(cameraParameters);
            }
        }
        // The camera is unlocked so that MediaRecorder.setCamera can use it; releaseRecorder locks
        // it again.
        this.camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setOrientationHint(rotation);
        mediaRecorder.setCamera(this.camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        final CamcorderProfile profile;
        // With a size limit, profile 0 is used and the configured rates are not applied; without
        // one, the supported profile's rates are overridden below.
        if (-1 != maxFileSize) {
            profile = CamcorderProfile.get(0);
        } else {
            profile = CamcorderProfile.get(findSupportedProfile());
            // Only the width is replaced: a 480P profile with a 640 target width records at 640
            // wide with the profile's own height.
            if (profile.quality == CamcorderProfile.QUALITY_480P && config.width == 640) {
                profile.videoFrameWidth = config.width;
            }
        }
        videoWidth = profile.videoFrameWidth;
        videoHeight = profile.videoFrameHeight;
        mediaRecorder.setProfile(profile);
        // Example: a limit of 500 kilobytes becomes 500000 bytes.
        if (-1 != maxFileSize) {
            // max file size value should be specified in bytes
            mediaRecorder.setMaxFileSize(maxFileSize * 1000);
            mediaRecorder.setOnInfoListener(new RecorderInfoListener(this));
        } else {
            mediaRecorder.setVideoEncodingBitRate(config.bitRate);
            mediaRecorder.setVideoFrameRate(config.frameRate);
        }
        mediaRecorder.setOutputFile(outputPath);
        // If prepare or start fails, the recorder is released and the camera relocked before the
        // exception is rethrown.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Throwable e) {
            releaseRecorder();
            throw new RuntimeException("Fail to initialize MediaRecorder", e);
        }
        callback.onRecordingStarted();
    }

    @Override
    public void stop() {
        try {
            mediaRecorder.stop();
        } finally {
            releaseRecorder();
        }
    }

    @Override
    protected void configure(RecorderConfig config) {
        this.config = config;
    }
}
