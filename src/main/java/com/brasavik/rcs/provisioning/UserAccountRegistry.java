package com.brasavik.rcs.provisioning;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.brasavik.rcs.platform.registry.RegistryFactory;

/**
 * User accounts seen by the stack: the account of the current SIM, the account of the last
 * launch and whether the last launch started a new account
 */
public class UserAccountRegistry {

    private static final String LAST_USER_ACCOUNT = "LastUserAccount";
    private static final String NEW_USER_ACCOUNT = "NewUserAccount";

    /**
     * Returns the account of the current SIM: its subscriber ID
     *
     * @param context Context
     * @return Account, or null when no SIM is readable
     */
    public static String getCurrentUserAccount(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String account = tm != null ? tm.getSubscriberId() : null;
            return account != null && account.length() > 0 ? account : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getLastUserAccount() {
        return RegistryFactory.getFactory().readString(LAST_USER_ACCOUNT, null);
    }

    public static void setLastUserAccount(String account) {
        RegistryFactory.getFactory().writeString(LAST_USER_ACCOUNT, account);
    }

    public static boolean getNewUserAccount() {
        return RegistryFactory.getFactory().readBoolean(NEW_USER_ACCOUNT, false);
    }

    public static void setNewUserAccount(boolean value) {
        RegistryFactory.getFactory().writeBoolean(NEW_USER_ACCOUNT, value);
    }
}
