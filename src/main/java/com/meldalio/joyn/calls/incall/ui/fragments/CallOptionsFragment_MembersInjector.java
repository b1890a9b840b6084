/*
 * Dagger members injector that fills CallOptionsFragment's gsmService and presenceService from two
 * providers. create builds the injector, and injectMembers assigns both fields, calling get() on
 * each provider once per injection.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import dagger.MembersInjector;
import com.meldalio.rcslib.core.api.calls.gsm.CallStateController;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;

import javax.inject.Provider;

public final class CallOptionsFragment_MembersInjector implements MembersInjector<CallOptionsFragment> {
  private final Provider<CallStateController> gsmServiceProvider;

  private final Provider<CapabilityManager> presenceServiceProvider;

  private CallOptionsFragment_MembersInjector(Provider<CallStateController> gsmServiceProvider, Provider<CapabilityManager> presenceServiceProvider) {  
    // These checks run only when assertions are enabled; without them a null provider fails later,
    // inside injectMembers.
    assert gsmServiceProvider != null;
    this.gsmServiceProvider = gsmServiceProvider;
    assert presenceServiceProvider != null;
    this.presenceServiceProvider = presenceServiceProvider;
  }

  public static MembersInjector<CallOptionsFragment> create(Provider<CallStateController> gsmServiceProvider, Provider<CapabilityManager> presenceServiceProvider) {  
      return new CallOptionsFragment_MembersInjector(gsmServiceProvider, presenceServiceProvider);
  }

  @Override
  public void injectMembers(CallOptionsFragment instance) {  
    // A null target is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.gsmService = gsmServiceProvider.get();
    instance.presenceService = presenceServiceProvider.get();
  }
}
