/*
 * Confirm callback that clears the rich messaging history through MessagingApi3, then cancels all
 * notifications through the fragment's ChatNotificationManager. Disabling the clear-chats
 * preference comes last, after both clears have been requested, so the entry stays enabled until
 * then.
 */
package com.meldalio.joyn.preferences.ui.settings;

import android.support.v7.preference.Preference;

import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.rcslib.core.api.messaging.MessagingApi3;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ClearChatsAction extends Lambda implements Function0 {

    final ServiceSettingsFragment fragment;

    @Override
    public final Object invoke() {
        MessagingApi3.clearRichHistory();
        ChatNotificationManager notifications = this.fragment.notifications;
        notifications.cancelAllNotifications();
        Preference clearChats = this.fragment.findPreference((CharSequence)"joyn_preferences_clear_chats");
        clearChats.setEnabled(false);
        return Unit.INSTANCE;
    }

    ClearChatsAction(final ServiceSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }
}
