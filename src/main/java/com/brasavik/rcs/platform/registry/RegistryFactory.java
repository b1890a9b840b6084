package com.brasavik.rcs.platform.registry;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasavik.rcs.platform.AndroidFactory;

/**
 * Registry: small values kept by the core outside its databases, in the application's shared
 * preferences
 */
public class RegistryFactory {

    /**
     * Name of the preferences file
     */
    private static final String REGISTRY = "RCS";

    /**
     * Current platform factory
     */
    private static RegistryFactory factory = null;

    public static void loadFactory(RegistryFactory f) {
        factory = f;
    }

    /**
     * Returns the current factory
     *
     * @return Factory or null before the platform is loaded
     */
    public static RegistryFactory getFactory() {
        return factory;
    }

    private SharedPreferences getPreferences() {
        return AndroidFactory.getApplicationContext().getSharedPreferences(REGISTRY, Context.MODE_PRIVATE);
    }

    public String readString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void writeString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public void writeBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
