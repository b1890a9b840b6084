/*
 * Dagger injector that sets SpamHistoryActivity's contacts field from one provider. As
 * assertionsDisabled is true, a null provider passes the constructor and only fails when get() is
 * called.
 */
package com.meldalio.joyn.messaging.spam.ui.activities;

import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SpamHistoryActivityMembersInjector implements MembersInjector<SpamHistoryActivity> {
    private final Provider<ContactBlockingManager> contacts;

    private SpamHistoryActivityMembersInjector(Provider<ContactBlockingManager> contacts) {
        if (!assertionsDisabled && contacts == null) {
            throw new AssertionError();
        }
        this.contacts = contacts;
    }

    @Override
    public final void injectMembers(SpamHistoryActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is read again on each call, so injecting twice replaces the field with
        // whatever get() returns then.
        instance.contacts = contacts.get();
    }

    public static MembersInjector<SpamHistoryActivity> create(Provider<ContactBlockingManager> contacts) {
        return new SpamHistoryActivityMembersInjector(contacts);
    }

    private static final boolean assertionsDisabled = true;

}
