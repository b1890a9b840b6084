package com.meldalio.joyn.calls.precall;

import com.meldalio.joyn.calls.precall.ui.activities.PreCallActivity;

/**
 * Holds a reference to the pre call activity.
 */
public final class PreCallHolder {

    /**
     * A strong reference, so the activity stays reachable as long as this holder is.
     */
    private final PreCallActivity activity;

    /**
     * Creates an instance.
     *
     * @param activity the pre call activity to hold
     */
    public PreCallHolder(PreCallActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the held activity
     * @return the activity
     */
    public final PreCallActivity getActivity() {
        return activity;
    }

}
