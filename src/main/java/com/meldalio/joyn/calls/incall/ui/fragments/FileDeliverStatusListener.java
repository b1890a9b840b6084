package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.joyn.messaging.chat.ui.widget.DeliverStatusView;

/**
 * Only the end of the status animation is handled. Other status callbacks keep the no-op defaults.
 */
final class FileDeliverStatusListener extends DeliverStatusView.NoOpStatusListener {

    final InCallFileFragment fragment;

    FileDeliverStatusListener(InCallFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationFinished(boolean shown) {
        fragment.showFileInfo();
    }
}
