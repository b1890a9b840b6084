/*
 * Background job that starts the application's core, asks the core dispatcher to start its
 * services with the given arguments, and posts true to the activation state once both calls
 * return.
 */
package com.meldalio.joyn.preferences.ui.models;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.CoreDispatcher;

final class StartServiceTask implements Runnable {
    final RcsServiceActivationViewModel viewModel;

    StartServiceTask(RcsServiceActivationViewModel rcsServiceActivationViewModel) {
        this.viewModel = rcsServiceActivationViewModel;
    }

    @Override
    public final void run() {
        ((RcsApplication) this.viewModel.getApplication()).startCore();
        CoreDispatcher.startServices(true, 2);
        RcsServiceActivationViewModel.getActivationState(this.viewModel).postValue(Boolean.valueOf(true));
    }
}
