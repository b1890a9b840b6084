/*
 * Background job for leaving agnostic mode: resumes the application's core, wipes local RCS data
 * through the view model's cleaner, and posts false to the activation state, which observers
 * receive on the main thread.
 */
package com.meldalio.joyn.preferences.ui.models;

import com.meldalio.joyn.RcsApplication;

final class DeactivateAgnosticTask implements Runnable {
    final RcsServiceActivationViewModel viewModel;

    DeactivateAgnosticTask(RcsServiceActivationViewModel rcsServiceActivationViewModel) {
        this.viewModel = rcsServiceActivationViewModel;
    }

    @Override
    public final void run() {
        ((RcsApplication) this.viewModel.getApplication()).resumeCore();
        RcsServiceActivationViewModel.getRcsRepository(this.viewModel).clearLocalData();
        RcsServiceActivationViewModel.getActivationState(this.viewModel).postValue(Boolean.valueOf(false));
    }
}
