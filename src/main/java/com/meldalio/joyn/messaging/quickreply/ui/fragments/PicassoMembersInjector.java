/*
 * Dagger members injector that fills the picasso field of FragmentVideoMessage from a provider;
 * create builds it and injectMembers writes the field.
 */
package com.meldalio.joyn.messaging.quickreply.ui.fragments;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PicassoMembersInjector implements MembersInjector<FragmentVideoMessage> {

  private final Provider<Picasso> picassoProvider;

  private PicassoMembersInjector(Provider<Picasso> picassoProvider) {
    // This check runs only when the JVM has assertions enabled.
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
  }

  @Override
  public void injectMembers(FragmentVideoMessage instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on every injection, so whether fragments share one Picasso depends
    // on its binding.
    instance.picasso = picassoProvider.get();
  }

  public static MembersInjector<FragmentVideoMessage> create(Provider<Picasso> picassoProvider) {
    return new PicassoMembersInjector(picassoProvider);
  }
}
