/*
 * Dagger members injector that assigns the value from each of its two providers to the service's
 * notifications and contactsManager fields whenever injectMembers is called.
 */
package com.meldalio.joyn.calls.postcall;

import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VoiceNotePlayerServiceInjector implements MembersInjector<VoiceNotePlayerService> {
    /**
     * Fixed to true in the static block, so the constructor's null checks on the providers never
     * throw.
     */
    private static final boolean assertionsOff;
    private final Provider<ChatNotificationManager> notificationsProvider;
    private final Provider<ContactsApi2> contactsManagerProvider;

    private VoiceNotePlayerServiceInjector(Provider<ChatNotificationManager> notificationsProvider,
            Provider<ContactsApi2> contactsManagerProvider) {
        if (!assertionsOff && notificationsProvider == null)   throw new AssertionError();
        this.notificationsProvider = notificationsProvider;
        if (!assertionsOff && contactsManagerProvider == null) throw new AssertionError();
        this.contactsManagerProvider = contactsManagerProvider;
    }

    /**
     * The only way to build an instance, since the constructor is private.
     */
    public static MembersInjector<VoiceNotePlayerService> create(
            Provider<ChatNotificationManager> notificationsProvider,
            Provider<ContactsApi2> contactsManagerProvider) {
        return new VoiceNotePlayerServiceInjector(notificationsProvider, contactsManagerProvider);
    }

    @Override
    public final void injectMembers(VoiceNotePlayerService service) {
        // A null service fails at once with an explicit message instead of a bare field-access
        // error.
        if (service == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // get is called on every injection, so the provider's scoping decides whether services
            // share one instance.
            service.notifications = this.notificationsProvider.get();
            service.contactsManager = this.contactsManagerProvider.get();
        }
    }

    static {
        assertionsOff = true;
    }
}
