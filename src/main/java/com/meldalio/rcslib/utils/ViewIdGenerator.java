package com.meldalio.rcslib.utils;

import android.os.Build;
import android.support.annotation.IdRes;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * No view can have id of 0, so counting starts at 1.
 */
@SuppressWarnings("ResourceType")
public final class ViewIdGenerator {

    @IdRes
    private final static AtomicInteger nextId = new AtomicInteger(1);

    @IdRes
    public static int generateId() {

        // API 17 and later use the platform generator; the counter below serves only older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        }

        for (; ; ) {
            final int result = nextId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1; // Roll over to 1, not 0.
            }
            // Retries when another thread moved the counter first. After 0x00FFFFFF is returned,
            // the next id is 1.
            if (nextId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
