/*
 * Registers with Google Cloud Messaging using the sender ID from the app's string resources and
 * keeps the resulting token in the instance, so later calls reuse it without registering again.
 */
package com.meldalio.rcslib.core.service.push;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.brasavik.rcs.R;
import timber.log.Timber;

import java.io.IOException;

final class GcmTokenProvider implements PushToken.TokenProvider {

    private String cachedToken;

    @Override
    public final String getToken(@NonNull Context context) {
        if (cachedToken == null) {
            try {
                cachedToken = GoogleCloudMessaging.getInstance(context)
                        .register(context.getString(R.string.gcm_sender_id));
                Timber.d("GCM registration token: %s", cachedToken);
            } catch (IOException e) {
                // A failed registration leaves the cache null, so this call returns null and the
                // next call tries again.
                Timber.v(e, "GCM registration failed");
            }
        }
        return cachedToken;
    }
}
