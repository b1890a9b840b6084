/*
 * Dagger members injector for the new-chat contact list activity. create takes five providers and
 * the constructor stores them. injectMembers fills four fields directly from their providers and
 * passes the fifth, the contacts API provider, to ContactListActivityMembersInjector so that
 * shared injector sets it.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import com.meldalio.joyn.contacts.contactlist.ui.activities.ContactListActivityMembersInjector;
import com.meldalio.rcslib.core.api.capability.CapabilityManager;
import com.meldalio.rcslib.core.api.polling.PollingMonitor;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;

public final class NewChatContactListActivity_MembersInjector implements dagger.MembersInjector<NewChatContactListActivity> {
    private static final boolean $assertionsDisabled;
    private final javax.inject.Provider<CapabilityManager> capabilityServiceProvider;
    private final javax.inject.Provider<PollingMonitor> pollingServiceProvider;
    private final javax.inject.Provider<ContactsApi2> contactsApiProvider;
    /**
     * Provider of the blocking manager, stored as contactApiProvider and written to the activity's
     * contactApi field.
     */
    private final javax.inject.Provider<ContactBlockingManager> contactApiProvider;
    private final javax.inject.Provider<MessagingApi> messagingApiProvider;

    static {
        // Set to true in the static block, so every null check in the constructor is
        // short-circuited and no AssertionError is thrown.
        $assertionsDisabled = true;
    }

    /**
     * Note the parameter order: contacts API, capability, polling, blocking manager, messaging;
     * create passes them straight through in the same order.
     */
    private NewChatContactListActivity_MembersInjector(javax.inject.Provider<ContactsApi2> contactsApiProvider, javax.inject.Provider<CapabilityManager> capabilityServiceProvider, javax.inject.Provider<PollingMonitor> pollingServiceProvider, javax.inject.Provider<ContactBlockingManager> contactApiProvider, javax.inject.Provider<MessagingApi> messagingApiProvider) {
        // Each nesting level stores one field and returns only after the last; a false condition
        // at any level ends in AssertionError, though the flag makes every condition true.
        if ($assertionsDisabled || contactsApiProvider != null) {
            this.contactsApiProvider = contactsApiProvider;
            if ($assertionsDisabled || capabilityServiceProvider != null) {
                this.capabilityServiceProvider = capabilityServiceProvider;
                if ($assertionsDisabled || pollingServiceProvider != null) {
                    this.pollingServiceProvider = pollingServiceProvider;
                    if ($assertionsDisabled || contactApiProvider != null) {
                        this.contactApiProvider = contactApiProvider;
                        if ($assertionsDisabled || messagingApiProvider != null) {
                            this.messagingApiProvider = messagingApiProvider;
                            return;
                        }
                        throw new AssertionError();
                    }
                    throw new AssertionError();
                }
                throw new AssertionError();
            }
            throw new AssertionError();
        }
        throw new AssertionError();
    }

    /**
     * Public factory; the constructor is private, so instances are only made here.
     */
    public static dagger.MembersInjector<NewChatContactListActivity> create(javax.inject.Provider<ContactsApi2> contactsApiProvider, javax.inject.Provider<CapabilityManager> capabilityServiceProvider, javax.inject.Provider<PollingMonitor> pollingServiceProvider, javax.inject.Provider<ContactBlockingManager> contactApiProvider, javax.inject.Provider<MessagingApi> messagingApiProvider) {
        return new NewChatContactListActivity_MembersInjector(contactsApiProvider, capabilityServiceProvider, pollingServiceProvider, contactApiProvider, messagingApiProvider);
    }

    @Override
    public final void injectMembers(NewChatContactListActivity newChatContactListActivity) {
        // A null activity fails fast with NullPointerException before any provider is read.
        if (newChatContactListActivity == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Contacts API injection is delegated first, then the remaining fields are set.
        ContactListActivityMembersInjector.injectContactsApi(newChatContactListActivity, this.contactsApiProvider);
        // Each get() below runs on every injection, so injecting two activities calls each of
        // these four providers twice.
        newChatContactListActivity.capabilityService = this.capabilityServiceProvider.get();
        newChatContactListActivity.pollingService = this.pollingServiceProvider.get();
        newChatContactListActivity.contactApi = this.contactApiProvider.get();
        newChatContactListActivity.messagingApi = this.messagingApiProvider.get();
    }
}
