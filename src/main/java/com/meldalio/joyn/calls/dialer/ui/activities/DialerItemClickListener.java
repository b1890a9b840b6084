/*
 * Routes taps on the dialer result list. The number footer dials the current query, and the
 * add-contact footer opens a new-contact screen prefilled with that query. Any other row places a
 * call to the phone number the adapter maps to that position.
 */
package com.meldalio.joyn.calls.dialer.ui.activities;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.meldalio.joyn.IntentFactory;
import com.meldalio.joyn.calls.dialer.ContactEntry;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.utils.ActivityUtils;

final class DialerItemClickListener implements AdapterView.OnItemClickListener {

    final DialerActivity activity;

    DialerItemClickListener(DialerActivity activity_in) {
        super();
        activity = activity_in;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        if (view == activity.numberFooter) {
            activity.dialNumber(activity.query);
        } else if (view == activity.addContactFooter) {
            ActivityUtils.startActivitySafely(activity, IntentFactory.newContactIntent(activity.query));
        } else {
            // Other rows are contact phones; getContactPhone turns the tapped position into its
            // contact and phone.
            Pair<ContactEntry, Contact.Phone> entry = activity.adapter.getContactPhone(index);
            activity.placeCall(entry.second.getNumber());
        }
    }

}
