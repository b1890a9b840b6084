/*
 * Background job that stops the application's core and then posts false to the activation state,
 * which observers receive on the main thread.
 */
package com.meldalio.joyn.preferences.ui.models;

import com.meldalio.joyn.RcsApplication;

final class StopServiceTask implements Runnable {
    final RcsServiceActivationViewModel viewModel;

    StopServiceTask(RcsServiceActivationViewModel rcsServiceActivationViewModel) {
        this.viewModel = rcsServiceActivationViewModel;
    }

    @Override
    public final void run() {
        ((RcsApplication) this.viewModel.getApplication()).stopCore();
        RcsServiceActivationViewModel.getActivationState(this.viewModel).postValue(Boolean.valueOf(false));
    }
}
