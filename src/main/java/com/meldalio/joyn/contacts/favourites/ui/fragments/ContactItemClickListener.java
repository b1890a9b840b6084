/*
 * Handles a choice in the phone-number dialog for a favourite with several numbers by starting a
 * call to the chosen number. The list position serves as an index into the contact's phones,
 * matching the order in which the dialog adds them.
 */
package com.meldalio.joyn.contacts.favourites.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.meldalio.joyn.calls.precall.PreCallLauncher;
import com.meldalio.rcslib.core.api.contacts.Contact;
import timber.log.Timber;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final FavouritesFragment fragment;
    final Contact contact;
    final boolean withVideo;

    ContactItemClickListener(FavouritesFragment fragment, Contact contact, boolean withVideo) {
        this.fragment = fragment;
        this.contact = contact;
        this.withVideo = withVideo;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check covers a contact whose phones changed while the dialog was open; in
        // that case only a warning is logged.
        if (position >= 0
            && contact.getPhones().length > position) {
            // withVideo, which is true when the enrich-call button was tapped, selects the
            // pre-call flow.
            new PreCallLauncher.Builder(
                    contact.getPhones()[position].getNumber())
                    .setUsePreCall(withVideo)
                    .setActivity(fragment.getActivity())
                    .build()
                    .startCall();

        } else {
            Timber.w("Unable to launch 1-2-1 Chat: contact has changed while displaying the dialog.");
        }
    }
}
