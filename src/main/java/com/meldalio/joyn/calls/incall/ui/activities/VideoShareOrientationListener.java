/*
 * Turns raw orientation readings into one of four quarter-turn states and counter-rotates the five
 * video share buttons to match. pendingState filters out repeated readings, so animations restart
 * only when the bucket changes. orientationState holds the last applied bucket, so a wrap between
 * 0 and 270 can be detected.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.content.Context;
import android.view.OrientationEventListener;
import timber.log.Timber;

final class VideoShareOrientationListener extends OrientationEventListener {
    private final VideoShareActivity activity;

    VideoShareOrientationListener(VideoShareActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        // Readings that fall in no range, such as ORIENTATION_UNKNOWN (-1) when the device lies
        // flat, keep this default of 0.
        int newState = 0;
        if ((degrees >= 315) || (degrees < 45)) {
            Timber.v("On orientation changed to %s", degrees);
        } else if ((degrees >= 45) && (degrees < 135)) {
            // For example, a reading of 100 degrees falls in 45 to 134 and becomes 90, so the
            // buttons animate to -90.
            newState = 90;
        } else if ((degrees >= 135) && (degrees < 225)) {
            newState = 180;
        } else if ((degrees >= 225) && (degrees < 315)) {
            newState = 270;
        }

        // Since only necessary button rotation is performed, we have to take in
        // account that this listener calls onOrientationChanged very often.

        if (newState != activity.pendingState) {
            activity.pendingState = newState;

            // When wrapping between 0 and 270 degrees, preset the rotation so the buttons turn the short way
            if (((activity.orientationState == 0) && (newState == 270)) || (
                    (activity.orientationState == 270) && (newState == 0))) {
                // Going from 0 to 270 presets -360, so the animation to -270 turns 90 degrees.
                // Going from 270 to 0 presets 90, so the turn to 0 is also 90 degrees rather than
                // 270.
                float presetRotation = (newState == 270) ? -360.0F : 90.0F;

                activity.speakerButton.setRotation(presetRotation);
                activity.muteButton.setRotation(presetRotation);
                activity.hangupButton.setRotation(presetRotation);
                activity.switchCameraButton.setRotation(presetRotation);
                activity.toggleCameraButton.setRotation(presetRotation);
            }

            activity.speakerButton.animate().rotation(-newState);
            activity.muteButton.animate().rotation(-newState);
            activity.hangupButton.animate().rotation(-newState);
            activity.switchCameraButton.animate().rotation(-newState);
            activity.toggleCameraButton.animate().rotation(-newState);

            activity.orientationState = newState;
        }
    }
}
