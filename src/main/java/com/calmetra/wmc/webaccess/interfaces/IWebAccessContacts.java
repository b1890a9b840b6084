/*
 * Contacts are looked up by long contact id or by number. Lists come in pages by offset and limit,
 * and getContacts also reports a total count for paging. Avatars and contact lists arrive through
 * nested callbacks, while blocking, colors and single lookups are synchronous.
 */
package com.calmetra.wmc.webaccess.interfaces;

import android.graphics.Bitmap;

import com.calmetra.wmc.webaccess.listeners.WebAccessContactsEventsListener;
import com.calmetra.wmc.webaccess.objects.WebContact;
import com.calmetra.wmc.webaccess.objects.WebUri;

import java.util.List;

public interface IWebAccessContacts {

	void blockNumbers(List<String> numbers);

	List<String> getBlockedNumbers();

	WebContact getContact(String number);

	void getContactAvatar(long contactId, String number, AvatarLoadedCallback callback);

	String getContactBackgroundColor(long contactId);

	void getContacts(int offset, int limit, ContactsLoadedCallback callback);

	void getMostContacted(int offset, int limit, MostContactedLoadedCallback callback);

	String getNumberBackgroundColor(String number);

	void subscribe(WebAccessContactsEventsListener listener);

	void unblockNumbers(List<String> numbers);

	void unsubscribe();

	/**
	 * The background color comes along with the bitmap.
	 */
	interface AvatarLoadedCallback {
		void onAvatarLoaded(String color, Bitmap bitmap);
	}

	interface ContactsLoadedCallback {
		void onContacts(List<WebContact> contacts, int totalCount);
	}

	interface MostContactedLoadedCallback {
		void onMostContacted(List<WebUri> contacts);
	}
}
