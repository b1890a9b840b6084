package com.meldalio.joyn;

import android.content.Context;

import com.meldalio.joyn.launcher.DynamicShortcutManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

/**
 * Produces the DynamicShortcutManager from a context and the contacts API; the constructor is
 * private, so create is the only way in.
 */
public final class ContactsHelperFactory implements a.a.b_2
{
    private static final boolean $assertionsDisabled;
    private final javax.a.a_2<Context> contextProvider;
    private final javax.a.a_2<ContactsApi2> contactsProvider;
    private final BaseModule module;
    
    static {
        $assertionsDisabled = true;
    }
    
    private ContactsHelperFactory(final BaseModule module, final javax.a.a_2<Context> contextProvider, final javax.a.a_2<ContactsApi2> contactsProvider) {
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
    
    public static a.a.b_2<DynamicShortcutManager> create(final BaseModule baseModule, final javax.a.a_2<Context> contextProvider, final javax.a.a_2<ContactsApi2> contactsProvider) {
        return new ContactsHelperFactory(baseModule, contextProvider, contactsProvider);
    }
    
    /**
     * Both providers are read on every call, context first, and the result comes from
     * BaseModule.createContactsAdapter; nothing is cached here.
     */
    @Override
    public final Object a() {
        return (DynamicShortcutManager)a.a.d_2.a(BaseModule.createContactsAdapter(this.contextProvider.a(), this.contactsProvider.a()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
