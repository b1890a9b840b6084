/*
 * Background job for entering agnostic mode: pauses the application's core, wipes local RCS data
 * through the view model's cleaner, then posts false to the activation state so observers see the
 * service as inactive.
 */
package com.meldalio.joyn.preferences.ui.models;

import com.meldalio.joyn.RcsApplication;

final class ActivateAgnosticTask implements Runnable {
    final RcsServiceActivationViewModel viewModel;

    ActivateAgnosticTask(RcsServiceActivationViewModel rcsServiceActivationViewModel) {
        this.viewModel = rcsServiceActivationViewModel;
    }

    @Override
    public final void run() {
        ((RcsApplication) this.viewModel.getApplication()).pauseCore();
        RcsServiceActivationViewModel.getRcsRepository(this.viewModel).clearLocalData();
        RcsServiceActivationViewModel.getActivationState(this.viewModel).postValue(Boolean.valueOf(false));
    }
}
