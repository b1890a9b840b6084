/*
 * Click handler that opens the contact profile for the chat partner's number with a
 * slide-in-from-right and slide-out-to-left transition.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.meldalio.joyn.R;
import com.meldalio.joyn.contacts.profile.ui.activities.ContactProfileActivity;

final class OpenContactProfileClickListener implements View.OnClickListener {
    final ChatOne2OneActivity activity;

    OpenContactProfileClickListener(ChatOne2OneActivity chatOne2OneActivity) {
        this.activity = chatOne2OneActivity;
    }

    @Override
    public final void onClick(View v) {
        // The animation pair is wrapped in options and passed as a bundle to
        // ActivityCompat.startActivity, which applies it when the profile screen is launched.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this.activity, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        // activity.buddyPhoneNumber must be set by the time of the click, because its number selects the
        // profile.
        ActivityCompat.startActivity(this.activity, ContactProfileActivity.createIntent(this.activity, this.activity.buddyPhoneNumber.getNumber()), options.toBundle());
    }
}
