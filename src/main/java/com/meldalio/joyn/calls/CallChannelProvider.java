/*
 * Supplies the call notifier with an accent color taken from the saved theme preference, and two
 * fixed notification channel ids that keep ongoing calls apart from incoming ones.
 */
package com.meldalio.joyn.calls;

import android.content.Context;

import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.calls.CallNotifier;

final class CallChannelProvider implements CallNotifier.NotificationConfig {

    final CallComponents module;
    final Context context;

    CallChannelProvider(CallComponents module, Context context) {
        this.module = module;
        this.context = context;
    }

    @Override
    public final int getColorRes() {
        // Reads the "pref_ui_theme" int preference with 4 passed as the default, then lets
        // ThemeUtils turn that theme index into the accent color value.
        int accentId = JoynPreferences.getIntPref(context, "pref_ui_theme", 4);
        return ThemeUtils.getAccentColor(accentId);
    }

    @Override
    public final String getOngoingChannelId() {
        return "ongoingChannelCalls";
    }

    @Override
    public final String getIncomingChannelId() {
        return "incomingChannelCalls";
    }

}
