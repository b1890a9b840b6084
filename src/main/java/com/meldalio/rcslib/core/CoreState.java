package com.meldalio.rcslib.core;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.provider.settings.RcsSettings;

/**
 * Defines the core application services states.
 */
@SuppressWarnings({"LocalCanBeFinal", "WeakerAccess"})
public final class CoreState {

    /**
     * Tells whether this application is allowed to activate its services.
     *
     *
     * @hide
     */
    public static boolean isServiceActivated() {
        // tryStartCoreServices queues a start only while this is true; acceptTerms and
        // stopCoreServices(true) write it.
        return RcsSettings.getInstance().isServiceActivated();
    }

    /**
     * Tells whether the device is online and connected to the operator's IMS.
     *
     */
    public static boolean isImsConnected() {
        return Core.isImsConnected();
    }
}
