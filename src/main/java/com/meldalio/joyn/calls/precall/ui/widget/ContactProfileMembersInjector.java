/*
 * Dagger members injector that fills the picasso field of a ContactProfileEnCallForm from a
 * provider. create wraps the provider, and each injectMembers call assigns whatever the provider's
 * get returns.
 */
package com.meldalio.joyn.calls.precall.ui.widget;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ContactProfileMembersInjector implements MembersInjector {
    private static final boolean $assertionsOff = true;
    private final Provider<Picasso> picassoProvider;

    private ContactProfileMembersInjector(Provider<Picasso> picassoProvider) {
        // $assertionsOff is a constant true, so this condition always holds and even a null
        // provider is stored without the AssertionError.
        if ($assertionsOff || picassoProvider != null) {
            this.picassoProvider = picassoProvider;
            return;
        }
        throw new AssertionError();
    }

    public static MembersInjector<ContactProfileEnCallForm> create(Provider<Picasso> picassoProvider) {
        return new ContactProfileMembersInjector(picassoProvider);
    }

    @Override
    public final void injectMembers(Object o) {
        // An argument that is not a form fails here with ClassCastException; null passes the cast
        // and is rejected just below.
        ContactProfileEnCallForm contactProfileEnCallForm = (ContactProfileEnCallForm) o;
        if (contactProfileEnCallForm == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        contactProfileEnCallForm.picasso = this.picassoProvider.get();
    }
}
