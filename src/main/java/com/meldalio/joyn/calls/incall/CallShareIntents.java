package com.meldalio.joyn.calls.incall;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.meldalio.joyn.calls.incall.ui.InCallOption;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderActivity;
import com.meldalio.joyn.calls.incall.ui.activities.CallCommanderDefaultDialerActivity;
import com.meldalio.joyn.calls.incall.ui.activities.VideoShareActivity;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Contains a set of Intent constructors to start the content sharing Activities.
 */
public final class CallShareIntents {

    /**
     * Creates a common base for all in call sharing intents.
     * @param context The Android context to use to create them.
     * @param option An in call option.
     * @return A common base intent to add extras to.
     */
    private static Intent buildIntent(@NonNull Context context, @NonNull InCallOption option) {
        // Every share intent is built here. The same extras land on either activity, depending on
        // whether the app is the default dialer.
        if (IntentLauncher.isDefaultDialer(context)) {
            return CallCommanderDefaultDialerActivity.createOptionIntent(context, option);
        } else {
            return CallCommanderActivity.createOptionIntent(context, option);
        }
    }

    /**
     * Creates an Intent to launch a location share session.
     * @param context The Android context with which to create it.
     * @param contact The interlocutor in the session.
     * @param sessionId The id of the session to access.
     * @return An Intent to use to access the location share session.
     */
    public static Intent locationIntent(Context context, PhoneNumber contact, String sessionId) {
        // Location, sketch and map intents differ only in the option they pass.
        Intent intent = buildIntent(context, InCallOption.LOCATION);
        // All builders use the same keys, sessionId and phoneNumber. Keep them in step across
        // every intent.
        intent.putExtra("sessionId", sessionId);
        // contact must not be null, because it is dereferenced here.
        intent.putExtra("phoneNumber", contact.getNumber());
        return intent;
    }

    /**
     * Creates an Intent to launch a file share session.
     * @param context The Android context with which to create it.
     * @param contact The interlocutor in the session.
     * @param sessionId The id of the session to access.
     * @param fileName The name of the file to transfer.
     * @param fileSize The size of the file to transfer.
     * @param fileMimeType The mime type of the file to transfer.
     * @param thumbName The thumbnail of the file to transfer.
     * @return An Intent to use to access the file share session.
     */
    public static Intent fileIntent(Context context, PhoneNumber contact, String sessionId,
                                    String fileName, long fileSize, String fileMimeType, byte[] thumbName) {
        Intent intent = buildIntent(context, InCallOption.FILE);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("phoneNumber", contact.getNumber());
        intent.putExtra("fileName", fileName);
        // Stored as a long extra, so it must be read back as a long.
        intent.putExtra("fileSize", fileSize);
        intent.putExtra("fileMimeType", fileMimeType);
        // The thumbnail bytes are stored under thumbName as given, and may be null.
        intent.putExtra("thumbName", thumbName);
        return intent;
    }

    /**
     * Creates an Intent to launch an image share session.
     * @param context The Android context with which to create it.
     * @param contact The interlocutor in the session.
     * @param sessionId The id of the session to access.
     * @param fileName The name of the file to transfer.
     * @param fileSize The size of the file to transfer.
     * @param thumbName The thumbnail of the file to transfer.
     * @return An Intent to use to access the image share session.
     */
    public static Intent imageIntent(Context context, PhoneNumber contact, String sessionId,
                                     String fileName, long fileSize, byte[] thumbName) {
        Intent intent = buildIntent(context, InCallOption.IMAGE);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("phoneNumber", contact.getNumber());
        intent.putExtra("fileName", fileName);
        intent.putExtra("fileSize", fileSize);
        // Unlike fileIntent, no mime type is added.
        intent.putExtra("thumbName", thumbName);
        return intent;
    }

    /**
     * Creates an Intent to launch a video share session.
     * @param context The Android context with which to create it.
     * @param contact The interlocutor in the session.
     * @param sessionId The id of the session to access.
     * @return An Intent to use to access the video share session.
     */
    public static Intent videoIntent(Context context, PhoneNumber contact, String sessionId) {
        Intent intent;
        // When the video activity is running in a non-zero state, the invitation goes straight to
        // it. That intent gets none of the extras added in the else branch.
        if (VideoShareActivity.isActive() && VideoShareActivity.getAcceptState() != 0) {
            intent = VideoShareActivity.createIncomingIntent(context, contact, sessionId);
        } else {
            intent = buildIntent(context, InCallOption.VIDEO);
            intent.putExtra("sessionId", sessionId);
            intent.putExtra("phoneNumber", contact.getNumber());
        }
        return intent;
    }

    /**
     * Creates an Intent to launch a sketch share session.
     * @param context The Android context with which to create it.
     * @param contact The interlocutor in the session.
     * @param sessionId The id of the sketch share session to access.
     * @return An Intent to use to access the sketch share session.
     */
    public static Intent sketchIntent(Context context, PhoneNumber contact, String sessionId) {
        // Same shape as the location and map intents, but with the sketch option.
        Intent intent = buildIntent(context, InCallOption.SKETCH);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("phoneNumber", contact.getNumber());
        return intent;
    }

    /**
     * Creates an Intent to launch a map share session.
     * @param context The Android context with which to create it.
     * @param contact The interlocutor in the session.
     * @param sessionId The id of the session to access.
     * @return An Intent to use to access the map share session.
     */
    public static Intent mapIntent(Context context, PhoneNumber contact, String sessionId) {
        // Same shape as the location and sketch intents, but with the map option.
        Intent intent = buildIntent(context, InCallOption.MAP);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("phoneNumber", contact.getNumber());
        return intent;
    }
}
