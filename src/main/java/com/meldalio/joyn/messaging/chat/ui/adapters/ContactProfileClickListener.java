/*
 * On click, opens the profile screen for the item's contact. The owning adapter's activity starts
 * it, with a custom transition that slides the new screen in from the right and the old one out to
 * the left.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.meldalio.joyn.R;
import com.meldalio.joyn.contacts.profile.ui.activities.ContactProfileActivity;
import com.meldalio.joyn.messaging.chat.ui.ChatItem;

final class ContactProfileClickListener implements View.OnClickListener {
    final ChatMessageAdapter owner;
    final ChatItem item;

    ContactProfileClickListener(ChatMessageAdapter chatMessageAdapter, ChatItem chatItem) {
        owner = chatMessageAdapter;
        item = chatItem;
    }

    @Override
    public final void onClick(View view) {
        // The options bundle carries the two slide animations, and ActivityCompat passes it along
        // with the intent in place of the default transition.
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(owner.activity, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        ActivityCompat.startActivity(owner.activity, ContactProfileActivity.createIntent(owner.activity, item.getContact()), activityOptionsCompat.toBundle());
    }
}
