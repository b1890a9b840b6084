/*
 * Writes a map bitmap as a PNG into the app's file root directory under a timestamped name, asks
 * the media scanner to index it, and returns the file, or null when the bitmap is null or writing
 * fails.
 */
package com.meldalio.joyn.location;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.rcslib.core.files.FilePathUtils;
import com.meldalio.rcslib.utils.StringUtils2;

import timber.log.Timber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class LocationMapImageUtils {

    public static File saveMapImage(Context context, Bitmap bmp) {

        if (bmp == null) {
            return null;
        }
        File imageFile;
        FileOutputStream bmpOutStream = null;

        File photoRoot = new File(RcsSettings.getInstance().getFileRootDirectory() + "/");
        photoRoot.mkdirs();
        // The name is the resource's base name without extension, an underscore only if that base
        // is non-blank, then the current time in milliseconds: base "maps" gives
        // "maps_<millis>.png", and a blank base gives "<millis>.png".
        String fileName = FilePathUtils.getFileNameWithoutExtension(context.getString(R.string.location_filename_stored_maps));
        if (!StringUtils2.isBlank(fileName)) {
            fileName += "_";
        }
        fileName += String.valueOf(Calendar.getInstance().getTimeInMillis());
        fileName += ".png";
        imageFile = new File(photoRoot, fileName);

        try {
            bmpOutStream = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bmpOutStream);
            // The finally block still runs after this return, and if closing throws, its return
            // null replaces this file.
            return imageFile;
        } catch (FileNotFoundException e) {
            Timber.e(e, "Could not found stored file");
        } finally {
            // A non-null stream means the file was opened, so the scan broadcast and the close
            // happen only then; if opening failed, execution falls through to return null.
            if (bmpOutStream != null) {
                // Add to media storage
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile));
                Timber.d("saveMapImage: send broadcast: %1$s", mediaScanIntent);
                context.sendBroadcast(mediaScanIntent);
                try {
                    bmpOutStream.flush();
                    bmpOutStream.close();
                } catch (IOException e) {
                    Timber.e(e, "LocationMapImageUtils");
                    return null;
                }
            }
        }
        return null;
    }
}
