/*
 * Wraps one provisioning info reference in a final field, stored as passed.
 */
package com.meldalio.rcslib.core.settings;

import com.brasavik.rcs.provisioning.ProvisioningInfo;

public final class ProvisioningHolder {

    public final ProvisioningInfo provisioning;

    public ProvisioningHolder(ProvisioningInfo provisioning) {
        this.provisioning = provisioning;
    }

}
