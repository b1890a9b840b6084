package device;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;

import com.android.internal.telephony.EncodeException;
import com.android.internal.telephony.GsmAlphabet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Stands in for the phone's radio under SmsManager, a GSM one without SMS over IMS: the platform splits a text into
 * parts by its own rules, and each part handed over is sent, its sent intent fired with RESULT_OK as the radio does once
 * the network took it (what was handed over stays recorded, as Robolectric's SmsManager records it); an SMS or a WAP
 * push from the network is handed to the default SMS app.
 */
@Implements(SmsManager.class)
public class Radio extends ShadowSmsManager {

    @Resetter
    public static void reset() {
        ShadowSmsManager.reset();
    }

    /** The phone's one SIM */
    @Implementation
    protected int getSubscriptionId() {
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }

    @Implementation
    protected boolean isImsSmsSupported() {
        return false;
    }

    @Implementation
    @Override
    protected void sendTextMessage(String destination, String center, String text, PendingIntent sent,
            PendingIntent delivered) {
        super.sendTextMessage(destination, center, text, sent, delivered);
        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        sentIntents.add(sent);
        sent(sentIntents);
    }

    @Implementation
    @Override
    protected void sendMultipartTextMessage(String destination, String center, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        super.sendMultipartTextMessage(destination, center, parts, sentIntents, deliveryIntents);
        sent(sentIntents);
    }

    /**
     * Takes an SMS from the network: a GSM SMS-DELIVER of the text from the sender, which the phone hands to its default
     * SMS app (SMS_DELIVER)
     */
    public static void deliver(Context context, String from, String text) throws EncodeException {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service center address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        String digits = from.replace("+", "");
        pdu.write(digits.length());
        byte[] address = PhoneNumberUtils.numberToCalledPartyBCD(from);
        pdu.write(address, 0, address.length);
        pdu.write(0); // protocol identifier
        pdu.write(0); // GSM 7-bit default alphabet
        String stamp = new SimpleDateFormat("yyMMddHHmmss", Locale.ROOT).format(new Date()) + "00";
        for (int i = 0; i < stamp.length(); i += 2) {
            pdu.write(Character.digit(stamp.charAt(i + 1), 10) << 4 | Character.digit(stamp.charAt(i), 10));
        }
        byte[] body = GsmAlphabet.stringToGsm7BitPacked(text); // its length in septets, then the septets
        pdu.write(body, 0, body.length);
        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()})
                .putExtra("format", SmsMessage.FORMAT_3GPP);
        context.sendOrderedBroadcast(toDefaultApp(context, deliver), Manifest.permission.RECEIVE_SMS);
    }

    /**
     * Takes a WAP push of an MMS PDU (a notification) from the network, which the phone hands to its default SMS app
     * (WAP_PUSH_DELIVER)
     */
    public static void push(Context context, byte[] pdu) {
        Intent deliver = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION)
                .setType("application/vnd.wap.mms-message")
                .putExtra("data", pdu);
        context.sendOrderedBroadcast(toDefaultApp(context, deliver), Manifest.permission.RECEIVE_MMS);
    }

    /** As the system does, the intent goes to the default SMS app's receiver of it */
    private static Intent toDefaultApp(Context context, Intent intent) {
        intent.setPackage(Telephony.Sms.getDefaultSmsPackage(context));
        ActivityInfo receiver = context.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo;
        return intent.setComponent(new ComponentName(receiver.packageName, receiver.name));
    }

    private static void sent(ArrayList<PendingIntent> sentIntents) {
        for (int i = 0; sentIntents != null && i < sentIntents.size(); i++) {
            try {
                if (sentIntents.get(i) != null) {
                    sentIntents.get(i).send(ActivityThread.currentApplication(), Activity.RESULT_OK, null);
                }
            } catch (PendingIntent.CanceledException e) {
                // The sender no longer waits for the result
            }
        }
    }
}
