/*
 * Dagger factory that builds a PollingMonitor from the Context and ContactsApi taken from its
 * providers. It attaches a BadgeSettingsListener on the same context, so the monitor's stop and
 * reset callbacks update the first-time capability check flag.
 */
package com.meldalio.joyn.di;

import android.content.Context;

import com.meldalio.rcslib.core.api.polling.PollingMonitor;
import com.meldalio.rcslib.core.api.contacts.ContactsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ChatApiFactory implements Factory<PollingMonitor> {
  private final ApiModule module;
  private final Provider<Context> contextProvider;
  private final Provider<ContactsApi> contactsApiProvider;

  private ChatApiFactory(
      ApiModule module,
      Provider<Context> contextProvider,
      Provider<ContactsApi> contactsApiProvider) {  
    // These checks run only when assertions are enabled in the runtime; otherwise a null argument
    // passes through until get() uses it.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert contactsApiProvider != null;
    this.contactsApiProvider = contactsApiProvider;
  }

  @Override
  public PollingMonitor get() {  
    Context context = contextProvider.get();
    ContactsApi contactsApi = contactsApiProvider.get();
    // Each call pulls fresh values from both providers and builds a new monitor and listener;
    // nothing is cached here.
    return Preconditions.checkNotNull(new PollingMonitor(context, contactsApi, new BadgeSettingsListener(this.module, context)), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PollingMonitor> create(
      ApiModule module,
      Provider<Context> contextProvider,
      Provider<ContactsApi> contactsApiProvider) {  
    return new ChatApiFactory(module, contextProvider, contactsApiProvider);
  }
}
