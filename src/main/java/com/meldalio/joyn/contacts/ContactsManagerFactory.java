/*
 * Dagger factory that assembles ContactsApi2 from a Context, a ContactsApi and three adapters.
 * ContactLookupAdapter supplies names and contacts, ContactsEnabledChecker supplies the name
 * order, and ContactsUpdateNotifier receives change callbacks using Picasso and the chat
 * notification manager. Each get call resolves every provider once and builds a new ContactsApi2
 * with new adapters, so the API and its adapters share one Context instance. Instances come only
 * from create.
 */
package com.meldalio.joyn.contacts;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContactsManagerFactory implements Factory {

    private static final boolean assertionsDisabled = true;

    private final ContactsModule contactsModule;
    private final Provider<Context> contextProvider;
    private final Provider<ContactsApi> apiDataProvider;
    /**
     * Only the change notifier uses this, to invalidate cached contact and group chat pictures.
     */
    private final Provider<Picasso> picassoProvider;
    /**
     * Only the change notifier uses this, to refresh the messages notification when a contact
     * changes.
     */
    private final Provider<ChatNotificationManager> notificationProvider;

    private ContactsManagerFactory(ContactsModule module, Provider<Context> contextProvider,
            Provider<ContactsApi> apiDataProvider, Provider<Picasso> picassoProvider,
            Provider<ChatNotificationManager> notificationProvider) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        contactsModule = module;
        if (!assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
        if (!assertionsDisabled && apiDataProvider == null) {
            throw new AssertionError();
        }
        this.apiDataProvider = apiDataProvider;
        if (!assertionsDisabled && picassoProvider == null) {
            throw new AssertionError();
        }
        this.picassoProvider = picassoProvider;
        if (!assertionsDisabled && notificationProvider == null) {
            throw new AssertionError();
        }
        this.notificationProvider = notificationProvider;
    }

    public static Factory<ContactsApi2> create(ContactsModule module,
            Provider<Context> contextProvider, Provider<ContactsApi> apiDataProvider,
            Provider<Picasso> picassoProvider, Provider<ChatNotificationManager> notificationProvider) {
        return new ContactsManagerFactory(module, contextProvider, apiDataProvider,
                picassoProvider, notificationProvider);
    }

    /**
     * Each provider is read into a local so that it is called exactly once per build; checkNotNull
     * throws a NullPointerException with the message if the result is null.
     */
    @Override
    public final Object get() {
        ContactsModule module = this.contactsModule;
        Context context = this.contextProvider.get();
        ContactsApi apiData = this.apiDataProvider.get();
        Picasso picasso = this.picassoProvider.get();
        ChatNotificationManager notificationManager = this.notificationProvider.get();
        return Preconditions.checkNotNull(new ContactsApi2(context,
                new ContactLookupAdapter(module, context),
                apiData,
                new ContactsEnabledChecker(module, context),
                new ContactsUpdateNotifier(module, picasso, notificationManager, context)),
                "Cannot return null from a non-@Nullable @Provides method");
    }

}
