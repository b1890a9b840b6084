/*
 * Dagger members injector that sets a CallLogAdapter.ChildViewHolder's picasso and contactsApi
 * fields from two providers; it is built only through create.
 */
package com.meldalio.joyn.calls.history.ui.adapters;

import com.squareup.picasso.Picasso;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

/**
 * Injects the Picasso and contacts providers into a child view holder.
 */
public final class ViewHolderMembersInjector implements dagger.MembersInjector {

    private final javax.inject.Provider<Picasso> picassoProvider;

    private final javax.inject.Provider<ContactsApi2> contactsProvider;

    private ViewHolderMembersInjector(javax.inject.Provider<Picasso> picassoProvider,
            javax.inject.Provider<ContactsApi2> contactsProvider) {
        // These asserts check only when Java assertions are enabled; a null provider otherwise
        // surfaces as a NullPointerException when injectMembers calls get().
        assert picassoProvider != null;
        this.picassoProvider = picassoProvider;
        assert contactsProvider != null;
        this.contactsProvider = contactsProvider;
    }

    public static dagger.MembersInjector<CallLogAdapter.ChildViewHolder> create(javax.inject.Provider<Picasso> picassoProvider,
            javax.inject.Provider<ContactsApi2> contactsProvider) {
        return new ViewHolderMembersInjector(picassoProvider, contactsProvider);
    }

    /**
     * Casting before the null check means a non-holder argument throws ClassCastException, while
     * null throws NullPointerException with the message below. Every call asks each provider for a
     * value.
     */
    @Override
    public final void injectMembers(Object o) {
        CallLogAdapter.ChildViewHolder childViewHolder = (CallLogAdapter.ChildViewHolder) o;
        if (childViewHolder == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            childViewHolder.picasso = picassoProvider.get();
            childViewHolder.contactsApi = contactsProvider.get();
        }
    }
}
