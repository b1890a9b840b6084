package com.meldalio.joyn.multiclient;

import android.app.Activity;
import android.support.annotation.Nullable;

/**
 * Interface for different multiclient strategies
 */
interface MultiClientStrategy {

    /**
     * Shows multi client dialog to ask the user whether an other client should be deactivated.
     */
    void showMultiClientDialog(final Activity activity);

    /**
     * Check whether this service is available or whether another (non joyn) is active too
     * @return check whether the service is available for use
     */
    boolean isServiceAvailable();

    /**
     * Verifies the joyn service activation
     * @param serviceEnabled joyn service activation state
     * @return true if joyn core service is available, false if not
     */
    boolean checkServiceActivation(boolean serviceEnabled);

    /**
     * Starts the deactivation of the other client
     */
    void launchDeactivation();

    /**
     * @return Returns the label of the other client, if existing.
     */
    @Nullable
    CharSequence getOtherClientLabel();
}
