/*
 * Requests a push token on the thread that ProvisioningHandler's constructor starts. The token
 * returned by PushToken.getToken is discarded, and any throwable propagates unchanged out of run.
 */
package com.meldalio.rcslib.core.service.provisioning;

import android.content.Context;

import com.meldalio.rcslib.core.service.push.PushToken;

final class GcmRegistrationRunnable implements Runnable {
    final Context context;

    GcmRegistrationRunnable(Context ctx) {
        this.context = ctx;
    }

    @Override
    public final void run() {
        try {
            PushToken.getToken(this.context);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
