/*
 * Makes the contact photo view visible when Picasso finishes loading the picture and hides it when
 * loading fails. It reaches the activity through the ContactDisplayObserver that created it.
 */
package com.meldalio.joyn.calls.precall.ui.activities;

import android.view.View;

import com.squareup.picasso.Callback;

final class PhotoLoadCallback implements Callback {

    private final ContactDisplayObserver observer;

    PhotoLoadCallback(ContactDisplayObserver observer) {
        this.observer = observer;
    }

    @Override
    public final void onSuccess() {
        observer.activity.profilePhoto.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onError() {
        observer.activity.profilePhoto.setVisibility(View.GONE);
    }
}
