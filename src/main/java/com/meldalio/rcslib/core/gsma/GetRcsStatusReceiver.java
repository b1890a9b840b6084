/*
 * Answers a status broadcast with two booleans: "rcs", which is always true, and "registration",
 * which reflects whether the core reports an IMS connection.
 */
package com.meldalio.rcslib.core.gsma;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brasavik.rcs.core.Core;

/**
 * Receiver reporting the RCS status and the IMS registration state.
 */
public class GetRcsStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle resultExtras = new Bundle();
        // This flag is a constant and says nothing about the current connection state.
        resultExtras.putBoolean("rcs", true);
        // This is read through a static call at the moment the broadcast arrives, so it is a
        // snapshot, not a live value.
        resultExtras.putBoolean("registration", Core.isImsConnected());
        setResult(Activity.RESULT_OK, null, resultExtras);
    }
}
