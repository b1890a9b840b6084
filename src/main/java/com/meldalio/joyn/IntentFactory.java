/*
 * Builds ready-made Intents for contact, default-app and file-share actions without starting them;
 * the caller launches the result. The default-app builders add FLAG_ACTIVITY_NEW_TASK when given a
 * non-Activity context.
 */
package com.meldalio.joyn;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;

import com.meldalio.joyn.common.IntentLauncher;

import java.io.File;

public final class IntentFactory
{
    /**
     * Reuses the insert-contact intent and adds the number as the phone extra, so the new-contact
     * form opens prefilled.
     */
    public static Intent newContactIntent(final String phoneNumber) {
        final Intent insertContactIntent = newInsertContactIntent();
        insertContactIntent.putExtra("phone", phoneNumber);
        return insertContactIntent;
    }
    
    @TargetApi(23)
    public static Intent newDefaultDialerIntent(final Context context) {
        // Returns null below API 23, so callers must check the result before launching it.
        if (IntentLauncher.isBeforeMarshmallow()) {
            return null;
        }
        final Intent intent = new Intent("android.telecom.action.CHANGE_DEFAULT_DIALER");
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // This extra names this app's package as the dialer to switch to.
        intent.putExtra("android.telecom.extra.CHANGE_DEFAULT_DIALER_PACKAGE_NAME", context.getPackageName());
        return intent;
    }
    
    public static Intent newInsertContactIntent() {
        return new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
    }
    
    public static Intent newDefaultSmsAppIntent(final Context context) {
        final Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Same pattern as the dialer request, but the package goes in the package extra.
        intent.putExtra("package", context.getPackageName());
        return intent;
    }
    
    public static Intent newShareFileIntent(final Uri uri, final Context context) {
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("*/*");
        // The path is turned into a content Uri through the FileProvider with this authority. The
        // file must lie under a path that provider exposes, or getUriForFile throws
        // IllegalArgumentException.
        intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(context, "com.meldalio.joyn.fileprovider", new File(uri.getPath())));
        return Intent.createChooser(intent, context.getString(R.string.file_send_dialog_title));
    }
}
