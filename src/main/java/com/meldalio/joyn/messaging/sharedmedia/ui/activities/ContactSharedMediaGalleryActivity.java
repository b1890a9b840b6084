/*
 * Shows the media gallery of one contact's chat. start puts the number in the intent and, when a
 * photo view is given, adds a shared-element transition. onCreate reads the number back, titles
 * the screen with the contact's name and fills or hides the header photo. It then puts a
 * SharedMediaGalleryFragment for the number's single chat into the content area. picasso and
 * contactsApi must be injected before onCreate uses them.
 */
package com.meldalio.joyn.messaging.sharedmedia.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;

import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.ui.activities.CustomABActivity;
import com.meldalio.joyn.messaging.sharedmedia.ui.fragments.SharedMediaGalleryFragment;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactUtils;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.squareup.picasso.Picasso;

/**
 * The files, pictures and videos exchanged with one contact, under the contact's photo.
 */
public class ContactSharedMediaGalleryActivity extends CustomABActivity {

    private static final String EXTRA_NUMBER = "phoneNumber";
    /**
     * Both sides must use this name: start names the caller's view with it and onCreate gives the
     * header photo the same name, so the transition can pair the two views.
     */
    private static final String TRANSITION_NAME = "ContactProfileActivity:contact_profile_photo";

    // Injected by ContactSharedMediaGalleryActivityMembersInjector
    public Picasso picasso;
    public ContactsApi2 contactsApi;

    /**
     * Opens the gallery of the number; the photo view, when given, moves over into the header.
     */
    public static void start(Activity activity, String number, View sharedPhoto) {
        Intent intent = new Intent(activity, ContactSharedMediaGalleryActivity.class);
        intent.putExtra(EXTRA_NUMBER, number);
        // Without a view there is nothing to animate, so a plain start is used.
        if (sharedPhoto != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedPhoto, TRANSITION_NAME);
            ActivityCompat.startActivity(activity, intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shared_media_gallery;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes first in onCreate, so contactsApi and picasso are set by the time the
        // steps below use them.
        RcsApplication.getRcsComponent().inject(this);
        super.onCreate(savedInstanceState);
        String number = getIntent().getStringExtra(EXTRA_NUMBER);
        // Without a number no chat can be shown, so the screen closes before any view is touched.
        if (number == null) {
            finish();
            return;
        }
        setTitle(contactsApi.getDisplayName(number));
        setSubTitle(R.string.menu_title_shared_media);

        ImageView photo = (ImageView) findViewById(R.id.shared_media_header_photo);
        ViewCompat.setTransitionName(photo, TRANSITION_NAME);
        Contact contact = contactsApi.findContactByNumber(number);
        // The photo is loaded only for a known contact that has a photo; an unknown number, or a
        // contact without a photo, hides the view instead.
        if (contact != null && ContactUtils.hasContactPhoto(this, contact.getId())) {
            // The contact's photo as the provider serves it.
            picasso.load(android.net.Uri.withAppendedPath(android.content.ContentUris.withAppendedId(
                    android.provider.ContactsContract.Contacts.CONTENT_URI, contact.getId()),
                    android.provider.ContactsContract.Contacts.Photo.DISPLAY_PHOTO)).into(photo);
        } else {
            photo.setVisibility(View.GONE);
        }

        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // replacing it again would throw that one away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.shared_media_content, SharedMediaGalleryFragment.newInstance(ChatIdFactory.singleChatId(number)))
                    .commit();
        }
    }
}
