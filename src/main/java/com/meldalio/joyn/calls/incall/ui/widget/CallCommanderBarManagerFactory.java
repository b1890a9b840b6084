/*
 * Dagger members injector that sets CallCommanderBarManager's audioRouteManager field from a
 * Provider of AudioStateTracker. Instances come only from create, since the constructor is
 * private. Each injectMembers call asks the provider again and rejects a null target with
 * NullPointerException before touching any field.
 */
package com.meldalio.joyn.calls.incall.ui.widget;

import dagger.MembersInjector;

import com.meldalio.rcslib.calls.AudioStateTracker;

import javax.inject.Provider;

public final class CallCommanderBarManagerFactory implements MembersInjector<CallCommanderBarManager> {
  private final Provider<AudioStateTracker> provider;

  private CallCommanderBarManagerFactory(Provider<AudioStateTracker> audioRouteManagerProvider) {  
    provider = audioRouteManagerProvider;
  }

  public static MembersInjector<CallCommanderBarManager> create(Provider<AudioStateTracker> audioRouteManagerProvider) {
    return new CallCommanderBarManagerFactory(audioRouteManagerProvider);
  }

  @Override
  public final void injectMembers(CallCommanderBarManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }

      instance.audioRouteManager = provider.get();

  }
  
}
