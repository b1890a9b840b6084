/*
 * Dagger members injector that copies a Picasso, a ContactsApi2 and a ContactBlockingManager from
 * their providers into the package-private fields of a ContactImageView. Instances come only from
 * create. Each injectMembers call asks every provider again, so whether views share objects
 * depends on how the providers are bound.
 */
package com.meldalio.joyn.contacts.profile.ui.widget;

import com.squareup.picasso.Picasso;
import com.meldalio.rcslib.core.api.contacts.ContactBlockingManager;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ContactImageViewMembersInjector implements MembersInjector<ContactImageView> {
    private static final boolean assertionsDisabled;
    private final Provider<Picasso> picassoProvider;
    private final Provider<ContactsApi2> contactsServiceProvider;
    private final Provider<ContactBlockingManager> contactUtilsProvider;

    static {
        assertionsDisabled = true;
    }

    private ContactImageViewMembersInjector(Provider<Picasso> picassoProvider,
                                            Provider<ContactsApi2> contactsServiceProvider,
                                            Provider<ContactBlockingManager> contactUtilsProvider) {
        if (!assertionsDisabled && picassoProvider == null) {
            throw new AssertionError();
        }
        this.picassoProvider = picassoProvider;
        if (!assertionsDisabled && contactsServiceProvider == null) {
            throw new AssertionError();
        }
        this.contactsServiceProvider = contactsServiceProvider;
        if (!assertionsDisabled && contactUtilsProvider == null) {
            throw new AssertionError();
        }
        this.contactUtilsProvider = contactUtilsProvider;
    }

    /**
     * The constructor is private, so this static factory is the only way to get an injector.
     */
    public static MembersInjector<ContactImageView> create(Provider<Picasso> picassoProvider,
                                                           Provider<ContactsApi2> contactsServiceProvider,
                                                           Provider<ContactBlockingManager> contactUtilsProvider) {
        return new ContactImageViewMembersInjector(picassoProvider, contactsServiceProvider, contactUtilsProvider);
    }

    @Override
    public final void injectMembers(ContactImageView contactImageView) {
        // A null target fails at once with a clear message instead of a bare NullPointerException
        // on the first field write.
        if (contactImageView == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // These direct field writes need the three fields to stay at least package-visible; making
        // them private would break this class.
        contactImageView.picasso = this.picassoProvider.get();
        contactImageView.contactsService = this.contactsServiceProvider.get();
        contactImageView.contactUtils = this.contactUtilsProvider.get();
    }
}
