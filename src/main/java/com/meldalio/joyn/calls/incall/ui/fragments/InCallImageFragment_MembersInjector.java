/*
 * Dagger members injector for InCallImageFragment: create wraps the two providers, and
 * injectMembers fills the fragment's capabilitiesService and picasso fields, asking each provider
 * again on every call.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.squareup.picasso.Picasso;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class InCallImageFragment_MembersInjector implements MembersInjector<InCallImageFragment> {
  private final Provider<CapabilityManager> apiProvider;
  private final Provider<Picasso> picassoProvider;

  /**
   * These asserts reject null providers only when the JVM runs with assertions enabled.
   */
  private InCallImageFragment_MembersInjector(Provider<CapabilityManager> apiProvider, Provider<Picasso> picassoProvider) {  
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
  }

  public static MembersInjector<InCallImageFragment> create(Provider<CapabilityManager> apiProvider, Provider<Picasso> picassoProvider) {  
      return new InCallImageFragment_MembersInjector(apiProvider, picassoProvider);
  }

  @Override
  public void injectMembers(InCallImageFragment instance) {  
    // A null fragment fails at once, before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }  
    instance.capabilitiesService = apiProvider.get();
    instance.picasso = picassoProvider.get();
  }
}
