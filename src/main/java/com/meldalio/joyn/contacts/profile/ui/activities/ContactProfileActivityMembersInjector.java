/*
 * A Dagger members injector that fills ContactProfileActivity's picasso and contactsApi fields
 * from the two providers given to create. Each injectMembers call takes fresh values from the
 * providers. Whether the activity gets a shared or a new instance therefore depends on how those
 * providers are scoped.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import com.squareup.picasso.Picasso;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ContactProfileActivityMembersInjector implements MembersInjector<ContactProfileActivity>
{
	private final Provider<Picasso> picassoProvider;
	private final Provider<ContactsApi2> contactsApiProvider;
	private static final boolean assertionsDisabled;

	static
	{
		// With this flag fixed to true, the constructor's null checks never throw. A null provider
		// only surfaces when injectMembers calls get on it.
		assertionsDisabled = true;
	}

	private ContactProfileActivityMembersInjector(final Provider<Picasso> picassoProvider2, final Provider<ContactsApi2> contactsApiProvider2)
	{
		super();
		if (!ContactProfileActivityMembersInjector.assertionsDisabled && picassoProvider2 == null) throw new AssertionError();
		picassoProvider = picassoProvider2;
		if (!ContactProfileActivityMembersInjector.assertionsDisabled && contactsApiProvider2 == null) throw new AssertionError();
		contactsApiProvider = contactsApiProvider2;
	}

	/**
	 * This is the only way to build an instance, since the constructor is private.
	 */
	public static MembersInjector<ContactProfileActivity> create(final Provider<Picasso> picassoProvider2, final Provider<ContactsApi2> contactsApiProvider2)
	{
		return new ContactProfileActivityMembersInjector(picassoProvider2, contactsApiProvider2);
	}

	@Override
	public final void injectMembers(final ContactProfileActivity instance)
	{
		if (instance == null) throw new NullPointerException("Cannot inject members into a null reference");
		instance.picasso = this.picassoProvider.get();
		instance.contactsApi = this.contactsApiProvider.get();
	}
}
