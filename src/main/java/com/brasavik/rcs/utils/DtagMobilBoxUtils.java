package com.brasavik.rcs.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The operator's mailbox (voicemail) and its visual voicemail application: the messages and the
 * thread of the mailbox are left to that application when it is installed
 */
public class DtagMobilBoxUtils {

    /**
     * Is a visual voicemail application other than this one set on the device
     *
     * @param context Application context
     * @return true when installed
     */
    public static boolean isDtMobilboxProInstalled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String vvmPackage;
        try {
            vvmPackage = tm == null ? null : tm.getVisualVoicemailPackageName();
        } catch (SecurityException e) {
            return false;
        }
        return !TextUtils.isEmpty(vvmPackage) && !vvmPackage.equals(context.getPackageName());
    }

    /**
     * Is the address the mailbox number, with its application installed
     *
     * @param context Context
     * @param address Phone number
     * @return true for the mailbox
     */
    public static boolean isDtMobilboxProContact(Context context, String address) {
        if (TextUtils.isEmpty(address) || !isDtMobilboxProInstalled(context)) {
            return false;
        }
        String mailbox = getVoiceMailNumber(context);
        return !TextUtils.isEmpty(mailbox) && PhoneNumberUtils.compare(mailbox, address);
    }

    /**
     * Do the message parts come from the mailbox, with its application installed
     *
     * @param context Context
     * @param messages Message parts
     * @return true for a mailbox message
     */
    public static boolean isDTMobilboxServiceMessage(Context context, SmsMessage[] messages) {
        if (messages == null || messages.length == 0 || messages[0] == null) {
            return false;
        }
        return isDtMobilboxProContact(context, messages[0].getOriginatingAddress());
    }

    /**
     * Is the message a voicemail waiting indication, which other receivers must also get
     *
     * @param messages Message parts
     * @return true for a voicemail indication
     */
    public static boolean isDTHotspotServiceMessage(SmsMessage[] messages) {
        if (messages == null) {
            return false;
        }
        for (SmsMessage message : messages) {
            if (message != null && (message.isMWISetMessage() || message.isMWIClearMessage())) {
                return true;
            }
        }
        return false;
    }

    private static String getVoiceMailNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm == null ? null : tm.getVoiceMailNumber();
        } catch (SecurityException e) {
            return null;
        }
    }
}
