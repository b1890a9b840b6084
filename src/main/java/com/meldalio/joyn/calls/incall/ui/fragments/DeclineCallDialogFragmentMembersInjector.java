/*
 * Fills the decline overlay's injected fields from the two providers that create takes. create
 * only wraps the providers, and each injectMembers call asks them again, so the providers decide
 * whether a fragment gets a shared or a new instance.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import com.meldalio.joyn.messaging.chat.AlternativeMessagingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Supplies the decline overlay's messaging manager and contacts; each is drawn from its provider
 * on every injectMembers call.
 */
public final class DeclineCallDialogFragmentMembersInjector implements MembersInjector<DeclineCallDialogFragment> {
    private final Provider<AlternativeMessagingManager> messagingManagerProvider;
    private final Provider<ContactsApi2> contactsProvider;

    private DeclineCallDialogFragmentMembersInjector(Provider<AlternativeMessagingManager> messagingManagerProvider,
                                                     Provider<ContactsApi2> contactsProvider) {
        // These checks run only when assertions are enabled; otherwise a null provider fails
        // later, inside injectMembers.
        assert messagingManagerProvider != null;
        this.messagingManagerProvider = messagingManagerProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    public static MembersInjector<DeclineCallDialogFragment> create(Provider<AlternativeMessagingManager> messagingManagerProvider,
                                                                    Provider<ContactsApi2> contactsProvider) {
        return new DeclineCallDialogFragmentMembersInjector(messagingManagerProvider, contactsProvider);
    }

    @Override
    public final void injectMembers(DeclineCallDialogFragment instance) {
        if (instance == null) {
            // A null fragment fails here with an explicit message, before any provider is asked.
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.messagingManager = messagingManagerProvider.get();
        instance.contacts = contactsProvider.get();
    }
}
