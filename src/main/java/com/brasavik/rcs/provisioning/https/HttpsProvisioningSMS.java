package com.brasavik.rcs.provisioning.https;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import com.brasavik.rcs.utils.logger.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filter of the SMS of the provisioning server: a one-time password or a request to configure
 * again is handed to the provisioning manager (as a local broadcast)
 */
public class HttpsProvisioningSMS {

    /**
     * Local broadcasts to the provisioning manager
     */
    public static final String ACTION_OTP_RECEIVED = "com.brasavik.rcs.provisioning.OTP_RECEIVED";
    public static final String ACTION_RECONFIGURATION = "com.brasavik.rcs.provisioning.RECONFIGURATION";
    public static final String EXTRA_OTP = "otp";

    /**
     * Text of the SMS that asks the client to configure again
     */
    private static final String RECONFIGURATION_TEXT = "-rcscfg";

    /**
     * One-time password: 4 to 8 digits alone in the SMS
     */
    private static final Pattern OTP = Pattern.compile("^\\s*(\\d{4,8})\\s*$");

    private final Logger logger = Logger.getLogger(HttpsProvisioningSMS.class.getSimpleName());

    private final Context context;

    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            if (messages == null) {
                return;
            }
            StringBuilder body = new StringBuilder();
            for (SmsMessage message : messages) {
                if (message != null && message.getMessageBody() != null) {
                    body.append(message.getMessageBody());
                }
            }
            handleSms(body.toString());
        }
    };

    /**
     * Constructor: starts filtering the received SMS
     *
     * @param context Context
     */
    public HttpsProvisioningSMS(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        this.context.registerReceiver(smsReceiver, filter);
    }

    /**
     * Hands a provisioning SMS to the manager
     *
     * @param text Text of the SMS
     */
    void handleSms(String text) {
        if (RECONFIGURATION_TEXT.equals(text.trim())) {
            logger.info("Reconfiguration SMS received");
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_RECONFIGURATION));
            return;
        }
        Matcher matcher = OTP.matcher(text);
        if (matcher.matches()) {
            logger.info("One-time password SMS received");
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent(ACTION_OTP_RECEIVED).putExtra(EXTRA_OTP, matcher.group(1)));
        }
    }
}
