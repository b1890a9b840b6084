package com.meldalio.joyn.common.ui;

/**
 * This interface functions like the {@link android.app.Activity#onBackPressed()} but is intended
 * to be used with {@link android.support.v4.app.Fragment Fragments}.
 */

public interface BackPressListener {

    /**
     * Callback that gets notified when the user presses the back button or the software back button.
     * @return Returns true if the click has been handled in this callback, otherwise false to bubble up the event.
     */
     boolean onBackPressed();
}
