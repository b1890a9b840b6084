package com.meldalio.joyn.messaging.chat.mms;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.meldalio.rcslib.utils.LifecycleCallback;
import timber.log.Timber;

public final class MmsContentMonitor implements LifecycleCallback {

    private static final Uri MMS_URI = Uri.parse("content://mms");

    private MmsContentObserver observer = null;

    private MmsChangeListener listener = null;

    private boolean started = false;

    private boolean monitoring = false;

    private Context context;

    public interface MmsChangeListener {

        void onMmsChanged();
    }

    public MmsContentMonitor(MmsChangeListener listener, Context context) {
        this.observer = new MmsContentObserver();

        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onStart() {
        if (started) {
            return;
        }

        started = true;

        // The true argument also reports changes to descendant URIs, such as individual messages
        // and their parts.
        context.getContentResolver().registerContentObserver(MMS_URI, true, observer);

        monitoring = true;

        Timber.d("Monitor started!");
    }

    @Override
    public void onStop() {

        // Calling onStop without a prior onStart still reaches here; any exception from
        // unregistering is logged and ignored.
        try {
            context.getContentResolver().unregisterContentObserver(observer);
        } catch (Exception e) {
            Timber.d("Content observer not registered");
        }

        started = false;
        monitoring = false;

        Timber.d("Monitor stoped!");
    }

    private final class MmsContentObserver extends ContentObserver {

        public MmsContentObserver() {
            // A null Handler makes onChange run directly on a binder thread, so the listener must
            // not assume it is on the main thread.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {

            if (listener != null) {
                listener.onMmsChanged();
            }

        }
    }
}
