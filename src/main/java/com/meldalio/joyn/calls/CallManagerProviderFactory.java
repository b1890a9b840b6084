/*
 * Builds the CallNotifier that shows call notifications. Each get pulls a Context and the contacts
 * API from their providers. It then wires the notifier to a CallNotificationProvider, which gives
 * each call its title, icon and tap intent, and a CallChannelProvider, which gives the color and
 * channel ids.
 */
package com.meldalio.joyn.calls;

import android.content.Context;

import com.meldalio.rcslib.calls.CallNotifier;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CallManagerProviderFactory implements Factory<CallNotifier> {
    private final CallComponents module;
    private final Provider<Context> contextProvider;
    private final Provider<ContactsApi2> contactsProvider;

    private CallManagerProviderFactory(CallComponents module, Provider<Context> contextProvider, Provider<ContactsApi2> contactsProvider) {
        assert module != null;
        this.module = module;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    @Override
    public final CallNotifier get() {
        // The context is fetched once and passed to the notifier and to both helpers, so all three
        // read resources and preferences through the same Context.
        Context context = contextProvider.get();
        ContactsApi2 contacts = contactsProvider.get();
        return Preconditions.checkNotNull(new CallNotifier(context, new CallNotificationProvider(module, context, contacts),
                new CallChannelProvider(module, context)), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<CallNotifier> create(CallComponents module, Provider<Context> contextProvider, Provider<ContactsApi2> contactsProvider) {
        return new CallManagerProviderFactory(module, contextProvider, contactsProvider);
    }
}
