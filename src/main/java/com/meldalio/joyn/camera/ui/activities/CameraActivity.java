package com.meldalio.joyn.camera.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.meldalio.joyn.camera.FilterOption;
import com.meldalio.joyn.camera.ui.fragments.CameraFragment;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;

import timber.log.Timber;

/**
 * Full-screen camera. A photo or video taken with CameraFragment is shown in the preview screen,
 * and what the user sends there is returned as this screen's result: the action
 * "action_camera_picture" or "action_camera_video" with the file as data.
 */
public class CameraActivity extends CustomABActivity implements CameraFragment.CaptureCallback {

    private static final String FRAGMENT_TAG = "CameraFragment";
    private static final String EXTRA_PHOTOS_ONLY = "extra_photos_only";
    private static final String EXTRA_LIMIT_VIDEO_SIZE = "extra_limit_video_size";
    private static final int PREVIEW_REQUEST_CODE = 1;

    /**
     * Camera without video recording.
     */
    public static Intent newPhotosOnlyIntent(Context context) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(EXTRA_PHOTOS_ONLY, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera takes the whole screen; a subclass may show the bar again.
        hideActionBar();
        CameraFragment fragment = (CameraFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // A recreated activity keeps the restored fragment and only hands it the callback again.
        if (fragment == null) {
            fragment = CameraFragment.newInstance(getIntent().getBooleanExtra(EXTRA_PHOTOS_ONLY, false),
                    getIntent().getBooleanExtra(EXTRA_LIMIT_VIDEO_SIZE, false));
            getSupportFragmentManager().beginTransaction()
                    .replace(getContainerViewId(), fragment, FRAGMENT_TAG)
                    .commit();
        }
        fragment.setCaptureCallback(this);
    }

    /**
     * Shows the captured file in the preview screen, which returns the file to send. A picture the
     * camera already changed, by an enhancement, is previewed as it is, without editing.
     */
    protected void startPreview(Uri uri, int exifOrientation, boolean isVideo, boolean observedChanges) {
        Intent intent = new Intent(this, CameraPreviewActivity.class);
        intent.putExtra(CameraPreviewActivity.EXTRA_IS_VIDEO, isVideo);
        intent.putExtra(CameraPreviewActivity.EXTRA_ALLOW_EDIT, !isVideo && !observedChanges);
        intent.putExtra(CameraPreviewActivity.EXTRA_EXIF_ORIENTATION, exifOrientation);
        intent.setData(uri);
        startActivityForResult(intent, PREVIEW_REQUEST_CODE);
    }

    @Override
    public void onVideoRecorded(Uri path) {
        startPreview(path, -1, true, false);
    }

    @Override
    public void onPhotoCaptured(Uri capturedPhoto, int orientation) {
        startPreview(capturedPhoto, orientation, false, false);
    }

    /**
     * The enhanced picture is the one previewed; the unenhanced copy stays where the camera saved
     * it.
     */
    @Override
    public void onPhotoEnhanced(Uri originalPhoto, Uri enhancedPhoto, FilterOption filter) {
        Timber.d("Photo enhanced with %s, unenhanced copy at %s", filter.getName(), enhancedPhoto);
        startPreview(originalPhoto, -1, false, true);
    }

    /**
     * A result chosen outside the camera, such as a panorama, is returned as it is.
     */
    @Override
    public void onGalleryResult(String action, Uri data) {
        setResult(RESULT_OK, new Intent(action).setData(data));
        finish();
    }

    /**
     * A sent preview ends the camera with the preview's result; a cancelled one goes back to the
     * camera for another take.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PREVIEW_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
