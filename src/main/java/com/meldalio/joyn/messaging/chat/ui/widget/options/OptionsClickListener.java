/*
 * Click listener bound to one option button of a swiped row, holding the owner, the button, the
 * row's adapter position and the row view captured when the listeners were attached.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.options;

import android.view.View;

final class OptionsClickListener implements View.OnClickListener {
    final SwipeOptionsTouchListener owner;
    final ListOptionsButton button;
    final int position;
    final View parentView;

    /**
     * position and parentView are taken at ACTION_DOWN, so they describe the row as it was when
     * the touch began.
     */
    OptionsClickListener(SwipeOptionsTouchListener owner, ListOptionsButton button, int position, View parentView) {
        this.owner = owner;
        this.button = button;
        this.position = position;
        this.parentView = parentView;
    }

    @Override
    public final void onClick(View v) {
        int clickedId = button.getId();

    }
}
