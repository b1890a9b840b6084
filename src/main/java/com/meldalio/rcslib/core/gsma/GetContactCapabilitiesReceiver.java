/*
 * Answers a broadcast that asks for one contact's capabilities. It looks up the contact named in
 * the "contact" string extra through CapabilityApi and copies each capability flag into a result
 * Bundle under a fixed key. It also adds the supported extensions as a string array, then returns
 * everything with RESULT_OK. The keys match those used by the receiver for the device's own
 * capabilities, so a caller can read both results the same way.
 */
package com.meldalio.rcslib.core.gsma;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.meldalio.rcslib.core.api.capability.CapabilityApi;
import com.meldalio.rcslib.core.api.contacts.RcsContactInfo;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

/**
 * Receiver for retrieving contact capabilities.
 */
public class GetContactCapabilitiesReceiver extends BroadcastReceiver {

    /**
     * Looks up the contact given in the "contact" extra and returns its
     * capabilities as result extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String contact = intent.getStringExtra("contact");
        Timber.v("Get contact capabilities for %s", contact);
        new CapabilityApi();
        RcsContactInfo contactInfo = CapabilityApi.getContactInfo(contact);
        Bundle resultExtras = new Bundle();
        // The flags below read this Capabilities object, so a contact with no info or no
        // capabilities cannot produce a partial result.
        final Capabilities capabilities = contactInfo.getCapabilities();
        // These are the same keys used for the device's own capabilities, apart from "standfw",
        // which only that receiver sets.
        resultExtras.putBoolean("chat", capabilities.isImSessionSupported());
        resultExtras.putBoolean("filetransfer", capabilities.isFileTransferSupported());
        resultExtras.putBoolean("filetransfersms", capabilities.isFileTransferSmsSupported());
        resultExtras.putBoolean("imageshare", capabilities.isImageSharingSupported());
        resultExtras.putBoolean("videoshare", capabilities.isVideoSharingSupported());
        resultExtras.putBoolean("geolocpush", capabilities.isGeolocationPushSupported());
        resultExtras.putBoolean("geosmspush", capabilities.isGeolocationPushSmsSupported());
        resultExtras.putBoolean("csvideo", capabilities.isCsVideoSupported());
        resultExtras.putBoolean("presencediscovery", capabilities.isPresenceDiscoverySupported());
        resultExtras.putBoolean("socialpresence", capabilities.isSocialPresenceSupported());
        // A Bundle stores string arrays, not collections, so the extensions are copied into a list
        // and then into a String[] of exactly its size; an empty set gives an empty array, not a
        // missing key.
        List<String> extensions = new ArrayList<String>(capabilities.getSupportedExtensions());
        String[] result = new String[extensions.size()];
        extensions.toArray(result);
        resultExtras.putStringArray("extensions", result);
        // The result data string stays null; the caller gets everything from the extras, which
        // only reach a sender that used an ordered broadcast.
        setResult(Activity.RESULT_OK, null, resultExtras);
    }
}
