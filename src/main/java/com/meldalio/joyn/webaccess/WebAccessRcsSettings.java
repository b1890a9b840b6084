/*
 * Exposes values from the RcsSettings singleton through SessionInfo2. Every getter reads
 * RcsSettings.getInstance() on each call and returns the value unchanged. The interface's names
 * map onto the web-extension server URL and the ICE server address and credential getters.
 */
package com.meldalio.joyn.webaccess;

import android.util.Pair;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.rcslib.chatsession.SessionInfo2;

import java.util.Calendar;
import java.util.List;

final class WebAccessRcsSettings implements SessionInfo2 {

    private final WebAccessModule module;

    WebAccessRcsSettings(WebAccessModule module) { this.module = module; }

    @Override
    public final String getSessionId() {
        return RcsSettings.getInstance().getWebExtensionServerUrl();
    }

    @Override
    public final List<String> getParticipants() {
        return RcsSettings.getInstance().getIceServersAddress();
    }

    @Override
    public final Pair<String, String> getEndpoints() {
        return RcsSettings.getInstance().getIceServersCredentials();
    }

    @Override
    public final boolean isGroupSession() {
        // When the web extension is disabled, the result is false. Otherwise it depends on
        // comparing the current time with the Calendar built below.
        if (RcsSettings.getInstance().isWebExtensionEnabled()) {
            // only available until today's date in the year 2019
            final Calendar privateDemoEndTime = Calendar.getInstance();
            // Only the year field is overwritten, so the comparison point keeps today's month, day
            // and time. before() then compares a fresh current time against it.
            privateDemoEndTime.set(Calendar.YEAR, 2019);
            return Calendar.getInstance().before(privateDemoEndTime);
        }

        return false;
    }
}
