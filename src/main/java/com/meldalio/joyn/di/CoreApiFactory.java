/*
 * Dagger factory for CapabilityApi whose get() constructs a new instance on every call, so two
 * calls never return the same object. Factories come only from create(), since the constructor is
 * private.
 */
package com.meldalio.joyn.di;

import com.meldalio.rcslib.core.api.capability.CapabilityApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreApiFactory implements Factory<CapabilityApi> {
  private final ApiModule module;

  private CoreApiFactory(ApiModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public CapabilityApi get() {  
    return Preconditions.checkNotNull(new CapabilityApi(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CapabilityApi> create(ApiModule module) {  
    return new CoreApiFactory(module);
  }
}
