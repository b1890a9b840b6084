/*
 * Dagger factory whose create method is typed to yield a DynamicShortcutManager. get() fetches a
 * Context and a ContactsApi2 from the stored providers and hands them to
 * BaseModule.createContactsAdapter. The result is returned only after a null check that throws
 * with the Provides message.
 */
package com.meldalio.joyn;

import android.content.Context;

import com.meldalio.joyn.launcher.DynamicShortcutManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

public final class ContactsHelperFactory implements dagger.internal.Factory
{
    private static final boolean $assertionsDisabled;
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<ContactsApi2> contactsProvider;
    private final BaseModule module;
    
    static {
        // Fixed at true, so the constructor's three null checks are skipped and the arguments are
        // stored exactly as given.
        $assertionsDisabled = true;
    }
    
    private ContactsHelperFactory(final BaseModule module, final javax.inject.Provider<Context> contextProvider, final javax.inject.Provider<ContactsApi2> contactsProvider) {
        if (!ContactsHelperFactory.$assertionsDisabled && module == null) {
            throw new AssertionError();
        }
        this.module = module;
        if (!ContactsHelperFactory.$assertionsDisabled && contextProvider == null) {
            throw new AssertionError();
        }
        this.contextProvider = contextProvider;
        if (!ContactsHelperFactory.$assertionsDisabled && contactsProvider == null) {
            throw new AssertionError();
        }
        this.contactsProvider = contactsProvider;
    }
    
    public static dagger.internal.Factory<DynamicShortcutManager> create(final BaseModule baseModule, final javax.inject.Provider<Context> contextProvider, final javax.inject.Provider<ContactsApi2> contactsProvider) {
        return new ContactsHelperFactory(baseModule, contextProvider, contactsProvider);
    }
    
    @Override
    public final Object get() {
        // Each call queries both providers anew, so whether instances are shared depends on how
        // those providers are scoped, not on this factory.
        return dagger.internal.Preconditions.checkNotNull(BaseModule.createContactsAdapter(this.contextProvider.get(), this.contactsProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
