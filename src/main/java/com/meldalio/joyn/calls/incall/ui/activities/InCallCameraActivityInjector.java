package com.meldalio.joyn.calls.incall.ui.activities;

import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills callSession, a CallStateController, from gsmManagerProvider; the field and provider names
 * differ.
 */
public final class InCallCameraActivityInjector implements MembersInjector<InCallCameraActivity> {
  private final Provider<CallStateController> gsmManagerProvider;

  private InCallCameraActivityInjector(Provider<CallStateController> gsmManagerProvider) {
    // This assert only checks when assertions are enabled.
    assert gsmManagerProvider != null;
    this.gsmManagerProvider = gsmManagerProvider;
  }

  public static MembersInjector<InCallCameraActivity> create(Provider<CallStateController> gsmManagerProvider) {
    return new InCallCameraActivityInjector(gsmManagerProvider);
  }

  @Override
  public void injectMembers(InCallCameraActivity instance) {
    // A null instance fails at once, before the provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.callSession = gsmManagerProvider.get();
  }
}
