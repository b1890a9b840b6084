package com.brasavik.rcs.provider.settings;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches settings values read through the provider. Any change notified under the settings URI
 * empties the whole cache.
 */
public class RcsSettingsCache {

    private Uri databaseUri;

    /**
     * Settings cache
     */
    protected ConcurrentHashMap<String, String> settingsCache = new ConcurrentHashMap<String, String>();

    /**
     * Constructor
     */
    protected RcsSettingsCache(Context ctx) {
        databaseUri = RcsSettingsData.getContentUri(ctx);
        // Descendant notifications are included, so a change to a single setting row also clears
        // the cache.
        ctx.getContentResolver().registerContentObserver(databaseUri, true, new RcsSettingsContentOberver());
    }

    /**
     * Clears the cache
     */
    private void clearCache() {
        settingsCache.clear();
    }

    /**
     * Stores into cache.
     *
     * @param key Property
     * @param val Value
     */
    protected void cacheParameter(String key, String val) {
        // Null or empty keys and values are not cached. getParameter then returns null, and they
        // are read again each time.
        if (key == null || key.length() <= 0 || val == null || val.length() <= 0) {
            return;
        }
        settingsCache.put(key, val);
    }

    /**
     * Returns the settings parameters from the cache.
     *
     * @param key Property
     * @return Value
     */
    protected String getParameter(String key) {
        return settingsCache.get(key);
    }

    /**
     * RCS settings content observer
     */
    private class RcsSettingsContentOberver extends ContentObserver {

        public RcsSettingsContentOberver() {
            // With no Handler, onChange runs on the thread that delivers the notification, not the
            // main thread.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            clearCache();
        }
    }
}
