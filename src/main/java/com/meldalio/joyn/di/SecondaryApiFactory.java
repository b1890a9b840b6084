/*
 * Dagger factory that wraps a CapabilityApi taken from its provider in a new CapabilityManager on
 * every get() call. The constructor is private, so create() is the only way to build one.
 */
package com.meldalio.joyn.di;

import com.meldalio.rcslib.core.api.capability.CapabilityApi;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SecondaryApiFactory implements Factory<CapabilityManager> {
  private final ApiModule module;
  private final Provider<CapabilityApi> coreApiProvider;

  private SecondaryApiFactory(
      ApiModule module,
      Provider<CapabilityApi> coreApiProvider) {  
    assert module != null;
    this.module = module;
    assert coreApiProvider != null;
    this.coreApiProvider = coreApiProvider;
  }

  @Override
  public CapabilityManager get() {  
    // The provider is queried on each call, so when it is a CoreApiFactory every manager receives
    // its own fresh CapabilityApi rather than a shared one.
    return Preconditions.checkNotNull(new CapabilityManager(coreApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CapabilityManager> create(
      ApiModule module,
      Provider<CapabilityApi> coreApiProvider) {  
    return new SecondaryApiFactory(module, coreApiProvider);
  }
}
