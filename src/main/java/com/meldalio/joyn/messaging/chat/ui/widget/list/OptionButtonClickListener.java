/*
 * Forwards a click on one option button to the SwipeOptionsHandler's selection listener, passing
 * the button's view id as the option id and the adapter position captured when the swipe began.
 */
package com.meldalio.joyn.messaging.chat.ui.widget.list;

import android.view.View;

import com.meldalio.joyn.messaging.chat.ui.widget.options.ListOptionsButton;

final class OptionButtonClickListener implements View.OnClickListener {

    final SwipeOptionsHandler owner;
    final ListOptionsButton button;
    final int position;
    final View itemView;

    OptionButtonClickListener(SwipeOptionsHandler owner, ListOptionsButton button, int position, View itemView) {
        this.owner = owner;
        this.button = button;
        this.position = position;
        this.itemView = itemView;
    }

    @Override public final void onClick(View v) {
        // The listener is read from the owner at click time, so whichever listener is set then is
        // the one called.
        owner.optionSelectionListener.onOptionSelected(button.getId(), position);
    }
}
