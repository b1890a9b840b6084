/*
 * Handles the floating menu on the sketch screen, where item id 1 toggles the speaker and item id
 * 0 toggles mute through the activity's in-call actions.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import com.meldalio.joyn.common.ui.widget.FloatingActionsMenu;

final class SketchMenuListener implements FloatingActionsMenu.OnMenuItemListener {

    final SharedSketchActivity activity;

    final FloatingActionsMenu menu;

    SketchMenuListener(SharedSketchActivity activity, FloatingActionsMenu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public final void onMenuItemSelected(int id) {
        // toggles the in-call action and marks its button accordingly
        if (id == 1) {
            // The button state is set from the negated current value before the toggle, so the
            // button and the action end on the same new value; for example, with the speaker off
            // the button is marked selected and then the speaker is turned on.
            menu.setButtonSelectedById(1, !activity.inCallActions.isSpeakerOn());
            activity.inCallActions.setSpeakerOn(!activity.inCallActions.isSpeakerOn());
        } else if (id == 0) {
            menu.setButtonSelectedById(0, !activity.inCallActions.isMuted());
            activity.inCallActions.setMuted(!activity.inCallActions.isMuted());
        }
    }
}
