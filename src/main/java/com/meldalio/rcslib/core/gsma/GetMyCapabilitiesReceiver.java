/*
 * Answers a broadcast that asks for this device's own capabilities, taken from the RcsSettings
 * singleton. When capabilities are known, it copies each flag into a result Bundle under the same
 * keys the contact receiver uses. It adds "standfw" from the always-on setting and the extensions
 * as a string array. When none are known, it returns an empty Bundle, and the result code is
 * RESULT_OK either way.
 */
package com.meldalio.rcslib.core.gsma;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.settings.RcsSettings;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

/**
 * Receiver for retrieving own capabilities.
 */
public class GetMyCapabilitiesReceiver extends BroadcastReceiver {

    /**
     * Returns the own capabilities as result extras; the extras stay empty
     * when no capabilities are known.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.v("Get my capabilities");
        // A null value means no own capabilities are stored yet; the code then skips every key,
        // and callers must treat missing keys as unknown rather than false.
        Capabilities myCapabilities = RcsSettings.getInstance().getMyCapabilities();
        Bundle resultExtras = new Bundle();
        if (myCapabilities != null) {
            resultExtras.putBoolean("chat", myCapabilities.isImSessionSupported());
            resultExtras.putBoolean("filetransfer", myCapabilities.isFileTransferSupported());
            resultExtras.putBoolean("filetransfersms", myCapabilities.isFileTransferSmsSupported());
            resultExtras.putBoolean("imageshare", myCapabilities.isImageSharingSupported());
            resultExtras.putBoolean("videoshare", myCapabilities.isVideoSharingSupported());
            resultExtras.putBoolean("geolocpush", myCapabilities.isGeolocationPushSupported());
            resultExtras.putBoolean("geosmspush", myCapabilities.isGeolocationPushSmsSupported());
            resultExtras.putBoolean("csvideo", myCapabilities.isCsVideoSupported());
            resultExtras.putBoolean("presencediscovery", myCapabilities.isPresenceDiscoverySupported());
            resultExtras.putBoolean("socialpresence", myCapabilities.isSocialPresenceSupported());
            // Unlike the other flags, this one comes from the settings, not from the Capabilities
            // object.
            resultExtras.putBoolean("standfw", RcsSettings.getInstance().isImAlwaysOn());

            // The set is turned into a String[] because Bundle has no setter for collections; an
            // empty set still writes an empty array.
            List<String> extensions = new ArrayList<String>(myCapabilities.getSupportedExtensions());
            String[] result = new String[extensions.size()];
            extensions.toArray(result);
            resultExtras.putStringArray("extensions", result);
        }
        // This is reached on both paths, so a caller always sees RESULT_OK, even when the Bundle
        // is empty.
        setResult(Activity.RESULT_OK, null, resultExtras);
    }
}
