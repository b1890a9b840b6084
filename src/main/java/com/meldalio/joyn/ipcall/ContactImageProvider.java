/*
 * Supplies IpCallNotifier with the picture, display name and call-back intent for a remote phone
 * number. Each lookup goes through ContactsApi2 by number. The picture is always a built avatar
 * bitmap: it uses the contact photo when a stored contact exists, and otherwise falls back to the
 * name, a placeholder and a colour derived from the number.
 */
package com.meldalio.joyn.ipcall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.meldalio.joyn.R;
import com.meldalio.joyn.contacts.profile.ui.AvatarBitmapBuilder;
import com.meldalio.joyn.contacts.profile.ui.ContactAvatarDrawable;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactUtils;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

final class ContactImageProvider implements IpCallNotifier.CallDataProvider {

	final IpCallModule module;

	final ContactsApi2 contactManager;

	final Context context;

	ContactImageProvider(IpCallModule module, ContactsApi2 contactsManager, Context context) {
		this.module = module;
		this.contactManager = contactsManager;
		this.context = context;
	}

	@NonNull
	@Override
	public Bitmap getContactPicture(@NonNull PhoneNumber phoneNumber) {
		final String remotePartyName = this.contactManager.getContactName(phoneNumber);

		// Width and height both use the same dimension, so the avatar and the loaded photo are
		// square.
		final int imageSize = this.context.getResources().getDimensionPixelSize(R.dimen.round_profile_view_large_icon_size);
		Contact contact = this.contactManager.getContact(phoneNumber);
		Bitmap contactImage = null;

		// For a number with no stored contact, contactImage stays null and the builder relies on
		// the placeholder, name and colour instead.
		if (null != contact) {
			contactImage = ContactUtils.loadContactPhoto(this.context, contact.getId(), imageSize, imageSize);
		}
		return AvatarBitmapBuilder.create(this.context)
				.setName(remotePartyName)
				.setPhoto(contactImage)
				.setPlaceholder(R.drawable.ic_profile_unknown)
				.setSize(imageSize, imageSize)
				.setBackgroundColor(ContactAvatarDrawable.colorFor(phoneNumber.getNumber()))
				.resetTextColor()
				.setTextSizeRes(R.dimen.round_profile_view_textSize_large)
				.build();
	}

	@NonNull
	@Override
	public String getDisplayName(@NonNull PhoneNumber phoneNumber) {
		return this.contactManager.getContactName(phoneNumber);
	}

	@NonNull
	@Override
	public Intent getCallBackIntent(@NonNull PhoneNumber remoteParty) {
		return IpCallIntents.createVideoCallIntent(context, remoteParty);
	}
}
