/*
 * Starts, detects and ends phone calls. startCall rejects empty or undialable numbers and records
 * the number as pending on the GSM call API. It then dials through TelecomManager on Android 6.0
 * and later, or through an ACTION_CALL intent before that. canEndCall uses the same IntentLauncher
 * checks that endCall branches on. endCall hangs up by broadcasting a hangup intent when the app
 * is the default dialer, and otherwise by reflective calls into the telephony service.
 */
package com.meldalio.joyn.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.brasavik.rcs.utils.DeviceUtils;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.rcslib.calls.CallIntents;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.ActivityUtils;
import timber.log.Timber;

import java.lang.reflect.Method;

public final class CallHelper {

    /**
     * Wraps the number in a tel: URI with no fragment; used for dialing before Android 6.0 and as
     * a probe in canPlaceCall.
     */
    private static Intent createCallIntent(@NonNull String number) {
        final Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.fromParts("tel", number, null));
        return intent;
    }

    public static boolean isCallInProgress(Context context) {
        final TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off-hook both count as a call in progress; a missing TelephonyManager yields
        // false.
        return telephonyManager != null
                && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    public static boolean isInCallWithNumber(Context context, PhoneNumber phoneNumber) {
        // The number match is checked only while a call is in progress, against the remote number
        // the GSM call API reports.
        return isCallInProgress(context)
                && PhoneNumber.areSameNumbers(phoneNumber,
                RcsApplication.getRcsComponent().getGsmCallApi().getRemoteNumber());
    }

    @SuppressLint("MissingPermission")
    public static boolean startCall(Context context,
                                    PhoneNumber phoneNumber,
                                    boolean removeCallerId) {
        // Both checks return before any state is touched, so a rejected number leaves the pending
        // number unchanged.
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            Timber.w("Can not start a call. Empty phone number.");
            return false;
        }

        if (!phoneNumber.isDialable()) {
            Timber.w("Can not start a call. Phone number '%s' is not dialable.", phoneNumber);
            return false;
        }

        // Stored before dialing and not undone if the TelecomManager lookup below fails and false
        // is returned.
        RcsApplication.getRcsComponent().getGsmCallApi().setPendingNumber(phoneNumber);

        String number = phoneNumber.toString();
        // The prefix is added only below Android 6.0; from 6.0 on, removeCallerId has no effect in
        // this method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && removeCallerId) {
            number = "*31#" + phoneNumber.toString();
        }

        Timber.d("Start call to %1$s", number);
        AnalyticsLogger.sendLog("Initiate phonecall");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

            if (telecomManager != null){
                telecomManager.placeCall(Uri.fromParts("tel", number, null), null);
            }
            else{
                Timber.w("Start call manager not available");
                return false;
            }
        } else {
            final Intent intent = createCallIntent(number);

            if (!(context instanceof Activity)) {
                // if this is called outside of an activity context, we need to start a new stack for the activity to be placed in
                Timber.d("Start call to %1$s outside of activity context", number);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Its result is ignored, so true is returned whatever happens during the launch.
            ActivityUtils.startActivitySafely(context, intent);
        }

        return true;
    }

    public static boolean canPlaceCall(Context context) {
        if (!DeviceUtils.isSimReadyDevice(context)) {
            Timber.w("Start call not supported. Invalid SIM state.");
            return false;
        }

        final PackageManager pm = context.getPackageManager();

        // The fixed number is never dialed; it only lets the resolver check whether any activity
        // handles ACTION_CALL on this device.
        return createCallIntent("+49000000001").resolveActivity(pm) != null;
    }

    public static boolean startCallDefault(Context context, PhoneNumber phoneNumber) {
        return startCall(context, phoneNumber, false);
    }

    // Ending calls is possible before Android 8.0 or when this app is the default dialer
    public static boolean canEndCall(Context context) {

        return IntentLauncher.isBeforeOreo() || IntentLauncher.isDefaultDialer(context);
    }

    public static boolean endCall(Context context) {
        // isDefaultDialer is false below Android 6.0, on excluded devices and in SIM agnostic
        // mode, so those cases always take the reflection path.
        if (IntentLauncher.isDefaultDialer(context)) {
            // as default dialer, a hang up intent is broadcast
            Intent hangupIntent = CallIntents.createHangupIntent(context, null);
            context.sendBroadcast(hangupIntent);
            return true;
        } else {
            // otherwise the hidden ITelephony API is called via reflection
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);

            try {
                // Looks up getITelephony on the runtime TelephonyManager class and forces access
                // to it before invoking it.
                Class<?> clazz = Class.forName(telephonyManager.getClass().getName());
                Method method = clazz.getDeclaredMethod("getITelephony");
                method.setAccessible(true);
                Object telephonyService = method.invoke(telephonyManager);
                // The endCall result becomes the return value; any failure, including a missing
                // method or a null manager or service, ends in the catch and yields false.
                return (Boolean) telephonyService.getClass().getMethod("endCall").invoke(telephonyService);
            } catch (Exception ex) {
                Timber.d(ex, "Could not connect to telephony service to hang up the call: ");
                return false;
            }
        }
    }
}
