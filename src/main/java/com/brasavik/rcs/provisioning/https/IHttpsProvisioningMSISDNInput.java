package com.brasavik.rcs.provisioning.https;

import android.content.Context;

/**
 * Source of the MSISDN of the user when the provisioning server asks for it
 */
public interface IHttpsProvisioningMSISDNInput {

    /**
     * Asks the MSISDN (may block until the user enters it)
     *
     * @param context Context
     * @return MSISDN, or null when none is given
     */
    String requestValue(Context context);
}
