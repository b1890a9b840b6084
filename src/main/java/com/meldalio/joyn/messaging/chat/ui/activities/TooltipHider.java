/*
 * Posted work that calls show on the tooltip passed at construction once the runnable runs.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.rcslib.ui.widget.TooltipView;

final class TooltipHider implements Runnable {
    final ChatOne2OneActivity activity;
    final TooltipView tooltip;

    TooltipHider(ChatOne2OneActivity chatOne2OneActivity, TooltipView tooltipView) {
        this.activity = chatOne2OneActivity;
        this.tooltip = tooltipView;
    }

    @Override
    public final void run() {
        this.tooltip.show();
    }
}
