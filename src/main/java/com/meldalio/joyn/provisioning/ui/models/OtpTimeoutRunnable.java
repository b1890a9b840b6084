/*
 * Posted by startTimeout to run after 60 seconds. It sets the OTP view model's timeout state to
 * true through the static accessor.
 */
package com.meldalio.joyn.provisioning.ui.models;

final class OtpTimeoutRunnable implements Runnable {
    final ProvisioningOTPInputViewModel viewModel;

    OtpTimeoutRunnable(ProvisioningOTPInputViewModel provisioningOTPInputViewModel) {
        this.viewModel = provisioningOTPInputViewModel;
    }

    @Override
    public final void run() {
        ProvisioningOTPInputViewModel.timeoutStateOf(this.viewModel).setValue(true);
    }
}
