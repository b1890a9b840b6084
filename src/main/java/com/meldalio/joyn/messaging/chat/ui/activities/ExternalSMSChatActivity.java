package com.meldalio.joyn.messaging.chat.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldalio.joyn.messaging.chat.ChatIntents;

import timber.log.Timber;

/**
 * Where other apps send "sms:", "smsto:", "mms:" and "mmsto:" links while this app handles SMS:
 * the chat with the number opens, with the link's text ready to send.
 */
public class ExternalSMSChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = intent.getData();
        // The part after the scheme is the number; several numbers are separated by commas, and
        // the chat opens with the first.
        String recipients = data != null ? data.getSchemeSpecificPart() : null;
        if (recipients != null && recipients.indexOf('?') >= 0) {
            recipients = recipients.substring(0, recipients.indexOf('?'));
        }
        String number = TextUtils.isEmpty(recipients) ? null : recipients.split(",")[0].trim();
        if (TextUtils.isEmpty(number)) {
            Timber.w("No recipient in %s", data);
            finish();
            return;
        }
        Intent chat = ChatIntents.createOne2OneChatIntent(this, number, true);
        String body = intent.getStringExtra("sms_body");
        if (!TextUtils.isEmpty(body)) {
            chat.putExtra("sharedText", body);
        }
        startActivity(chat);
        finish();
    }
}
