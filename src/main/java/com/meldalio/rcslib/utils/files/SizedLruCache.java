package com.meldalio.rcslib.utils.files;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * LRU cache bounded by the total of sizeOf over its entries rather than by entry count.
 */
public abstract class SizedLruCache<K, V> {

    /**
     * The content of the cache. Use of a <code>LinkedHashMap</code> allows to sort the elements in an access order.
     */
    private Map<K, CacheEntry<V>> cache = Collections
            .synchronizedMap(new LinkedHashMap<K, CacheEntry<V>>(10, 1.5f, true));
    /**
     * The current size of the cache
     */
    private long currentSize = 0;

    /**
     * The maximum size of the cache
     */
    private long maxSize = 1000000;

    public SizedLruCache(long maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Get the size of the provided value
     *
     * @param data the value
     * @return the size of the value
     */
    public abstract long sizeOf(V data);

    /**
     * Insert a value in the cache. If this causes the cache exceeding the maximum authorized size, the least
     * recently accessed values are removed.
     *
     * @param key   the key to identify the value
     * @param value the value to write in the cache
     */
    public final synchronized void put(K key, V value) {
        try {
            if (cache.containsKey(key)) {
                // The old entry's stored size is removed first, so replacing a 40-size value with
                // a 60-size value adds a net 20.
                currentSize -= cache.get(key).getSize();
            }
            cache.put(key, new CacheEntry<V>(value));
            // sizeOf is also called in CacheEntry. It must return the same value for the same
            // object, or currentSize drifts from the stored sizes.
            currentSize += sizeOf(value);
            Timber.d("cache size=%1$s length=%2$s", currentSize, cache.size());
            if (currentSize > maxSize) {
                // A synchronizedMap must be locked while it is iterated. Example with maxSize 100:
                // entries of 30 and 50, then put 40 gives 120. Evicting the 30 brings it to 90 and
                // stops. A single value larger than maxSize evicts everything, itself included.
                synchronized (cache) {
                    Iterator<Map.Entry<K, CacheEntry<V>>> iter = cache.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<K, CacheEntry<V>> entry = iter.next();
                        currentSize -= entry.getValue().getSize();
                        iter.remove();
                        if (currentSize <= maxSize) {
                            break;
                        }
                    }
                }
                Timber.w("Clean cache. New size %1$s/%2$s", cache.size(), maxSize);
            }
        } catch (final Throwable e) {
            Timber.w(e, "Error while saving in cache the key value!");
        }
    }

    /**
     * Test if the cache contains a value for the given key
     *
     * @param key the key
     * @return true if the cache contains the key
     */
    public final boolean contains(K key) {
        return cache.containsKey(key);
    }

    /**
     * Get from the cache a value identified by the given key. Resets the age of this value.
     *
     * @param key the key to identify the value
     * @return the value associated with the key or <code>null</code> if none
     */
    public final V get(K key) {
        if (!cache.containsKey(key)) {
            return null;
        }
        return cache.get(key).getValue();
    }

    private final class CacheEntry<W> {
        private boolean flag = false;
        private W value;
        private long size;

        CacheEntry(W _value) {
            this.value = _value;
            // The size is captured once here, so eviction subtracts exactly what was added.
            size = sizeOf((V) this.value);
        }

        final long getSize() {
            return size;
        }

        public final W getValue() {
            return value;
        }
    }

}
