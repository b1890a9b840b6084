package com.meldalio.joyn.preferences.ui.settings;

import android.support.v4.app.FragmentActivity;

import com.meldalio.joyn.messaging.chat.ui.activities.NewChatContactListActivity;

final class OpenNewChatAction extends b.f.b.k implements b.f.a.a_2 {

    final ServiceSettingsFragment fragment;

    /**
     * Opens the contact-check chat screen, then finishes the host activity, so going back does not
     * return to these settings.
     */
    @Override
    public final Object a() {
        this.fragment.startActivity(NewChatContactListActivity.createCheckContactsIntent(this.fragment.getContext()));
        FragmentActivity activity;
        if((activity = this.fragment.getActivity()) != null) {
            activity.finish();
        }

        return b.m.a;
    }

    OpenNewChatAction(final ServiceSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
