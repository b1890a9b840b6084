package com.meldalio.joyn.panorama.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meldalio.joyn.R;
import com.meldalio.joyn.camera.OutgoingVideoRecorder;
import com.meldalio.joyn.camera.ui.widget.CaptureImageView;
import com.meldalio.joyn.camera.ui.widget.OutgoingVideoPreview;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.common.ui.dialogs.ConfirmDialog;
import com.meldalio.joyn.panorama.GyroscopeListener;
import com.meldalio.joyn.panorama.OrientationListener;
import com.meldalio.joyn.panorama.PanoramaSensors;
import com.meldalio.joyn.panorama.ui.fragments.PanoramaProcessingFragment;
import com.meldalio.joyn.panorama.ui.widget.PanoramaCaptureHelperView;
import com.meldalio.joyn.ui.widget.chat.panorama.PanoramaCreator;

import timber.log.Timber;

/**
 * Takes a 360 degree panorama. After the capture button is pressed the user turns round with the
 * phone upright; the gyroscope follows the turn and a picture is taken every CAPTURE_STEP
 * degrees. Once round, the pictures are stitched while PanoramaProcessingFragment shows the
 * progress, and the panorama is shown in PanoramaViewerActivity: what is sent there is this
 * screen's result.
 */
public class PanoramaCaptureActivity extends CustomABActivity implements GyroscopeListener.GyroscopeCallback,
        OrientationListener.OrientationCallback, PanoramaProcessingFragment.ProcessingListener,
        PanoramaCreator.PanoramaCallback {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int PERMISSIONS_REQUEST_CODE = 1;
    private static final int VIEWER_REQUEST_CODE = 2;
    private static final String PROCESSING_TAG = "PanoramaProcessingFragment";
    /**
     * Degrees turned between two pictures; twelve pictures go round.
     */
    private static final float CAPTURE_STEP = 30f;
    /**
     * Degrees the camera may point up or down, or lean sideways, before the user is told to
     * correct it. No picture is taken meanwhile.
     */
    private static final float MAX_DEVIATION = 10f;
    /**
     * Turning faster than this, in degrees a second, blurs the pictures.
     */
    private static final float MAX_TURN_SPEED = 60f;

    @BindView(R.id.pano_camera_preview)
    OutgoingVideoPreview cameraPreview;

    @BindView(R.id.pano_capture_helper)
    PanoramaCaptureHelperView panoCaptureHelper;

    @BindView(R.id.pano_camera_capture)
    CaptureImageView cameraButton;

    OutgoingVideoRecorder cameraManager;
    /**
     * Made at the first picture of a panorama: it loads the stitching libraries.
     */
    PanoramaCreator panoramaBuilder;
    private PanoramaSensors panoramaSensors;
    /**
     * Degrees turned since the sensors started: up and down, round, and sideways, as the
     * gyroscope reports them.
     */
    float currentYaw;
    float currentPitch;
    float currentRoll;
    /**
     * The camera's focal length, stored with each picture for the stitching.
     */
    float focalLength;
    int capturedPictureCount;
    private boolean capturing;
    private boolean pictureRequested;
    private float startYaw;
    private float startPitch;
    private float startRoll;
    private float lastPicturePitch;
    private long lastRotationTime;

    public static Intent createIntent(Context context) {
        return new Intent(context, PanoramaCaptureActivity.class);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_panorama_capture;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        ButterKnife.bind(this);
        cameraManager = new OutgoingVideoRecorder(this, new PanoramaCaptureCallback(this), cameraPreview);
        panoramaSensors = new PanoramaSensors.PanoramaSensorsBuilder()
                .withGyroscope(this, true)
                .withOrientation(this)
                .build();
        if (!isPermissionsGranted(PERMISSIONS)) {
            requestUserPermissions(PERMISSIONS_REQUEST_CODE, PERMISSIONS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the panorama is processed neither camera nor sensors are needed.
        if (isPermissionsGranted(PERMISSIONS) && !isProcessing()) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCamera();
        // A panorama whose capture was interrupted starts over.
        if (capturing) {
            resetCapture();
        }
    }

    @Override
    protected void onDestroy() {
        if (panoramaBuilder != null) {
            panoramaBuilder.cancel();
            panoramaBuilder.shutdown();
        }
        cameraPreview.release();
        super.onDestroy();
    }

    private void startCamera() {
        panoramaSensors.start();
        cameraManager.applyCurrentConfig();
        cameraManager.startPreview();
    }

    private void stopCamera() {
        panoramaSensors.stop();
        cameraManager.closeCamera();
    }

    @Override
    protected void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        if (isPermissionsGranted(PERMISSIONS)) {
            startCamera();
        } else {
            // The user may allow them again from the dialog.
            new ConfirmDialog.Builder(this)
                    .setTitle(R.string.permissions_videoshare_title)
                    .setSubtitle(R.string.pano_permissions_text)
                    .setButtonOneText(R.string.permissions_mandatory_btn_positive)
                    .setButtonTwoText(R.string.permissions_mandatory_btn_negative)
                    .setListener(new PermissionDialogListener(this, PERMISSIONS)).create().show();
        }
    }

    /**
     * The first press starts the panorama with a picture straight away. A press while capturing
     * ends it early: with two pictures or more what was turned is stitched, with fewer it starts
     * over.
     */
    @OnClick(R.id.pano_camera_capture)
    void onCameraCaptureClick() {
        if (!capturing) {
            startCapture();
        } else if (capturedPictureCount >= 2) {
            onPanoramaComplete();
        } else {
            resetCapture();
        }
    }

    @OnClick(R.id.pano_mode_back)
    void onPanoramaModeBackClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void startCapture() {
        try {
            focalLength = cameraManager.getFocalLength();
        } catch (IllegalStateException e) {
            Timber.d(e, "Panorama not started, the camera is not open");
            return;
        }
        if (panoramaBuilder == null) {
            panoramaBuilder = new PanoramaCreator(this);
        }
        capturing = true;
        startYaw = currentYaw;
        startPitch = currentPitch;
        startRoll = currentRoll;
        panoCaptureHelper.reset();
        panoCaptureHelper.show();
        takePicture();
    }

    private void takePicture() {
        pictureRequested = true;
        lastPicturePitch = currentPitch;
        cameraManager.takeJpegPicture();
    }

    /**
     * A stored picture lets the next one be taken and moves the progress on.
     */
    final void onPictureStored() {
        pictureRequested = false;
        panoCaptureHelper.setProgress(getTurnedDegrees());
    }

    /**
     * Round once the pictures cover the whole turn.
     */
    final boolean isPanoramaComplete() {
        return capturedPictureCount * CAPTURE_STEP >= 360f;
    }

    private int getTurnedDegrees() {
        return (int) Math.min(360f, Math.abs(currentPitch - startPitch));
    }

    /**
     * Stops capturing and stitches the pictures taken, showing the progress over the camera.
     */
    void onPanoramaComplete() {
        capturing = false;
        panoCaptureHelper.markComplete();
        stopCamera();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pano_processing_container, PanoramaProcessingFragment.newInstance(), PROCESSING_TAG)
                .commit();
    }

    private void resetCapture() {
        capturing = false;
        pictureRequested = false;
        capturedPictureCount = 0;
        panoCaptureHelper.reset();
        if (panoramaBuilder != null) {
            panoramaBuilder.reset();
        }
    }

    private boolean isProcessing() {
        return getSupportFragmentManager().findFragmentByTag(PROCESSING_TAG) != null;
    }

    /**
     * Pictures are taken only while the camera points straight ahead and upright, and the hints
     * say what to correct.
     */
    @Override
    public final void onRotationChanged(float yaw, float pitch, float roll) {
        long now = SystemClock.elapsedRealtime();
        float turnSpeed = lastRotationTime == 0 ? 0f : Math.abs(pitch) * 1000f / Math.max(1L, now - lastRotationTime);
        lastRotationTime = now;
        currentYaw += yaw;
        currentPitch += pitch;
        currentRoll += roll;
        if (!capturing) {
            return;
        }
        float upDown = currentYaw - startYaw;
        boolean levelled = Math.abs(upDown) <= MAX_DEVIATION;
        if (upDown > MAX_DEVIATION) {
            panoCaptureHelper.showLower();
        } else if (upDown < -MAX_DEVIATION) {
            panoCaptureHelper.showHigher();
        } else {
            panoCaptureHelper.hideAboveTip();
        }
        boolean upright = Math.abs(currentRoll - startRoll) <= MAX_DEVIATION;
        if (upright) {
            panoCaptureHelper.hideUprightTip();
        } else {
            panoCaptureHelper.showUpright();
        }
        if (turnSpeed > MAX_TURN_SPEED) {
            panoCaptureHelper.showSlowDown();
        }
        panoCaptureHelper.setProgress(getTurnedDegrees());
        if (!pictureRequested && levelled && upright && turnSpeed <= MAX_TURN_SPEED
                && Math.abs(currentPitch - lastPicturePitch) >= CAPTURE_STEP) {
            takePicture();
        }
    }

    /**
     * The orientation sensor gives the camera's tilt, which the progress bar shows.
     */
    @Override
    public final void onOrientationChanged(float orientationPitch) {
        // Upright the pitch is -90 degrees, which shows as no tilt.
        panoCaptureHelper.setTilt(Math.round(orientationPitch + 90f));
    }

    /**
     * Without a gyroscope the turn cannot be followed, so the screen closes; without the
     * orientation sensor only the tilt is not shown.
     */
    @Override
    public final void onSensorUnavailable(PanoramaSensors.SensorType type) {
        if (type == null) {
            return;
        }
        switch (type) {
            case GYROSCOPE_SENSOR:
                runOnUiThread(new ShowToastRunnable(this, R.string.pano_sensor_unavailable, new String[]{type.getDisplayName()}));
                finish();
                break;
            case ORIENTATION_SENSOR:
                Timber.w("%s sensor unavailable, tilt is not shown", type.getDisplayName());
                break;
            default:
                Timber.w("%s sensor unavailable", type.getDisplayName());
                break;
        }
    }

    @Override
    public final void startProcessing() {
        panoramaBuilder.stitch(this);
    }

    @Override
    public final void cancelProcessing() {
        panoramaBuilder.cancel();
        goBack();
    }

    /**
     * Back from processing to the camera, for a new panorama.
     */
    @Override
    public final void goBack() {
        Fragment processing = getSupportFragmentManager().findFragmentByTag(PROCESSING_TAG);
        if (processing != null) {
            getSupportFragmentManager().beginTransaction().remove(processing).commit();
        }
        resetCapture();
        startCamera();
    }

    private PanoramaProcessingFragment getProcessingFragment() {
        return (PanoramaProcessingFragment) getSupportFragmentManager().findFragmentByTag(PROCESSING_TAG);
    }

    @Override
    public final void onPreview(Bitmap blurredPreview) {
        PanoramaProcessingFragment fragment = getProcessingFragment();
        if (fragment != null && fragment.getView() != null) {
            fragment.showPreview(blurredPreview);
        }
    }

    @Override
    public final void onProgress(int progress) {
        PanoramaProcessingFragment fragment = getProcessingFragment();
        if (fragment != null && fragment.getView() != null) {
            fragment.updateProgress(progress);
        }
    }

    @Override
    public final void onResult(Uri contentUri) {
        startActivityForResult(PanoramaViewerActivity.createPreviewIntent(this, contentUri.getPath()), VIEWER_REQUEST_CODE);
    }

    @Override
    public final void onFailure() {
        Toast.makeText(this, R.string.pano_processing_failed, Toast.LENGTH_SHORT).show();
        goBack();
    }

    /**
     * A panorama sent from the viewer ends this screen with it; a cancelled one goes back to the
     * camera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != VIEWER_REQUEST_CODE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            goBack();
        }
    }
}
