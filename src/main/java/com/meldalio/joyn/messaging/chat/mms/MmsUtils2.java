/*
 * Helpers for locating MMS data on the device. getMmsUri maps a stored MMS to its system provider
 * URI. getMmsAttachmentFile returns a readable file for an MMS attachment; when needed, it copies
 * the part out of the MMS provider into an mms folder under the app's file root.
 * isMmsAutoRetrieveEnabled combines the default-SMS-app state, two preferences and the roaming
 * state into one decision.
 */
package com.meldalio.joyn.messaging.chat.mms;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.xms.MmsContent;
import com.brasavik.rcs.provider.xms.XMS;
import com.brasavik.rcs.utils.AppUtils;
import com.brasavik.rcs.utils.CloseableUtils;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.files.FileUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MmsUtils2 {

    private static final Uri MMS_PART_URI = Uri.parse("content://mms/part");

    /**
     * Returns an URI of an existing MMS.
     */
    public static Uri getMmsUri(com.brasavik.rcs.provider.xms.Mms mms) {
        if (mms == null || mms.getId() < 0) {
            return Uri.EMPTY;
        }

        return ContentUris.withAppendedId(android.provider.Telephony.Mms.CONTENT_URI, mms.getId());
    }

    /**
     * Returns File of MMS Attachment for a given MMS id.
     */
    public static File getMmsAttachmentFile(Context context, long mmsId) {

        MmsContent mmsContent = XMS.getInstance().getMmsContent(mmsId);

        // Returns null when no content record exists for this MMS id.
        if (mmsContent == null) {
            return null;
        }

        File originalFile = new File(mmsContent.getData());
        String extension = FilePathUtils.getFileExtension(originalFile);

        // The stored file is used as it is only when it exists, is readable and already has an
        // extension; otherwise a named copy is used or made.
        if (originalFile.exists() && originalFile.canRead()
                && !StringUtils2.isBlank(extension)) {
            return originalFile;
        }

        if (StringUtils2.isBlank(extension)) {
            // A file without an extension gets the suffix of its MIME type; if none can be derived
            // either, no file is returned.
            extension = MimeType.fromMimeType(mmsContent.getMimeType()).getSuffix();
        }

        if (StringUtils2.isBlank(extension)) {
            return null;
        }

        // copy of the attachment in the MMS folder
        File folder = new File(RcsSettings.getInstance().getFileRootDirectory() + "//mms");
        // The name combines MMS id, content date and extension, e.g. id 42, date 5000 and
        // extension jpg give mms_attachment_42_5000.jpg, so the same attachment always maps to the
        // same copy.
        File targetFile = new File(folder, String.format("mms_attachment_%s_%s.%s", mmsId,
                mmsContent.getDate(), extension));

        // An existing non-empty copy is reused if its size matches the original or if the original
        // reports zero length, which File.length also does when the file is missing; a size
        // mismatch deletes the copy so it is written again.
        if (targetFile.exists() && targetFile.length() > 0) {
            // check if file sizes are the same
            if (targetFile.length() == originalFile.length()) {
                return targetFile;
            } else if (originalFile.length() == 0) {
                return targetFile;
            } else {
                targetFile.delete();
            }
        }

        InputStream input = null;
        BufferedOutputStream output = null;

        try {
            Uri contentUri;
            if (mmsContent == null || mmsContent.getId() < 0) {
                contentUri = Uri.EMPTY;
            } else {
                // The bytes are read from the MMS part URI using the part's own id, not the MMS
                // id.
                contentUri = ContentUris.withAppendedId(MMS_PART_URI, mmsContent.getId());
            }

            input = context.getContentResolver().openInputStream(contentUri);
            if (input == null) {
                return null;
            }

            if (!folder.exists()) {
                // The folder is created only just before writing, so a failed stream lookup does
                // not create it.
                folder.mkdirs();
            }

            output = new BufferedOutputStream(new FileOutputStream(targetFile));
            FileUtils2.copyStream(input, output);

        } catch (IOException e) {

            return null;
        } finally {
            CloseableUtils.close(input);
            CloseableUtils.close(output);
        }

        return targetFile;

    }

    public static boolean isMmsAutoRetrieveEnabled(Context context) {

        boolean defaultSmsApp = AppUtils.isDefaultSmsApp(context);

        // Both preferences default to true, so without saved values the result depends only on the
        // default-SMS-app check.
        boolean autoRetrieveMms = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("joyn_preferences_extended_sms_auto_retrieve_mms", true);

        boolean autoRetrieveMmsInRoaming = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("joyn_preferences_extended_sms_auto_retrieve_mms_roaming", true);

        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager is treated as not roaming.
        boolean isRoaming = telephonyManager != null && telephonyManager.isNetworkRoaming();

        // If this app is not the default SMS app, auto-retrieve is off regardless of the
        // preferences.
        if (!defaultSmsApp) {
            return false;
        }

        // Roaming requires both switches, e.g. auto-retrieve on with the roaming switch off
        // returns false while roaming and true at home.
        if (isRoaming) {
            if (autoRetrieveMms && autoRetrieveMmsInRoaming) {
                return true;
            }
        } else {
            if (autoRetrieveMms) {
                return true;
            }
        }

        return false;
    }
}
