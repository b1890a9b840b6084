/*
 * A Picasso callback used by ContactInfoObserver. It makes the profile photo visible only after
 * the picture has loaded, and hides the photo again if the load fails.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.view.View;

import com.squareup.picasso.Callback;

final class PhotoLoadCallback implements Callback {
    final ContactInfoObserver observer;

    PhotoLoadCallback(ContactInfoObserver observer) {this.observer = observer;}

    @Override
    public final void onSuccess() {
        observer.activity.profilePhoto.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onError() {
        observer.activity.profilePhoto.setVisibility(View.GONE);
    }
}
