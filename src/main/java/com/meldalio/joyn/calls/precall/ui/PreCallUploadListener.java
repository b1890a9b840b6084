/*
 * Reacts to the enriched-call file upload session on behalf of the presenter's composer view. A
 * start clears the composer fields, progress updates log the byte counts and drive the progress
 * display, and an error shows the session error. A finished upload is only logged, together with
 * the picture file.
 */
package com.meldalio.joyn.calls.precall.ui;

import com.meldalio.rcslib.core.api.enrichedcall.CallSessionListenerAdapter;
import timber.log.Timber;

final class PreCallUploadListener extends CallSessionListenerAdapter {

    final CallComposerPresenter presenter;

    PreCallUploadListener(final CallComposerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onStarted() {
        Timber.d("File upload started!");
        presenter.composerView.resetFields();
    }

    @Override
    public final void onFinished(String fileInfo, String remoteUrl) {
        Timber.d("File (%1$s) uploaded: {file-info: %2$s, remote-url: %3$s}",
                presenter.composerView.getPictureFile(), fileInfo, remoteUrl);
    }

    @Override
    public final void onProgress(long sizeCompleted, long expectedSize) {
        Timber.d("File upload progress: %1$s|%2$s", sizeCompleted, expectedSize);
        presenter.composerView.showProgress(sizeCompleted, expectedSize);
    }

    @Override
    public final void onError() {
        Timber.d("File upload failed!");
        presenter.composerView.showSessionError();
    }
}
