/*
 * Watches the combined mms-sms content provider, including its descendant URIs, and forwards every
 * change notification to its UpdateScheduler. onStart registers the observer once and undoes the
 * registered flag if registration throws. onStop always unregisters and logs instead of failing
 * when the observer was not registered.
 */
package com.meldalio.joyn.messaging.chat.xms;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.meldalio.rcslib.utils.LifecycleCallback;

import timber.log.Timber;

final class SmsMmsContentMonitor implements LifecycleCallback {

    private static final Uri mmsSmsUri = Uri.parse("content://mms-sms/");

    private Context context;
    private UpdateScheduler listener;
    /**
     * A single observer instance is reused, so onStop unregisters the same object that onStart
     * registered.
     */
    private ProviderObserver observer = new ProviderObserver();

    private boolean registered = false;
    private boolean monitoring = false;

    public SmsMmsContentMonitor(UpdateScheduler listener, Context context) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void onStart() {
        if (registered) {
            return;
        }
        // Set before registering so a second onStart is ignored; cleared again if registration
        // throws.
        registered = true;

        try {
            context.getContentResolver().registerContentObserver(mmsSmsUri, true, observer);
        } catch (Exception err) {
            Timber.d("Failed on registering the observer");
            registered = false;
            return;
        }

        monitoring = true;
        Timber.d("Monitor started!");
    }

    @Override
    public final void onStop() {
        try {
            context.getContentResolver().unregisterContentObserver(observer);
        } catch (Exception err) {
            Timber.d("Content observer not registered");
        }
        registered = false;
        monitoring = false;
        Timber.d("Monitor stoped!");
    }

    private final class ProviderObserver extends ContentObserver {
        public ProviderObserver() {
            // With a null Handler, onChange runs on the thread that delivers the notification
            // instead of being posted to a looper.
            super(null);
        }

        @Override
        public final void onChange(boolean selfChange) {
            if (listener != null) {
                listener.scheduleUpdateCheck();
            }
        }
    }

    /**
     * Implemented by MmsSmsManager, which merges the change bursts into one delayed check.
     */
    protected interface UpdateScheduler {
        void scheduleUpdateCheck();
    }

}
