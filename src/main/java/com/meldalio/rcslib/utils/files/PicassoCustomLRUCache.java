package com.meldalio.rcslib.utils.files;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.squareup.picasso.Cache;

/**
 * Picasso's memory cache of decoded pictures: an eighth of the app's memory, the least recently
 * used pictures dropped first.
 */
public final class PicassoCustomLRUCache implements Cache {

    private final LruCache<String, Bitmap> cache;

    public PicassoCustomLRUCache(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClassMb = am != null ? am.getMemoryClass() : 16;
        cache = new LruCache<String, Bitmap>(memoryClassMb * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public void set(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    @Override
    public int size() {
        return cache.size();
    }

    @Override
    public int maxSize() {
        return cache.maxSize();
    }

    @Override
    public void clear() {
        cache.evictAll();
    }

    /**
     * Drops every picture loaded from the uri, whatever the size or transformation it was made
     * with: Picasso keys start with the uri followed by a line break.
     */
    @Override
    public void clearKeyUri(String uri) {
        for (String key : cache.snapshot().keySet()) {
            if (key.startsWith(uri) && key.length() > uri.length() && key.charAt(uri.length()) == '\n') {
                cache.remove(key);
            }
        }
    }
}
