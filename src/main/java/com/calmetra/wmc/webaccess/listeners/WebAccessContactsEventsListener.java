/*
 * Additions and changes carry the whole WebContact, while deletions and photo changes carry only
 * the long id. Blocking events name the number.
 */
package com.calmetra.wmc.webaccess.listeners;

import android.graphics.Bitmap;

import com.calmetra.wmc.webaccess.objects.WebContact;

public interface WebAccessContactsEventsListener {

	void onContactAdded(WebContact contact);

	void onContactChanged(WebContact contact);

	void onContactDeleted(long id);

	void onContactPhotoChanged(long id, String color, Bitmap avatar);

	void onNumberBlocked(String number);

	void onNumberUnblocked(String number);
}
