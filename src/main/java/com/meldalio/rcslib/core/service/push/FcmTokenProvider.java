/*
 * Fetches the Firebase instance-ID token on every call without caching, logs it at debug level,
 * and returns it to PushToken when FCM is enabled.
 */
package com.meldalio.rcslib.core.service.push;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.firebase.iid.FirebaseInstanceId;
import timber.log.Timber;

final class FcmTokenProvider implements PushToken.TokenProvider {

    @Override
    public final String getToken(@NonNull Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        Timber.d("FCM registration token: %s", token);
        return token;
    }
}
