package com.meldalio.rcslib.jobs;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * A job intent service can't be started from a pending intent: work must go through its
 * enqueueWork. Pending intents for such work are broadcasts to a {@link PendingIntentReceiver},
 * which enqueues the intent it receives on the service that handles its action.
 */
public final class JobIntentServiceHelper {

    private JobIntentServiceHelper() {
    }

    /**
     * Receives the broadcasts of the pending intents made by createPendingIntent; the intent keeps
     * the action and extras of the work intent.
     */
    public abstract static class PendingIntentReceiver extends BroadcastReceiver {
    }

    /**
     * A broadcast pending intent that delivers a copy of the work intent to the receiver class.
     * Without a mutability flag the intent is made mutable, so a remote input can fill in its
     * extras.
     */
    public static PendingIntent createPendingIntent(Context context,
            Class<? extends PendingIntentReceiver> receiver, int requestCode, Intent work, int flags) {
        Intent intent = new Intent(work);
        intent.setClass(context, receiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (flags & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) == 0) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }
}
