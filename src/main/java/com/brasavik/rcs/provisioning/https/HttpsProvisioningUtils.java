package com.brasavik.rcs.provisioning.https;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provisioning.ProvisioningRegistry;
import com.brasavik.rcs.utils.DeviceUtils;

import java.util.Date;

/**
 * Provisioning utility functions: the state of the current configuration and the address of
 * the provisioning server
 */
public class HttpsProvisioningUtils {

    private static int getCurrentVersion() {
        try {
            return Integer.parseInt(ProvisioningRegistry.getProvisioningVersion().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Is the current configuration in a given disabled (or reset) state
     *
     * @param version Version of the state (see ProvisioningInfo.Version)
     * @return Boolean
     */
    public static boolean isCurrentProvisioningDisabled(String version) {
        return getCurrentVersion() == Integer.parseInt(version);
    }

    /**
     * Is the current configuration disabled (negative version)
     *
     * @return Boolean
     */
    public static boolean isCurrentProvisioningDisabled() {
        return getCurrentVersion() < 0;
    }

    /**
     * Is the current configuration valid: a positive version that has not expired
     *
     * @return Boolean
     */
    public static boolean isCurrentProvisioningConfigurationValid() {
        if (getCurrentVersion() <= 0) {
            return false;
        }
        Date expiration = ProvisioningRegistry.getProvisioningExpirationDate();
        return expiration == null || expiration.after(new Date());
    }

    /**
     * Returns the address of the provisioning server (host[:port], without scheme): the
     * secondary address of the settings when it is the only one to use, else the address of
     * the home network of the SIM (config.rcs.mncXXX.mccYYY.pub.3gppnetwork.org), else the
     * address of the settings for devices without SIM
     *
     * @param context Context
     * @return Address
     */
    public static String getPrimaryUri(Context context) {
        RcsSettings settings = RcsSettings.getInstance();
        String secondary = settings.getSecondaryProvisioningAddress();
        if (settings.isSecondaryProvisioningAddressOnly() && !TextUtils.isEmpty(secondary)) {
            return secondary;
        }
        if (DeviceUtils.isSimReadyDevice(context)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String plmn = tm != null ? tm.getSimOperator() : null;
            if (plmn != null && plmn.length() >= 5) {
                String mcc = plmn.substring(0, 3);
                String mnc = plmn.substring(3);
                if (mnc.length() == 2) {
                    mnc = "0" + mnc;
                }
                return "config.rcs.mnc" + mnc + ".mcc" + mcc + ".pub.3gppnetwork.org";
            }
        }
        return settings.getSimLessProvisioningAddress();
    }
}
