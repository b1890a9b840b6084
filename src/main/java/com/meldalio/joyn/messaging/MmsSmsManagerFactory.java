/*
 * Supplies MmsSmsManager objects to Dagger, building a new one from the provided Context on each
 * get() call.
 */
package com.meldalio.joyn.messaging;

import android.content.Context;

import com.meldalio.joyn.messaging.chat.xms.MmsSmsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MmsSmsManagerFactory implements Factory<MmsSmsManager> {
  private final MessagingModule module;
  private final Provider<Context> contextProvider;

  private MmsSmsManagerFactory(MessagingModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public MmsSmsManager get() {
    // The Context is taken from the provider on every call, and a constructor result is never
    // null, so this check always passes.
    return Preconditions.checkNotNull(new MmsSmsManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * create is the only entry point, since the constructor is private.
   */
  public static Factory<MmsSmsManager> create(MessagingModule module, Provider<Context> contextProvider) {
    return new MmsSmsManagerFactory(module, contextProvider);
  }
}
