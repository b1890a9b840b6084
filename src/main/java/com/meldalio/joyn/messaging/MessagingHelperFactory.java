/*
 * Supplies MessagingApi2 objects to Dagger through its no-argument constructor, making a new one
 * on each get().
 */
package com.meldalio.joyn.messaging;

import com.meldalio.rcslib.core.api.messaging.MessagingApi2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MessagingHelperFactory implements Factory<MessagingApi2> {
  private final MessagingModule module;

  private MessagingHelperFactory(MessagingModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MessagingApi2 get() {
    // A constructor result is never null, so this check always passes.
    return Preconditions.checkNotNull(new MessagingApi2(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MessagingApi2> create(MessagingModule module) {
    return new MessagingHelperFactory(module);
  }
}
