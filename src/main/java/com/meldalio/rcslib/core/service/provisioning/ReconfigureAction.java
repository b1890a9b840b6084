package com.meldalio.rcslib.core.service.provisioning;

import b.f.b.k;
import b.m;

/**
 * Runs after the account reset requested by onProvisioningRequiresReconfiguration.
 */
final class ReconfigureAction extends k implements b.f.a.a {

    final ProvisioningHandler.ProvisioningCallbacks callbacks;

    @Override
    public final Object a() {
        // Services restart only if provisioning is still waiting for push; the same value is
        // returned either way.
        if (ProvisioningHandler.getProvisioningManager(this.callbacks.handler).isWaitingForPush()) {
            ProvisioningHandler.getDispatcher(this.callbacks.handler).startServices(false, 3);
            return m.a;
        }
        return m.a;
    }

    ReconfigureAction(ProvisioningHandler.ProvisioningCallbacks callbacks) {
        super(0);
        this.callbacks = callbacks;
    }
}
