/*
 * Supplies WebAccessNotifier with the settings for its ongoing notification: a fixed channel id,
 * an accent color taken from the theme chosen in preferences, and an intent that opens
 * WebAccessActivity.
 */
package com.meldalio.joyn.webaccess;

import android.content.Context;
import android.content.Intent;

import com.meldalio.joyn.ThemeUtils;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.joyn.webaccess.ui.activities.WebAccessActivity;
import com.meldalio.rcslib.chatsession.WebAccessNotifier;

final class OngoingCallNotificationConfig implements WebAccessNotifier.NotificationConfig {

    final WebAccessModule module;
    final Context context;

    OngoingCallNotificationConfig(WebAccessModule module, Context context) {
        this.module = module;
        this.context = context;
    }

    @Override
    public final String getChannelId() {
        return "ongoingChannelCalls";
    }

    @Override
    public final int getColor() {
        // The theme preference is read on each call, with 4 used when it is unset, so the color
        // follows the current choice.
        return ThemeUtils.getAccentColor(JoynPreferences.getIntPref(
                context, "pref_ui_theme", 4));
    }

    @Override
    public final Intent getIntent() {
        return new Intent(context, WebAccessActivity.class);
    }

}
