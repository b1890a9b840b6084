/*
 * Relays the result of attaching a picture to a call composer session back to the picture download
 * task's start-call callback. On success the callback receives the session id captured before the
 * upload. On failure it receives code 500.
 */
package com.meldalio.rcslib.webaccess;

import com.meldalio.rcslib.core.api.enrichedcall.CallSessionListenerAdapter;

import timber.log.Timber;

final class ComposerImageCallback extends CallSessionListenerAdapter {
    final PictureDownloadTask task;
    final String callId;

    ComposerImageCallback(final PictureDownloadTask task, String callId) {
        this.task = task;
        this.callId = callId;
    }

    @Override
    public final void onFinished(String fileUrl, String thumbnailUrl) {
        Timber.d("sendCallComposerImage. Image file ready to be used (remote).");
        task.callback.onCallResult(callId);
    }

    @Override
    public final void onError() {
        Timber.d("sendCallComposerImage. Error setting up the pre-call picture.");
        task.callback.onFailed(500, "Error setting up the pre-call picture.");
    }
}
