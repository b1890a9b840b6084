/*
 * Logs screen start and stop and free-text events only while the static enabled flag is set. On
 * the first enabled logStart, it reads the default phone number, encrypts it, counts RCS contacts
 * and logs these values. It then sets initialized, so later starts log only the owner's class
 * name.
 */
package com.meldalio.joyn.common;

import android.content.Context;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.core.api.contacts.ContactsApi;
import com.meldalio.rcslib.core.telephony.PhoneNumbers;
import com.brasavik.rcs.utils.CryptoUtils;

import java.util.HashMap;
import java.util.Map;
import timber.log.Timber;

/**
 * Logs analytics events while enabled.
 */
public final class AnalyticsLogger  {

	private static boolean enabled;
	/**
	 * Set after the first enabled logStart, so the phone-number lookup, encryption and contact
	 * count run only once per process.
	 */
	private static boolean initialized;

	public static void logStart(Context owner) {

		if(!enabled) return;
		Timber.v("onStart %1$s", owner.getClass().getName());
		if(initialized)
			return;

		if(enabled)
		{
			String phoneNumber = PhoneNumbers.getDefaultPhoneNumber(owner).getNumber();
			RcsApplication.getRcsComponent().getContactsApi();
			int count = ContactsApi.getRcsContacts().size();
			String userId = CryptoUtils.getInstance().encrypt(phoneNumber);
			Timber.v("encrypt userId {userid: %1$s; encrUserid: %2$s}", phoneNumber, userId);

			if(enabled) 
				Timber.d("setUserId: %1$s", userId);

			// The contact count is logged as text, so 12 contacts becomes "12".
			String strCount = String.valueOf(count);

			if(enabled) {
				Timber.d("sendLog %1$s {%2$s:%3$s}", "Joyn Contacts", "count", strCount);
				Map<String, String> params = new HashMap<String, String>();
				params.put("count", strCount);
			}
		}

		initialized = true;
	}

	public static void sendLog(String text) {
		if(!enabled)
			return;

		Timber.d("sendLog %1$s", text);
	}

	public static void logStop(Context owner)
	{
		if(!enabled)
			return;

		Timber.v("onStop %1$s", owner.getClass().getName());
	}
}
