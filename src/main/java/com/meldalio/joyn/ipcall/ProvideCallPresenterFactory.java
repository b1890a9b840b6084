/*
 * Produces IpCallNotifier instances for Dagger by calling IpCallModule.provideCallPresenter with a
 * Context and ContactsApi2 fetched from their providers on every get().
 */
package com.meldalio.joyn.ipcall;

import android.content.Context;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideCallPresenterFactory implements Factory<IpCallNotifier> {
  private final IpCallModule module;
  private final Provider<Context> contextProvider;
  private final Provider<ContactsApi2> contactManagerProvider;

  private ProvideCallPresenterFactory(
      IpCallModule module,
      Provider<Context> contextProvider,
      Provider<ContactsApi2> contactManagerProvider) {
    // These asserts only run when the JVM enables assertions, so null arguments otherwise pass
    // through unchecked.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert contactManagerProvider != null;
    this.contactManagerProvider = contactManagerProvider;
  }

  @Override
  public IpCallNotifier get() {
    // A null from the module method fails here with the given message, instead of reaching the
    // injected field.
    return Preconditions.checkNotNull(
        module.provideCallPresenter(contextProvider.get(), contactManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The constructor is private, so this is the only way to obtain the factory.
   */
  public static Factory<IpCallNotifier> create(
      IpCallModule module,
      Provider<Context> contextProvider,
      Provider<ContactsApi2> contactManagerProvider) {
    return new ProvideCallPresenterFactory(module, contextProvider, contactManagerProvider);
  }
}
