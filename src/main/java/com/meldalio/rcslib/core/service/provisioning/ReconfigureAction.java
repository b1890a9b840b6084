/*
 * A Kotlin no-argument function that ProvisioningCallbacks hands to CoreDispatcher.resetAccount.
 * When invoked, it restarts services with (false, 3) only if the manager's waiting flag is still
 * set, and returns Unit either way.
 */
package com.meldalio.rcslib.core.service.provisioning;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class ReconfigureAction extends Lambda implements Function0 {

    final ProvisioningHandler.ProvisioningCallbacks callbacks;

    @Override
    public final Object invoke() {
        if (ProvisioningHandler.getProvisioningManager(this.callbacks.handler).isWaitingForPush()) {
            ProvisioningHandler.getDispatcher(this.callbacks.handler).startServices(false, 3);
            return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }

    ReconfigureAction(ProvisioningHandler.ProvisioningCallbacks callbacks) {
        super(0);
        this.callbacks = callbacks;
    }
}
