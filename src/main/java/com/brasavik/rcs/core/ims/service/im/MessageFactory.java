/*
 * Rebuilds an instant message from a parcel by reading the MIME type stored first, rewinding, then
 * passing the parcel to the matching subclass constructor; the CREATORs of GeolocMessage and
 * FileTransferMessage unparcel through it.
 */
package com.brasavik.rcs.core.ims.service.im;

import android.os.Parcel;
import android.os.ParcelFormatException;

import com.brasavik.rcs.core.ims.service.im.chat.ChatUtils;

/**
 * Creates InstantMessage based on their mimetype
 */
public class MessageFactory {
    public static InstantMessage createMessage(Parcel src) {
        int startPosition = src.dataPosition();

        String mimetype = src.readString();

        // Rewind so the chosen constructor reads the whole record from its start, MIME type
        // included.
        src.setDataPosition(startPosition);

        if (ChatUtils.isChatMessage(mimetype)) {
            return new InstantMessage(src);
        } else if (ChatUtils.isGeolocMessage(mimetype)) {
            return new GeolocMessage(src);
        } else if (ChatUtils.isFileTransferMessage(mimetype)) {
            return new FileTransferMessage(src);
        }

        // A MIME type matching none of the three checks stops unparceling with an exception.
        throw new ParcelFormatException("Unknown InstantMessage mime type: <" + mimetype + ">");
    }
}
