package com.meldalio.rcslib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.meldalio.joyn.R;

/**
 * Activity utilities.
 */
public final class ActivityUtils {
    /**
     * Starts given intent using context passed as parameter.
     * Begins additional transition animation with modal style.
     *
     * @param fromActivity Activity to start from.
     * @param intent       Intent to start with.
     */
    public static void startActivityWithAnimation(final Activity fromActivity,
                                                  final Intent intent) {
        fromActivity.startActivity(intent);
        // Must directly follow startActivity, as it sets the animation for the transition just
        // started.
        fromActivity.overridePendingTransition(R.anim.modal_in_front, R.anim.modal_in_back);
    }

    /**
     * Starts given intent using context.
     * Catch Exception if the activity was not found
     *
     * @param context Context to start from.
     * @param intent  Intent to start with.
     */
    public static void startActivitySafely(final Context context,
                                           final Intent intent) {
        try {
            // Only a missing target activity is caught and shown as a toast; other failures, such
            // as a SecurityException, still propagate.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
