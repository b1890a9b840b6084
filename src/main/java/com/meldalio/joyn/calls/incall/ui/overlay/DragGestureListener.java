package com.meldalio.joyn.calls.incall.ui.overlay;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns drags into position updates for either the pre-call card or the overlay. It also tracks
 * whether the dragged view is over the dismiss icon; the icon's tag carries that state to
 * OverlayTouchListener.
 */
final class DragGestureListener implements GestureDetector.OnGestureListener {

    /**
     * Last reported over-target state. Only a change triggers the scale animation and the tag
     * update.
     */
    boolean wasOverTarget;
    float startX;
    float startY;
    final InCallOverlay overlay;
    /**
     * Fixed in onDown so that a whole drag moves one set of coordinates.
     */
    boolean usesPreCallMenu;

    DragGestureListener(InCallOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        // Make dismiss area visible, the dismiss view will
        // be hidden after the drag is finished
        // (If the overlay can be displayed or is displayed)
        if (overlay.isNotInCallMode()) {
            overlay.dismissView.setVisibility(View.VISIBLE);
        }

        // Since card and overlay share the same touch listener, we need to handle properly the position
        // Since card can be null here, we want to avoid NPEs when starting a regular screen overlay
        this.usesPreCallMenu = overlay.mode == InCallOverlay.Mode.PRE_CALL && overlay.preCallMenu != null;
        // Starting position is captured once per gesture. onScroll adds the total raw offset to it
        // rather than accumulating per-event deltas.
        this.startX = usesPreCallMenu ? overlay.cardX : overlay.overlayX;
        this.startY = usesPreCallMenu ? overlay.cardY : overlay.overlayY;
        // Reset on each down, so the first scroll over the target of a new gesture always animates
        // and sets the tag.
        this.wasOverTarget = false;
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        if (overlay.mode == InCallOverlay.Mode.IN_CALL && overlay.inCallMenu != null) {
            overlay.listener.onOpen();
        } else if (overlay.mode == InCallOverlay.Mode.PRE_CALL) {
            if (overlay.overlayMenu != null) {
                // An outgoing pre-call with a non-empty menu reports the tap; otherwise the menu
                // just toggles open or closed.
                if (!overlay.overlayMenu.isEmpty() && overlay.callStateController.isOutgoing()) {
                    overlay.listener.onClose();
                } else {
                    overlay.overlayMenu.toggle();
                }
            }
        } else {
            return true; // notify that event is not handled
        }

        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent initialEvent, MotionEvent currentEvent, float v, float v2) {
        // Get the delta values between the start of the drag and the current state
        int x;
        int y;

        // Example: startX 100 and the finger moves from raw x 300 to 340, giving 140. The int cast
        // truncates any fraction.
        if (usesPreCallMenu) {
            //noinspection SuspiciousNameCombination
            overlay.cardX = (int) (startX + (currentEvent.getRawX() - initialEvent.getRawX()));
            overlay.cardY = (int) (startY + (currentEvent.getRawY() - initialEvent.getRawY()));
            x = overlay.cardX;
            y = overlay.cardY;
        } else {
            overlay.overlayX = (int) (startX + (currentEvent.getRawX() - initialEvent.getRawX()));
            overlay.overlayY = (int) (startY + (currentEvent.getRawY() - initialEvent.getRawY()));
            x = overlay.overlayX;
            y = overlay.overlayY;
        }

        // Set the overlay position
        overlay.moveOverlayViews(x, y);

        // If the overlay can be displayed or is displayed
        if (overlay.isNotInCallMode()) {
            // Get the screen location of the overlay
            if (overlay.mode == InCallOverlay.Mode.IN_CALL && overlay.inCallMenu != null) {
                // Get the screen location of the inCallMenu
                overlay.inCallMenu.getMainButton().getLocationOnScreen(overlay.screenLocation);
                // Get the rect with all the needed location properties
                overlay.inCallMenu.getMainButton().getHitRect(overlay.displayRect);
            } else if (overlay.mode == InCallOverlay.Mode.PRE_CALL && overlay.overlayMenu != null) {
                // Get the screen location of the overlayMenu
                overlay.overlayMenu.getMainButton().getLocationOnScreen(overlay.screenLocation);
                // Get the rect with all the needed location properties
                overlay.overlayMenu.getMainButton().getHitRect(overlay.displayRect);
            } else if (overlay.mode == InCallOverlay.Mode.PRE_CALL && overlay.preCallMenu != null) {
                // Get the screen location of the pre-call menu
                overlay.preCallMenu.getLocationOnScreen(overlay.screenLocation);
                // Get the rect with all the needed location properties
                overlay.preCallMenu.getHitRect(overlay.displayRect);
            }

            // Move the hit rect to screen coordinates
            overlay.displayRect.top += overlay.screenLocation[1];
            overlay.displayRect.bottom += overlay.screenLocation[1];
            overlay.displayRect.left += overlay.screenLocation[0];
            overlay.displayRect.right += overlay.screenLocation[0];

            // Check if the target view bounds are set yet
            if (overlay.visibleRect.isEmpty()) {
                // Sets the bounds of the close target so we know
                // when we are in the "dismissing" zone
                overlay.dismissIcon.getHitRect(overlay.visibleRect);

                // If this is the first time the bounds are set
                // update the tag property to "false" to indicate
                // we are not yet over the target
                overlay.dismissIcon.setTag(false);
            }

            // Check if the overlay or preCall card if over the close target icon
            boolean isOverTarget = Rect.intersects(overlay.displayRect, overlay.visibleRect);
            // Only transitions animate, so the scale animation is not restarted on every scroll
            // event.
            if (isOverTarget != wasOverTarget) {
                // Update the "over target" state
                if (isOverTarget) {
                    overlay.dismissIcon.animate().scaleX(1.2f).scaleY(1.2f);
                    // OverlayTouchListener reads this tag on ACTION_UP to decide whether to
                    // dismiss.
                    overlay.dismissIcon.setTag(true);
                } else {
                    overlay.dismissIcon.animate().scaleX(1.f).scaleY(1.f);
                    overlay.dismissIcon.setTag(false);
                }

                wasOverTarget = isOverTarget;
            }
        }

        return true; // event is handled
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        // Flings are not handled, so the view stays where the last scroll placed it.
        return false;
    }

}
