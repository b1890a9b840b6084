/*
 * Static entry points that check their preconditions, then pass capability queries to the core's
 * capability service or the contacts store. Single-number and bulk requests throw when the core is
 * missing or not connected to IMS; number checks and contact lookups need neither.
 */
package com.meldalio.rcslib.core.api.capability;

import android.text.TextUtils;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.core.ims.service.capability.CapabilityUtils;
import com.brasavik.rcs.provider.eab.ContactsManager;
import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.api.ClientApi;
import com.meldalio.rcslib.core.api.CoreUnavailableException;
import com.meldalio.rcslib.core.api.contacts.RcsContactInfo;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.List;

public final class CapabilityApi extends ClientApi {

    /**
     * Requests the capabilities of a mobile number from the capability service.
     *
     * @param phoneNumber a valid phone number
     * @return the capabilities returned by the capability service
     */
    public static Capabilities requestCapabilities(PhoneNumber phoneNumber) throws ApiException {
        // Only mobile numbers are accepted; a null or non-mobile number is a caller error, not an
        // ApiException.
        if (phoneNumber == null || !phoneNumber.isMobile()) {
            throw new IllegalArgumentException();
        }

        // The core is checked before IMS state, so a missing core reports CoreUnavailableException
        // rather than the generic message.
        if (Core.getInstance() == null) {
            throw new CoreUnavailableException();
        }

        if (!Core.isImsConnected()) {
            throw new ApiException("Core is not connected to IMS");
        }

        // Passes the raw number string with 0 as the second argument; the result may be null,
        // which the manager's request task treats as still pending.
        return Core.getInstance().getCapabilityService().requestContactCapabilities(phoneNumber.getNumber(), 0);
    }

    public static boolean isCheckableNumber(PhoneNumber phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }

        boolean result = phoneNumber.isMobile();
        // Both checks must pass; a non-mobile number returns false before the utility check runs.
        result = result && CapabilityUtils.isCheckableNumber(phoneNumber.getNumber());
        return result;
    }

    /**
     * Requests the capabilities of all known contacts.
     */
    public static void requestAllCapabilities() throws ApiException {
        if (Core.getInstance() == null) {
            throw new CoreUnavailableException();
        }
        if (!Core.isImsConnected()) {
            throw new ApiException("Core is not connected to IMS");
        }

        // One bulk request covering every contact the contacts manager knows.
        List<String> contacts = ContactsManager.getInstance().getAllContacts();
        Core.getInstance().getCapabilityService().requestContactCapabilities(contacts);
    }

    public static RcsContactInfo getContactInfo(String number) {
        if (TextUtils.isEmpty(number)) {
            throw new IllegalArgumentException();
        }

        // Wraps whatever the contacts manager returns for the number; no core or IMS check is
        // made.
        return new RcsContactInfo(ContactsManager.getInstance().getContactInfo(number));
    }
}
