/*
 * Run after a delay by animateVisibility: makes the view visible at zero scale and alpha, then
 * animates both to full. Clearing the listener drops any left over from an earlier animation.
 */
package com.meldalio.joyn.contacts.profile.ui.activities;

import android.view.View;

final class FadeInRunnable implements Runnable {

    final ContactProfileActivity activity;
    final View view;

    FadeInRunnable(ContactProfileActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().scaleX(1f).scaleY(1f).alpha(1f).setListener(null);
    }
}
