/*
 * Forwards clicks on CustomToolBar's root layout to a caller's listener. Clicks are dropped while
 * the toolbar has an expanded action view, or when the listener is null.
 */
package com.meldalio.joyn.common.ui.widget.actionbar;

import android.view.View;

final class ToolBarClickListener implements View.OnClickListener {

    final CustomToolBar toolBar;

    final View.OnClickListener listener;

    ToolBarClickListener(CustomToolBar toolBar, View.OnClickListener listener) {
        this.toolBar = toolBar;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        if (!toolBar.hasExpandedActionView() && listener != null) {
            listener.onClick(view);
        }
    }
}
