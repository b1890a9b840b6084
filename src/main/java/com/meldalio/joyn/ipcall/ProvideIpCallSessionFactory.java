/*
 * Produces IpCallSession instances for Dagger through IpCallModule.provideIpCallSession. A Context
 * and an IpCallFactory are pulled from their providers on each get(), so every call builds a new
 * session.
 */
package com.meldalio.joyn.ipcall;

import android.content.Context;

import com.meldalio.rcslib.core.api.ipcall.IpCallFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideIpCallSessionFactory implements Factory<IpCallSession> {
  private final IpCallModule module;
  private final Provider<Context> contextProvider;
  private final Provider<IpCallFactory> sessionFactoryProvider;

  private ProvideIpCallSessionFactory(
      IpCallModule module, Provider<Context> contextProvider, Provider<IpCallFactory> sessionFactoryProvider) {
    // The checks are active only with assertions enabled.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert sessionFactoryProvider != null;
    this.sessionFactoryProvider = sessionFactoryProvider;
  }

  @Override
  public IpCallSession get() {
    // Preconditions.checkNotNull throws with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.provideIpCallSession(contextProvider.get(), sessionFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * This is the sole entry point, because the constructor is private.
   */
  public static Factory<IpCallSession> create(
      IpCallModule module, Provider<Context> contextProvider, Provider<IpCallFactory> sessionFactoryProvider) {
    return new ProvideIpCallSessionFactory(module, contextProvider, sessionFactoryProvider);
  }
}
