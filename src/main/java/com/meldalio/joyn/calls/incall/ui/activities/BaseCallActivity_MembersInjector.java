/*
 * Fills a BaseCallActivity's injected fields from two Dagger providers. The static create factory
 * captures the Picasso and contacts providers. Each injectMembers call then pulls one value from
 * each provider and writes it straight into the activity's package-visible fields, so the activity
 * must already be constructed.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import com.squareup.picasso.Picasso;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class BaseCallActivity_MembersInjector implements MembersInjector<BaseCallActivity> {
    private final Provider<ContactsApi2> contactsProvider;
    private final Provider<Picasso> picassoProvider;

    private BaseCallActivity_MembersInjector(Provider<Picasso> picassoProvider,
                                             Provider<ContactsApi2> contactsProvider) {
        // These asserts only run when assertions are enabled; otherwise a null provider is stored
        // and only fails later, inside injectMembers.
        assert picassoProvider != null;
        this.picassoProvider = picassoProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    public static MembersInjector<BaseCallActivity> create(Provider<Picasso> picassoProvider,
                                                               Provider<ContactsApi2> contactsProvider) {
        return
                new BaseCallActivity_MembersInjector(picassoProvider, contactsProvider);
    }

    @Override
    public void injectMembers(BaseCallActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.picasso = picassoProvider.get();
        instance.contactsApi = contactsProvider.get();
    }
}
