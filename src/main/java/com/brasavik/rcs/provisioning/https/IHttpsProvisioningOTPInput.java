package com.brasavik.rcs.provisioning.https;

import android.content.Context;

/**
 * Source of the one-time password that the provisioning server sends by SMS, when it is not
 * read from the SMS itself
 */
public interface IHttpsProvisioningOTPInput {

    /**
     * Asks the one-time password (may block until the user enters it)
     *
     * @param context Context
     * @return One-time password, or null when none is given
     */
    String requestValue(Context context);
}
