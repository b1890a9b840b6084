package com.meldalio.rcslib.core.service.provisioning;

import android.content.Context;

import com.brasavik.rcs.provisioning.https.IHttpsProvisioningOTPInput;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.settings.EmptyToken;

/**
 * Hands the OTP from the handler thread to the thread blocked in requestValue.
 */
final class OtpInput implements IHttpsProvisioningOTPInput {
    private final Object lock = new Object();
    private String otp;
    private boolean submitted;

    public final void submitOtp(String otp) {
        synchronized (this.lock) {
            this.otp = otp;
            this.submitted = true;
            this.lock.notify();
        }
    }

    @Override
    public String requestValue(Context context) {
        // The token event asks for input, then the call blocks until submitOtp notifies. An
        // interrupt ends the wait, keeps the interrupt status and returns null.
        synchronized (this.lock) {
            this.submitted = false;
        }
        EventBusUtils.postEvent(new EmptyToken());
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
        return this.otp;
    }
}
