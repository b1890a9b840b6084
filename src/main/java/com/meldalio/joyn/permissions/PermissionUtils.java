package com.meldalio.joyn.permissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.brasavik.rcs.provider.ec.CallLogMonitor;
import com.brasavik.rcs.provider.xms.XMSManager;
import com.meldalio.joyn.EmptyHolderZ;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.launcher.MissedCallsObserver;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class helping to check, handle and request permissions based on SDK level.
 */
public final class PermissionUtils {

    /**
     * Checks whether all mandatory permissions have been granted.
     *
     * @param context Context, which is required for permission checking
     */
    public static boolean hasMandatoryPermissions(@NonNull Context context) {
        // Checks the live grant state on every call; nothing is cached.
        return getDeniedPermissions(context, getMandatoryPermissions()).isEmpty();
    }

    /**
     * Checks whether all of the given permissions are granted.
     * @param context Context.
     * @param permissions Permissions to check.
     * @return true if all permissions granted, false otherwise.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        return getDeniedPermissions(context, permissions).isEmpty();
    }

    /**
     * Returns the permissions of the given ones which are not granted so far.
     * @param context Context.
     * @param permissions Permissions to check.
     * @return {@link List<String>} of denied permissions.
     */
    public static List<String> getDeniedPermissions(@NonNull Context context, String[] permissions) {
        // Keeps the input order and any duplicates. An empty input gives an empty list, which the
        // callers above report as all granted.
        List<String> requiredPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                requiredPermissions.add(permission);
            }
        }
        return requiredPermissions;
    }

    /**
     * Handles the grant results and verifies whether all provided permissions were granted
     * during last grant request.
     * @param permissions All permissions for request.
     * @param grantResults Grant results.
     * @return true if all permissions are granted, false otherwise.
     */
    public static boolean allGranted(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // Grant side effects run before the check, so a partly denied result still starts
        // monitoring or reconnects for the entries that were granted.
        handleGrantResults(permissions, grantResults);

        // An empty grantResults, as delivered when the request is interrupted, counts as not
        // granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns an {@link String[]} of all permissions joyn requires to operate properly.
     */
    public static String[] getMandatoryPermissions() {
        // A new array is built on every call, so a caller may change it without affecting others.
        return new String[] {
                //SMS
                Manifest.permission.RECEIVE_SMS,
                //PHONE
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                //CONTACTS
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                //STORAGE
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
    }

    /**
     * permission must not be null. The group name matches only from API 23 on; below that only
     * single permissions count.
     */
    public static boolean isSmsPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && permission.equals(Manifest.permission_group.SMS)) {
            return true;
        } else if (permission.equals(Manifest.permission.SEND_SMS)
                || permission.equals(Manifest.permission.RECEIVE_SMS)
                || permission.equals(Manifest.permission.READ_SMS)
                || permission.equals(Manifest.permission.RECEIVE_WAP_PUSH)){
            return true;
        } else if (permission.equals(Manifest.permission.RECEIVE_MMS)) {
            return true;
        }
        return false;
    }

    /**
     * permission must not be null. GET_ACCOUNTS counts as a contacts permission here.
     */
    public static boolean isContactsPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && permission.equals(Manifest.permission_group.CONTACTS)) {
            return true;
        } else if (permission.equals(Manifest.permission.READ_CONTACTS)
                || permission.equals(Manifest.permission.WRITE_CONTACTS)) {
            return true;
        } else if (permission.equals(Manifest.permission.GET_ACCOUNTS)) {
            return true;
        }
        return false;
    }

    /**
     * permission must not be null. PROCESS_OUTGOING_CALLS counts as a phone permission here.
     */
    public static boolean isPhonePermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && permission.equals(Manifest.permission_group.PHONE)) {
            return true;
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)
                || permission.equals(Manifest.permission.CALL_PHONE)
                || permission.equals(Manifest.permission.READ_CALL_LOG)
                || permission.equals(Manifest.permission.WRITE_CALL_LOG)
                || permission.equals(Manifest.permission.ADD_VOICEMAIL)
                || permission.equals(Manifest.permission.USE_SIP)) {
            return true;
        } else if (permission.equals(Manifest.permission.PROCESS_OUTGOING_CALLS)) {
            return true;
        }
        return false;
    }

    /**
     * grantResults must be at least as long as permissions, and index i of both describes the same
     * permission. Contacts is checked before SMS and phone, and each entry triggers at most one
     * branch.
     */
    public static void handleGrantResults(@NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (PermissionUtils.isContactsPermission(permission)) {
                    if (granted) {
                        // Runs once per granted entry: granting READ_CONTACTS and WRITE_CONTACTS
                        // together refreshes and reconnects twice.
                        refreshAppState();
                    } // dont stop anything, but refresh app state, only in case of grant
                } else if (PermissionUtils.isSmsPermission(permission)) {
                    if (granted) {
                        // SMS monitoring follows the latest result for each entry, so a denial
                        // stops it.
                        XMSManager.getInstance().startXMSMonitoring();
                    } else {
                        XMSManager.getInstance().stopXMSMonitoring();
                    }
                } else if (PermissionUtils.isPhonePermission(permission)) {
                    if (granted) {
                        // Only a grant acts here; a denied phone permission changes nothing.
                        RcsApplication.getInstance().reconnect(false, true, false, false);
                        MissedCallsObserver.register(RcsApplication.getInstance());
                        // Local broadcast, so only receivers in this process get it.
                        Intent intent = new Intent(CallLogMonitor.PERMISSION_PHONE_GRANTED);
                        LocalBroadcastManager.getInstance(RcsApplication.getInstance()).sendBroadcast(intent);
                        refreshAppState();
                    }
                }
            }
        }
    }

    private static void refreshAppState() {
        // The permissions state is refreshed before reconnecting: its subscribers read it anew.
        EventBus.getDefault().post(new EmptyHolderZ());
        RcsApplication.getInstance().reconnect(true, true, true, true);
    }
}
