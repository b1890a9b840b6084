package com.meldalio.rcslib.core.service.provisioning;

import android.content.Context;

import com.brasavik.rcs.provisioning.https.IHttpsProvisioningMSISDNInput;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.settings.EmptyMarker;

/**
 * Hands the MSISDN from the handler thread to the thread blocked in requestValue.
 */
final class MsisdnInput implements IHttpsProvisioningMSISDNInput {
    private final Object lock = new Object();
    private String msisdn;
    private boolean submitted;

    public final void submitMsisdn(String msisdn) {
        synchronized (this.lock) {
            this.msisdn = msisdn;
            this.submitted = true;
            this.lock.notify();
        }
    }

    @Override
    public String requestValue(Context context) {
        // The marker event asks for input, then the call blocks until submitMsisdn notifies. An
        // interrupt ends the wait, keeps the interrupt status and returns null.
        synchronized (this.lock) {
            this.msisdn = null;
            this.submitted = false;
        }
        EventBusUtils.postEvent(new EmptyMarker());
        try {
            synchronized (this.lock) {
                while (!this.submitted) {
                    this.lock.wait();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return this.msisdn;
    }

}
