/*
 * Dagger members injector that sets InCallVideoFragment's picasso field from its provider. create
 * returns a new injector, and injectMembers rejects a null target with a NullPointerException
 * before calling the provider.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InCallVideoFragment_MembersInjector implements MembersInjector<InCallVideoFragment> {
  private final Provider<Picasso> picassoProvider;

  private InCallVideoFragment_MembersInjector(Provider<Picasso> picassoProvider) {  
    // Checked only when assertions are enabled.
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
  }

  public static MembersInjector<InCallVideoFragment> create(Provider<Picasso> picassoProvider) {  
      return new InCallVideoFragment_MembersInjector(picassoProvider);
  }

  @Override
  public void injectMembers(InCallVideoFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.picasso = picassoProvider.get();
  }
}
