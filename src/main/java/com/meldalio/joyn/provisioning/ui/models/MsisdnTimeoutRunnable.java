/*
 * Posted by startTimeout to run after 60 seconds. It sets the view model's timeout state to true
 * through the static accessor, because that field is private.
 */
package com.meldalio.joyn.provisioning.ui.models;

final class MsisdnTimeoutRunnable implements Runnable {
    final ProvisioningMsisdnInputViewModel viewModel;

    MsisdnTimeoutRunnable(ProvisioningMsisdnInputViewModel provisioningMsisdnInputViewModel) {
        this.viewModel = provisioningMsisdnInputViewModel;
    }

    @Override
    public final void run() {
        ProvisioningMsisdnInputViewModel.timeoutStateOf(this.viewModel).setValue(true);
    }
}
