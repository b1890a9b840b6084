package com.meldalio.joyn.calls.incall.ui.activities;

import android.view.View;

import com.squareup.picasso.Callback;

final class PicassoLoadCallback implements Callback {

    final ContactChangeObserver parent;

    PicassoLoadCallback(ContactChangeObserver parent) {
        this.parent = parent;
    }

    @Override
    public final void onSuccess() {
        // Success makes the layout visible and an error hides it, as the contact photo load ends.
        parent.activity.updateLayout(View.VISIBLE);
    }

    @Override
    public final void onError() {
        parent.activity.updateLayout(View.GONE);
    }
}
