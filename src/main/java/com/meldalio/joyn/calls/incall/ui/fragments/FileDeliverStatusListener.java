package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.joyn.messaging.chat.ui.widget.DeliverStatusView;

/**
 * Only replay is handled. Other status callbacks keep the no-op defaults.
 */
final class FileDeliverStatusListener extends DeliverStatusView.NoOpStatusListener {

    final InCallFileFragment fragment;

    FileDeliverStatusListener(InCallFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReplay(boolean isFailed) {
        fragment.showFileInfo();
    }
}
