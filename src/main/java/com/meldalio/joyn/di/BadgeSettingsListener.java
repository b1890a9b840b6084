/*
 * Writes the first-time capability check flag to JoynPreferences from poll events. A stopped poll
 * sets the flag to false and a reset sets it back to true, both through the context passed at
 * construction.
 */
package com.meldalio.joyn.di;

import android.content.Context;

import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.polling.PollingMonitor;

/**
 * Listens for polling monitor callbacks and stores the first time capability check flag
 */
final class BadgeSettingsListener implements PollingMonitor.PollCallback {

    final ApiModule module;

    final Context context;

    BadgeSettingsListener(ApiModule module, Context context) {
        this.module = module;
        this.context = context;
    }

    @Override
    public void onPollStopped() {
        JoynPreferences.setFirstTimeCapCheck(context, false);
    }

    @Override
    public void onPollReset() {
        JoynPreferences.setFirstTimeCapCheck(context, true);
    }
}
