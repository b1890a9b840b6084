/*
 * Content observer attached to each merged unfiltered call log cursor. Every change it receives,
 * its own included since selfChange is ignored, triggers a full reload of the fragment's call logs
 * on the handler's thread.
 */
package com.meldalio.joyn.calls.history.ui.fragments;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Call observer for content provider
 */
final class CallLogObserver extends ContentObserver {
    final CallLogFragment fragment;

    CallLogObserver(CallLogFragment fragment, Handler handler) {
        super(handler);
        this.fragment = fragment;
    }

    @Override public final void onChange(boolean selfChange) {
        // Reload call logs
        fragment.reloadCallLogs();
    }
}
