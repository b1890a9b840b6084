package com.meldalio.joyn.calls.precall.ui.widget;

import com.meldalio.joyn.messaging.chat.ui.widget.DeliverStatusView;

final class DisplayedStatusListener extends DeliverStatusView.NoOpStatusListener {
    final DisplayedStateRunnable parent;

    DisplayedStatusListener(DisplayedStateRunnable displayedStateRunnable) {
        this.parent = displayedStateRunnable;
    }

    /**
     * Fades the scrim and status out after 500 ms whether the icons flipped in or out; the caption
     * stays visible.
     */
    @Override
    public final void onAnimationFinished(boolean shown) {
        parent.holder.scrimView.animate().alpha(0.0f).setStartDelay(500L);
        parent.holder.deliverStatus.animate().alpha(0.0f).setStartDelay(500L);
    }
}
