/*
 * Puts the video share screen into its error state. It hides the loading icon, disables both
 * camera buttons and cancels the pending hide of the controls. It then reveals the error layout
 * with a message chosen by error code.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.view.View;
import android.widget.TextView;

import com.meldalio.joyn.R;

final class VideoShareShowErrorTask implements Runnable {
    private final VideoShareActivity activity;
    private final int errorCode;

    VideoShareShowErrorTask(VideoShareActivity activity, int errorCode) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        activity.loadingIcon.setVisibility(View.GONE);
        activity.toggleCameraButton.setEnabled(false);
        activity.switchCameraButton.setEnabled(false);
        activity.hideTask.cancel();
        activity.findViewById(R.id.video_share_error_layout).setVisibility(View.VISIBLE);
        int errorMessage;
        // Code 0 picks the rejected message and 2 the timeout message; 1, negative values and any
        // other code fall through to the generic pending error.
        switch (errorCode) {
            case 0:
                errorMessage = R.string.video_share_pending_rejected;
                break;
            case 2:
                errorMessage = R.string.video_share_timeout_error;
                break;
            default:
                errorMessage = R.string.video_share_pending_error;
                break;
        }
        ((TextView) activity.findViewById(R.id.video_share_error_text)).setText(errorMessage);
    }
}
