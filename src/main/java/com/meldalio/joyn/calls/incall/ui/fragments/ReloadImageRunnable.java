/*
 * Runnable that retries an InCallImageFragment's image download, reading the fragment's file when
 * it runs rather than when it is created.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

final class ReloadImageRunnable implements Runnable {
    final InCallImageFragment fragment;

    ReloadImageRunnable(InCallImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.tryImageDownloadAfterDelay(fragment.file);
    }
}
