/*
 * create wraps one CallStateController provider, and each injectMembers call reads a value from it
 * and assigns that value to the activity's callStateController field.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills the CallStateController of InCallCameraActivity.
 */
public final class InCallCameraActivityInjector implements MembersInjector<InCallCameraActivity> {
  private final Provider<CallStateController> callStateControllerProvider;

  private InCallCameraActivityInjector(Provider<CallStateController> callStateControllerProvider) {
    // The assert is skipped unless assertions are enabled, so a null provider would only fail at
    // get().
    assert callStateControllerProvider != null;
    this.callStateControllerProvider = callStateControllerProvider;
  }

  public static MembersInjector<InCallCameraActivity> create(Provider<CallStateController> callStateControllerProvider) {
    return new InCallCameraActivityInjector(callStateControllerProvider);
  }

  @Override
  public void injectMembers(InCallCameraActivity instance) {
    // A null activity is rejected before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.callStateController = callStateControllerProvider.get();
  }
}
