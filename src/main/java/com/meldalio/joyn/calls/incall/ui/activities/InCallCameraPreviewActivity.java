/*
 * Preview screen for a photo or video captured from the in-call camera, built on
 * CameraPreviewActivity. Its launch intent carries the media Uri as intent data, plus the video,
 * edit and EXIF orientation extras. Like the other in-call screens, it posts ActivityLaunchParams
 * events to the default EventBus on resume and on destroy.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.calls.incall.ActivityLaunchParams;
import com.meldalio.joyn.camera.ui.activities.CameraPreviewActivity;

import org.greenrobot.eventbus.EventBus;

public class InCallCameraPreviewActivity extends CameraPreviewActivity {
    public static Intent createIntent(final Context context,
                                      final Uri uri,
                                      final int exifOrientation,
                                      final boolean isVideo) {
        Intent intent = new Intent(context, InCallCameraPreviewActivity.class);
        // SINGLE_TOP means a second launch reaches a running preview through onNewIntent rather
        // than creating another instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_is_video", isVideo);
        // Editing is always allowed for in-call previews.
        intent.putExtra("extra_allow_edit", true);
        intent.putExtra("extra_exif_orientation", exifOrientation);
        intent.setData(uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RcsApplication.getRcsComponent().inject(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().post(new ActivityLaunchParams(this, true));
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is passed in explicitly, because getIntent() keeps returning the first
        // intent unless setIntent is called.
        loadIntentValues(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new ActivityLaunchParams(this, (byte) 0));
    }
}
