package com.brasavik.rcs.addressbook;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.brasavik.rcs.R;
import com.brasavik.rcs.provider.settings.OemCustomization;

/**
 * The RCS account of the device: the address book holds the RCS contacts under it. The service
 * is the authenticator of the account type; the account has no credentials of its own.
 */
public class AuthenticationService extends Service {

    /**
     * Returns the account type of the RCS account
     *
     * @param ctx Context
     * @return Account type
     */
    public static String getAccountType(Context ctx) {
        return OemCustomization.customizeString(ctx, "com.brasavik.rcs.account");
    }

    /**
     * Returns the RCS account of the given name
     *
     * @param ctx Context
     * @param username Account name
     * @return Account, or null when there is none
     */
    public static Account getAccount(Context ctx, String username) {
        for (Account account : AccountManager.get(ctx).getAccountsByType(getAccountType(ctx))) {
            if (account.name.equals(username)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Creates the RCS account, and shows its contacts in the address book
     *
     * @param ctx Context
     * @param username Account name
     * @param enableSync Synchronize the contacts of the account
     */
    public static void createRcsAccount(Context ctx, String username, boolean enableSync) {
        Account account = new Account(username, getAccountType(ctx));
        AccountManager.get(ctx).addAccountExplicitly(account, null, null);
        setSync(ctx, username, enableSync);
    }

    /**
     * Removes the RCS account
     *
     * @param ctx Context
     * @param username Account name, or null to remove every RCS account
     */
    @SuppressWarnings("deprecation")
    public static void removeRcsAccount(Context ctx, String username) {
        AccountManager manager = AccountManager.get(ctx);
        for (Account account : manager.getAccountsByType(getAccountType(ctx))) {
            if (username == null || account.name.equals(username)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    manager.removeAccountExplicitly(account);
                } else {
                    manager.removeAccount(account, null, null);
                }
            }
        }
    }

    /**
     * Renames the RCS accounts left with another name by an earlier version to the current name
     *
     * @param ctx Context
     */
    public static void migrateAccounts(Context ctx) {
        String username = ctx.getString(R.string.rcs_core_account_username);
        AccountManager manager = AccountManager.get(ctx);
        for (Account account : manager.getAccountsByType(getAccountType(ctx))) {
            if (!account.name.equals(username) && getAccount(ctx, username) == null) {
                manager.renameAccount(account, username, null, null);
            }
        }
    }

    /**
     * Sets the synchronization of the contacts of the RCS account
     *
     * @param ctx Context
     * @param username Account name
     * @param enable true to synchronize
     */
    public static void setSync(Context ctx, String username, boolean enable) {
        Account account = getAccount(ctx, username);
        if (account == null) {
            return;
        }
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, enable ? 1 : 0);
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, enable);
    }

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    /**
     * Authenticator of the RCS account type: accounts are made by the application only, and have
     * no token
     */
    private static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context ctx) {
            super(ctx);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                String authTokenType, String[] requiredFeatures, Bundle options) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            Bundle result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }
    }
}
