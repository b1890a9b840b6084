/*
 * Hands Dagger the shared FileTransferUtils.INSTANCE instead of constructing anything, so every
 * get() returns that same object.
 */
package com.meldalio.joyn.messaging;

import com.meldalio.rcslib.core.api.messaging.FileTransferUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MessagingSingletonFactory implements Factory<FileTransferUtils> {
  private final MessagingModule module;

  private MessagingSingletonFactory(MessagingModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public FileTransferUtils get() {
    // If INSTANCE is still null when get() runs, checkNotNull throws a NullPointerException with
    // this message.
    return Preconditions.checkNotNull(FileTransferUtils.INSTANCE,
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FileTransferUtils> create(MessagingModule module) {
    return new MessagingSingletonFactory(module);
  }
}
