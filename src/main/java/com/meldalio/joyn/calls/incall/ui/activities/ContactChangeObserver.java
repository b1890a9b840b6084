/*
 * Updates the call screen each time the observed contact value changes, and does nothing while the
 * activity's contentHidden flag is set. A known contact gets its preferred name, a normal typeface
 * and a photo load whose callback later sets the layout visibility. With no contact, the view
 * model's phone number is resolved to a display name, and the layout and photo are hidden.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.arch.lifecycle.Observer;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.view.View;

import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Shows the name and photo of the call partner, or the number when no contact is known.
 */
final class ContactChangeObserver implements Observer {

    final BaseCallActivity activity;

    ContactChangeObserver(BaseCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(@Nullable Object object) {
        Contact contact = (Contact) object;
        if (!activity.contentHidden) {
            if (contact != null) {
                // The preferences flag chooses whether the preferred name is ordered by last name.
                activity.views.displayName.setText(contact.getPreferredName(
                    JoynPreferences.isContactsOrderLastName(activity.getApplicationContext())));
                // Resets any italic style left on the same view by an earlier update that had no
                // contact.
                activity.views.displayName.setTypeface(Typeface.create(activity.views.displayName.getTypeface(), Typeface.NORMAL));
                activity.views.contactPhoto.loadContactPictureWithCallback(contact.getId(), new PicassoLoadCallback(this), true);
            } else {
                PhoneNumber phoneNumber = activity.viewModel.requirePhoneNumber();
                String displayName = activity.contactsApi.getDisplayName(phoneNumber);
                // a name other than the plain number is shown in italics
                if (!displayName.equals(phoneNumber.getNumber())) {
                    activity.views.displayName.setTypeface(activity.views.displayName.getTypeface(), Typeface.ITALIC);
                }
                activity.views.displayName.setText(displayName);
                // Both the layout and the photo are hidden here directly, because this branch
                // starts no photo load and so no callback follows.
                activity.updateLayout(View.GONE);
                activity.views.contactPhoto.setVisibility(View.GONE);
            }
        }
    }
}
