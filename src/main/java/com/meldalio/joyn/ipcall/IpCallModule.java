/*
 * Dagger module for IP calls: builds the notifier with its contact and theme providers, the call
 * session, and a fresh IpCallFactory. These providers are unscoped, so each request builds a new
 * instance.
 */
package com.meldalio.joyn.ipcall;

import android.content.Context;

import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.ipcall.IpCallFactory;

import dagger.Module;
import dagger.Provides;

@Module
public final class IpCallModule {
	@Provides
	IpCallNotifier provideCallPresenter(Context context, ContactsApi2 contactsManager) {
		return new IpCallNotifier(
					context,
					new ContactImageProvider(this, contactsManager, context),
					new ThemeProvider(this, context)
				);
	}

	@Provides
	IpCallSession provideIpCallSession(Context context, IpCallFactory sessionFactory) {
		return new IpCallSession(
				context,
				sessionFactory
		);
	}

	@Provides
	IpCallFactory provideSessionFactory() {
		return new IpCallFactory();
	}
}
