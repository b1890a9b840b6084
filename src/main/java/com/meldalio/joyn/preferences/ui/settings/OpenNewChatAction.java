/*
 * Callback that starts the new-chat contact list with its check-contacts intent and then finishes
 * the hosting activity if the fragment is still attached. The launch comes before the finish, so
 * the settings screen closes only after the new screen has been requested.
 */
package com.meldalio.joyn.preferences.ui.settings;

import android.support.v4.app.FragmentActivity;

import com.meldalio.joyn.messaging.chat.ui.activities.NewChatContactListActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class OpenNewChatAction extends Lambda implements Function0 {

    final ServiceSettingsFragment fragment;

    @Override
    public final Object invoke() {
        this.fragment.startActivity(NewChatContactListActivity.createCheckContactsIntent(this.fragment.getContext()));
        FragmentActivity activity;
        if((activity = this.fragment.getActivity()) != null) {
            activity.finish();
        }

        return Unit.INSTANCE;
    }

    OpenNewChatAction(final ServiceSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
