package com.meldalio.joyn.camera.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.meldalio.joyn.camera.ui.fragments.PreviewFragment;
import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.files.MimeType;

import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * Shows a photo, GIF or video in PreviewFragment before it is sent. Sending returns RESULT_OK with
 * the file as data and the action "action_camera_picture" or "action_camera_video"; cancelling
 * returns RESULT_CANCELED.
 */
public class CameraPreviewActivity extends CustomABActivity implements PreviewFragment.Listener {

    static final String EXTRA_IS_VIDEO = "extra_is_video";
    static final String EXTRA_ALLOW_EDIT = "extra_allow_edit";
    static final String EXTRA_EXIF_ORIENTATION = "extra_exif_orientation";
    private static final String FRAGMENT_TAG = "PreviewFragment";
    /**
     * The size a reduced picture is compressed to, in bytes.
     */
    private static final long REDUCED_PICTURE_SIZE = 307200L;

    private Uri uri;
    private boolean isVideo;

    /**
     * Preview of a file as it is, without editing.
     */
    public static Intent newIntent(Context context, Uri uri) {
        return new Intent(context, CameraPreviewActivity.class).setData(uri);
    }

    /**
     * Preview of a still picture that may be cropped and rotated before it is sent.
     */
    public static Intent newImageIntent(Context context, Uri uri) {
        return newIntent(context, uri).putExtra(EXTRA_ALLOW_EDIT, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        // A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            loadIntentValues(getIntent());
        } else {
            readIntentValues(getIntent());
        }
    }

    /**
     * Takes the file and its options from the intent and shows it, replacing any file shown
     * before.
     */
    protected void loadIntentValues(Intent intent) {
        readIntentValues(intent);
        boolean isGif = MimeType.fromUrl(uri.getPath()).isGif();
        PreviewFragment fragment = PreviewFragment.Companion.newInstance(uri, null, null, null, isVideo, isGif,
                intent.getBooleanExtra(EXTRA_ALLOW_EDIT, false), intent.getIntExtra(EXTRA_EXIF_ORIENTATION, -1));
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerViewId(), fragment, FRAGMENT_TAG)
                .commit();
    }

    private void readIntentValues(Intent intent) {
        uri = intent.getData();
        isVideo = intent.getBooleanExtra(EXTRA_IS_VIDEO, false);
    }

    /**
     * A picture is reduced when the preference says so, or when it says to ask and the user chose
     * the small size; videos go as they are.
     */
    @Override
    public void onSend(Uri uri, boolean smallSize) {
        if (!isVideo && (JoynPreferences.isResizeReduce(this) || JoynPreferences.isResizeAsk(this) && smallSize)) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new ReducePictureTask(this, uri));
        } else {
            returnFile(uri);
        }
    }

    final void returnFile(Uri uri) {
        Intent result = new Intent(isVideo ? "action_camera_video" : "action_camera_picture");
        result.setData(uri);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The fragment switches to its crop and rotate controls by itself.
     */
    @Override
    public void onEdit() {
        Timber.d("Editing %s", uri);
    }

    /**
     * Zero: the screen leaves no room below the preview's controls, so they keep their own margin.
     */
    @Override
    public int getResizeMode() {
        return 0;
    }

    /**
     * Compresses the picture off the main thread and returns the smaller file; where compressing
     * fails the original is returned.
     */
    private static final class ReducePictureTask implements Runnable {
        private final WeakReference<CameraPreviewActivity> activityRef;
        private final Uri uri;

        ReducePictureTask(CameraPreviewActivity activity, Uri uri) {
            this.activityRef = new WeakReference<>(activity);
            this.uri = uri;
        }

        @Override
        public void run() {
            String reducedPath = ImageUtils.compressImageWithDefaultQuality(uri.getPath(), REDUCED_PICTURE_SIZE);
            final Uri result = reducedPath != null ? Uri.parse(reducedPath) : uri;
            final CameraPreviewActivity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new ReturnFileRunnable(activity, result));
            }
        }
    }

    private static final class ReturnFileRunnable implements Runnable {
        private final CameraPreviewActivity activity;
        private final Uri uri;

        ReturnFileRunnable(CameraPreviewActivity activity, Uri uri) {
            this.activity = activity;
            this.uri = uri;
        }

        @Override
        public void run() {
            activity.returnFile(uri);
        }
    }
}
