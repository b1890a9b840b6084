package com.brasavik.rcs.provider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.os.Bundle;
import android.provider.Settings;

import com.brasavik.rcs.platform.AndroidFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Starts the core's platform on the test application the way the program does (manifest OEM
 * meta-data, AndroidFactory), with fresh singletons, and registers the providers a test uses.
 */
public final class CoreTestEnvironment {

    public static final String OEM = "joyn";

    private CoreTestEnvironment() {
    }

    public static Application start(Class<?>... singletons) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("oem", OEM);
        metaData.putString("country_code", "+49");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // A device has an ID, from which the settings' encryption key is derived
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AndroidFactory.setApplicationContext(app);
        for (Class<?> singleton : singletons) {
            Field field = singleton.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        return app;
    }

    public static <T extends ContentProvider> T provider(Class<T> provider, String authority) {
        return Robolectric.buildContentProvider(provider).create("com.brasavik.rcs." + OEM + "." + authority).get();
    }
}
