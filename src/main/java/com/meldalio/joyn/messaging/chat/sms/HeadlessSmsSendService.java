/*
 * An Android service that requires API 19 or later and refuses binding, since onBind returns null;
 * it defines no other behaviour of its own.
 */
package com.meldalio.joyn.messaging.chat.sms;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;

@RequiresApi(Build.VERSION_CODES.KITKAT)
public class HeadlessSmsSendService extends Service {
    public HeadlessSmsSendService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
