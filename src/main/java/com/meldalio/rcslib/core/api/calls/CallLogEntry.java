/*
 * Builds one call-history entry from a single cursor row, reading fixed column positions into the
 * inherited EnrichedCallLog.LogEntry fields and into its own pre-call (setup) and post-call
 * fields. Getters expose the row as read. getSharedInfo loads the in-call shares on first use
 * through loadShares. loadShares walks the shared-contents rows for the entry id and resolves each
 * rich-data row into an item by MIME type. getItemCount adds the setup items, the post-call note
 * and video, and the shares into one count of displayable items.
 */
package com.meldalio.rcslib.core.api.calls;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;
import com.brasavik.rcs.provider.sharing.RichCallData;
import com.brasavik.rcs.utils.MimeManager;
import com.brasavik.rcs.utils.StringUtils;
import com.meldalio.rcslib.core.api.enrichedcall.CallSharedInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Call log entry representation.
 */
public final class CallLogEntry extends EnrichedCallLog.LogEntry {

    private Long snapshotId;
    private File pictureFile;
    private String text;
    private Location location;
    private boolean important;

    private String subject;
    private String note;
    private Long noteId;
    private File videoFile;

    private CallSharedInfo cachedSharedInfo;
    private CallLogContext callContext;

    /**
     * Columns are read by index 0 to 21, so the query projection must list them in exactly this
     * order. Integer flags become true only when the stored value equals 1, except column 20,
     * where any positive share count sets inCallShares.
     */
    public CallLogEntry(Cursor cursor, @NonNull CallLogContext callContext) {

        this.callContext = callContext;
        id = cursor.getInt(0);
        number = cursor.getString(1);
        direction = cursor.getInt(2);
        duration = cursor.getInt(6);
        missed = cursor.getInt(3) == 1;
        rejected = cursor.getInt(4) == 1;
        isNew = cursor.getInt(5) == 1;
        date = cursor.getLong(7);
        setupInfoId = cursor.getLong(8);
        important = cursor.getInt(9) == 1;
        text = cursor.getString(10);
        // Coordinates are read as float and widened. A location is built only when latitude or
        // longitude is non-zero, so a stored 0,0 leaves location null.
        double lat = cursor.getFloat(11);
        double lng = cursor.getFloat(12);
        if (lat != 0 || lng != 0) {
            location = new Location("");
            location.setLatitude(lat);
            location.setLongitude(lng);
        }
        snapshotId = cursor.getLong(13);
        String uriPath = cursor.getString(14);
        if (!StringUtils.isEmpty(uriPath)) {
            pictureFile = new File(Uri.parse(uriPath.trim()).getPath());
        }
        subject = cursor.getString(15);
        unansweredInfoId = cursor.getLong(16);
        note = cursor.getString(17);
        noteId = cursor.getLong(18);

        // The post-call video path in column 19 goes through the same trim, parse and path-only
        // steps as the picture.
        uriPath = cursor.getString(19);
        if (!StringUtils.isEmpty(uriPath)) {
            videoFile = new File(Uri.parse(uriPath.trim()).getPath());
        }
        inCallShares = cursor.getInt(20) > 0;

        displayNumber = cursor.getString(21);
    }

    public final boolean isImportant() {
        return important;
    }

    public final Location getLocation() {
        return location;
    }

    public final Long getSnapshotId() {
        return snapshotId;
    }

    public final File getPictureFile() {
        return pictureFile;
    }

    public final String getText() {
        return text;
    }

    public final String getSubject() {
        return subject;
    }

    public final String getNote() {
        return note;
    }

    public final Long getNoteId() {
        return noteId;
    }

    public final File getVideoFile() {
        return videoFile;
    }

    public final CallSharedInfo getSharedInfo() {

        // Shares are queried only for entries flagged with in-call shares, and the result is
        // cached. If loadShares returns null, nothing is cached and the next call queries again;
        // this runs content-provider queries on the calling thread.
        if (hasInCallShares() && cachedSharedInfo == null) {
            cachedSharedInfo = loadShares(id);
        }
        return cachedSharedInfo;
    }

    /**
     * Count the displayable items of this call log entry
     *
     * @return Number of displayable call session items from entry
     */
    public final int getItemCount() {

        // Example: an entry with setup info that is important and has text and a picture, plus
        // unanswered info with a note, plus two shares, counts 1+1+1+1+2 = 6.
        int count = 0;

        if (getSetupInfoId() != null) {
            if (important) {
                ++count;
            }
            if (!StringUtils.isEmpty(text)) {
                ++count;
            }
            if (location != null) {
                ++count;
            }

            // A picture and a subject together count as one item, shown as a single composer card.
            if (pictureFile != null || !TextUtils.isEmpty(subject)) {
                ++count;
            }
        }

        // Post-call note and video
        if (getUnansweredInfoId() != null) { // Unanswered info
            if (!StringUtils.isEmpty(note)) {
                ++count;
            }
            if (videoFile != null) {
                ++count;
            }
        }
        // This may trigger the lazy share query on the first count.
        if (getSharedInfo() != null && getSharedInfo().getItems() != null) {
            count += getSharedInfo().getItems().length;
        }

        return count;
    }

    /**
     * Load in-call shares for the call log entry with ID
     *
     * @param sessionId Call log entry id
     * @return Share info
     */
    private static CallSharedInfo loadShares(long sessionId) {

        CallSharedInfo.Item[] items = null;

        Context context = AndroidFactory.getApplicationContext();
        // Rows are ordered by share_id ascending, so items keep the order in which they were
        // shared.
        Cursor cursor = EnrichedCallLog.CallSharedContents.query(context,
                EnrichedCallLog.CallSharedContents.DEFAULT_PROJECTION,
                sessionId, "share_id ASC");

        if (cursor != null) {
            try {
                List<CallSharedInfo.Item> itemList = new ArrayList<>();

                while (cursor.moveToNext()) {

                    CallSharedInfo.Item item = null;
                    int richId = cursor.getInt(2);
                    // Column 2 holds the rich-data row id; rows with an id of zero or less produce
                    // no item and are dropped.
                    if (richId > 0) {
                        Cursor dataCursor = context.getContentResolver().query(
                                ContentUris.withAppendedId(RichCallData.getContentUri(context), richId),
                                new String[]{"_data", "mime_type"},
                                null, null, null);

                        if (dataCursor != null) {
                            try {
                                if (dataCursor.moveToFirst()) {
                                    // The _data column is read as a blob, decoded as UTF-8 and
                                    // trimmed. It holds a file path for images and files, but the
                                    // encoded location string for geolocation shares.
                                    String path = new String(dataCursor.getBlob(0),
                                            StringUtils.UTF8).trim();
                                    String mimeType = dataCursor.getString(1);

                                    // Images become URI items, geolocation MIME types become
                                    // location items parsed from the data string, and every other
                                    // type becomes a FILE item.
                                    if (MimeManager.isImageType(mimeType)) {
                                        item = new CallSharedInfo.Item(CallSharedInfo.ItemType.URI,
                                                Uri.fromFile(new File(path)));
                                    } else if (MimeManager.isGeolocType(mimeType)) {
                                        GeolocPush geolocPush = GeolocPush.formatStrToGeoloc(path);
                                        // A location string that does not parse leaves item null,
                                        // so that share is skipped rather than failing the load.
                                        if (geolocPush != null) {
                                            item = new CallSharedInfo.Item(geolocPush);
                                        }
                                    } else {
                                        item = new CallSharedInfo.Item(CallSharedInfo.ItemType.FILE,
                                                Uri.fromFile(new File(path)));
                                    }
                                }
                            } finally {
                                dataCursor.close();
                            }
                        }
                    }
                    if (item != null) {
                        itemList.add(item);
                    }
                }
                // When the shares query returns rows but none resolve, this yields an empty array,
                // so the result is a CallSharedInfo with zero items. Null is returned only when
                // the query itself gives no cursor.
                items = itemList.toArray(new CallSharedInfo.Item[itemList.size()]);
            } finally {
                cursor.close();
            }
        }

        return items == null ? null : new CallSharedInfo(items);
    }


    /**
     * The constructor requires an instance, but the interface declares no methods.
     */
    public interface CallLogContext {

    }
}
