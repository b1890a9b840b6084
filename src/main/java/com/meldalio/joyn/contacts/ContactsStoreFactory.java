/*
 * Dagger factory that returns a new ContactsApi, built with no arguments, on every get call. The
 * private constructor makes create the only way in, and checkNotNull throws a NullPointerException
 * with its message if the value is null.
 */
package com.meldalio.joyn.contacts;

import com.meldalio.rcslib.core.api.contacts.ContactsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContactsStoreFactory implements Factory {

    private static final boolean assertionsDisabled = true;

    private final ContactsModule contactsModule;

    private ContactsStoreFactory(ContactsModule module) {
        if (!assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        contactsModule = module;
    }

    public static Factory<ContactsApi> create(ContactsModule module) {
        return new ContactsStoreFactory(module);
    }

    @Override
    public final Object get() {
        return Preconditions.checkNotNull(new ContactsApi(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

}
