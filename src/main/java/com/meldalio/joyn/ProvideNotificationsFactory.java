/*
 * Provides a ChatNotificationManager chosen by the device's API level, creating a new helper on
 * every get(). The null check on the module is skipped, because assertionsDisabled is always true.
 */
package com.meldalio.joyn;

import android.os.Build;

import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.joyn.notifications.LegacyNotificationHelper;
import com.meldalio.joyn.notifications.OreoNotificationHelper;

public final class ProvideNotificationsFactory implements dagger.internal.Factory {

    private static final boolean assertionsDisabled;

    private final AppModule module;

    static {
        assertionsDisabled = true;
    }

    private ProvideNotificationsFactory(AppModule module) {
        if (assertionsDisabled || module != null) {
            this.module = module;
        } else {
            throw new AssertionError();
        }
    }

    /**
     * Provides the notification manager, depending on Android version.
     */
    @Override
    public final Object get() {
        // Example: on API 26 or higher this returns an OreoNotificationHelper, and on API 25 a
        // LegacyNotificationHelper. Neither branch can be null, so the check never fails.
        return dagger.internal.Preconditions.checkNotNull(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new OreoNotificationHelper() : new LegacyNotificationHelper(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Public entry point, because the constructor is private.
     */
    public static dagger.internal.Factory<ChatNotificationManager> create(AppModule module) {
        return new ProvideNotificationsFactory(module);
    }
}
