/*
 * Callable that GcmAwareProvisioningManager submits to its executor to get the push token for the
 * manager's context, waiting at most 10 seconds for the answer.
 */
package com.meldalio.rcslib.core.service.provisioning;

import com.meldalio.rcslib.core.service.push.PushToken;

import java.util.concurrent.Callable;

final class GcmTokenCallable implements Callable<String> {

    private final GcmAwareProvisioningManager manager;

    GcmTokenCallable(GcmAwareProvisioningManager m) {
        this.manager = m;
    }

    @Override
    public final String call() throws Exception {
        return PushToken.getToken(this.manager.context);
    }
}
