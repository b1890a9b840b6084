package com.meldalio.joyn.calls.incall.ui.overlay;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.joyn.calls.precall.ui.widget.PreCallFloatingCardMenu;

/**
 * Shared by the card and the overlay. On finger-up it either dismisses or stores the position;
 * every event except a drop on the dismiss target then goes to the gesture detector.
 */
final class OverlayTouchListener implements View.OnTouchListener {

    final InCallOverlay overlay;

    OverlayTouchListener(InCallOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // When the drag ends, either dismiss or persist the new position
        if (event.getAction() == MotionEvent.ACTION_UP) {

            // The dismiss icon's tag marks whether the dragged view is over the dismiss target
            if (overlay.dismissIcon.getTag() != null && (boolean) overlay.dismissIcon.getTag()) {

                // If the overlay can be displayed/is displayed and is over the dismiss view
                if (overlay.isNotInCallMode()) {
                    overlay.dismissIcon.animate().scaleX(1.f).scaleY(1.f);

                    // Dismiss the notification
                    overlay.dismiss();
                }

                // Hide the dismiss area and consume the event
                overlay.dismissView.setVisibility(View.GONE);
                // Returning here skips the gesture detector, so a drop on the dismiss target is
                // not also reported as a tap.
                return true;
            } else if (view instanceof PreCallFloatingCardMenu) {
                // The card and the overlay write separate keys, so each remembers its own
                // position.
                JoynPreferences.putIntPref(overlay.getContext(), "pref_enriched_call_card_overlay_position_x", overlay.cardX);
                JoynPreferences.putIntPref(overlay.getContext(), "pref_enriched_call_card_overlay_position_y", overlay.cardY);
            } else {
                JoynPreferences.putIntPref(overlay.getContext(), "pref_enriched_call_overlay_position_x", overlay.overlayX);
                JoynPreferences.putIntPref(overlay.getContext(), "pref_enriched_call_overlay_position_y", overlay.overlayY);
            }

            overlay.dismissView.setVisibility(View.GONE);
        }

        // Also runs for the ACTION_UP that saved a position, so DragGestureListener still sees the
        // whole gesture, including taps.
        return overlay.gestureDetector.onTouchEvent(event);
    }

}
