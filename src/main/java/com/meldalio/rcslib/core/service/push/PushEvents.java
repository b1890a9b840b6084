/*
 * Holds two event-name strings, each built by OemCustomization.customizeString from the "gcm"
 * group and a key.
 */
package com.meldalio.rcslib.core.service.push;

import com.brasavik.rcs.provider.settings.OemCustomization;

public interface PushEvents {

    String pushReceivedEvent = OemCustomization.customizeString("gcm", "PUSH_RECEIVED");
    String pushKeyEvent = OemCustomization.customizeString("gcm", "PUSH_KEY");
}
