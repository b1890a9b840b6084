/*
 * Wraps IpCallModule.provideSessionFactory as a Dagger Factory. Each get() returns the module's
 * new IpCallFactory and fails on null.
 */
package com.meldalio.joyn.ipcall;

import com.meldalio.rcslib.core.api.ipcall.IpCallFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideSessionFactoryFactory implements Factory<IpCallFactory> {
  private final IpCallModule module;

  private ProvideSessionFactoryFactory(IpCallModule module) {
    // The null check only runs when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public IpCallFactory get() {
    return Preconditions.checkNotNull(
        module.provideSessionFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IpCallFactory> create(IpCallModule module) {
    return new ProvideSessionFactoryFactory(module);
  }
}
