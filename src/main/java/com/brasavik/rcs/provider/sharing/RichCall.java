/*
 * Stores and maintains the rich call history in a content provider table, one row per call session
 * keyed by sessionId and contact. A single lazily created instance holds the table URI and a
 * ContentResolver; its constructor ensures RcsSettings exists before reading the per-contact log
 * limit. addCall inserts a row with contact number, call type, content metadata, status and insert
 * time, and the update methods later rewrite status or _data by sessionId. Queries close their
 * cursors before returning, and deletions work by row id, by contact, by contact plus date, or on
 * the whole table.
 */
package com.brasavik.rcs.provider.sharing;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.Calendar;

public class RichCall {

    /**
     * Per-contact limit read from RcsSettings once, when the instance is built.
     */
    private int maxLogEntries = 0;

    /**
     * The logger
     */
    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Database URI
     */
    private Uri databaseUri;

    /**
     * Content resolver
     */
    private ContentResolver cr;

    private static RichCall instance;

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized void createInstance(Context context) {
        if (null == instance) {
            instance = new RichCall(context);
        }
    }

    public static RichCall getInstance() {
        // The first call builds the instance from the application context; later calls ignore the
        // context and return the existing instance.
        createInstance(AndroidFactory.getApplicationContext());
        return instance;
    }

    /**
     * Constructor
     */
    private RichCall(Context context) {
        databaseUri = RichCallData.getContentUri(context);
        cr = context.getContentResolver();
        // RcsSettings must exist before getInstance is read on the next line.
        RcsSettings.createInstance(context);
        maxLogEntries = RcsSettings.getInstance().getMaxRichcallLogEntriesPerContact();
    }

    /**
     * Adds a call in the call history
     *
     * @param contact  Contact
     * @param callId   Call ID
     * @param callType Call type
     * @param content  Content
     * @param status   Call status
     * @return URI the call URI
     */
    public Uri addCall(String contact, String callId, int callType,
                       @Nullable MmContent content, int status) {
        if (logger.isActivated()) {
            logger.debug("Add new call entry for contact " + contact + ": session=" + callId + ", status=" + status);
        }

        // The stored contact is the number extracted from the SIP URI, so lookups by contact must
        // use the same extracted form.
        contact = SipUtils.extractNumberFromUri(contact);
        ContentValues values = new ContentValues();
        values.put("sessionId", callId);
        values.put("contact", contact);
        values.put("destination", callType);
        if (content != null) {
            values.put("name", content.getName());
            values.put("mime_type", content.getEncoding());
            // Content is stored inline as bytes when it has no URL, is a live video capture, or is
            // a push-location document; otherwise only its URL is stored.
            if (StringUtils.isEmpty(content.getUrl())
                    || content.getUrl().equalsIgnoreCase("capture://video")
                    || content.getEncoding().equals("application/vnd.gsma.rcspushlocation+xml")) {
                if (content.getData() != null && content.getData().length > 0) {
                    values.put("_data", content.getData());
                } else {
                    // Missing or zero-length bytes are stored as an empty string rather than null.
                    values.put("_data", "");
                }
            } else {
                values.put("_data", content.getUrl());

            }
            values.put("size", content.getKbSize());
        } else {
            // Without content the columns are filled with blanks and size 0 so none is left unset.
            values.put("name", "");
            values.put("mime_type", "");
            values.put("size", 0);
            values.put("_data", "");
        }
        values.put("status", status);
        // Wall-clock milliseconds at insert time; removeCall matches on this exact value.
        Calendar cal = Calendar.getInstance();
        long timestamp = cal.getTimeInMillis();
        values.put("_date", timestamp);
        // Returns the URI of the new row as given by the provider.
        return cr.insert(databaseUri, values);
    }

    /**
     * Clears the call history
     */
    public int clearAllHistory() {
        // A null selection deletes every row; the deleted row count is returned.
        final int deleted = cr.delete(databaseUri, null, null);
        if (logger.isActivated()) {
            logger.debug("Clear all calls history: deleted rows =" + deleted);
        }
        return deleted;
    }

    public int deleteContactHistory(String contact) {
        contact = SipUtils.extractNumberFromUri(contact);
        // An empty extracted number returns 0 without touching the table.
        if (TextUtils.isEmpty(contact)) {
            if (logger.isActivated()) {
                logger.debug("Delete History: Invalid number.");
            }
            return 0;
        }
        final int deleted = cr.delete(databaseUri, "contact = ?", new String[]{contact});
        if (logger.isActivated()) {
            logger.debug("Delete History: deleted rows : " + deleted);
        }
        return deleted;
    }

    /**
     * Deletes the given call from its ID.
     *
     * @param id Unique call id.
     */
    public void deleteEntry(long id) {
        // Deletes through the item URI formed by appending the id, e.g. id 42 gives databaseUri
        // followed by "/42".
        final int deleted = cr.delete(Uri.withAppendedPath(databaseUri, String.valueOf(id)), null, null);
        if (logger.isActivated()) {
            logger.debug("DeleteCall: deleted rows : " + deleted);
        }
    }

    /**
     * Get the data of the most recent call matching the given selection
     *
     * @param selection Where clause
     * @return the data
     */
    public byte[] getData(String selection) {
        // The selection is a raw where clause with no bound arguments; newest-first ordering makes
        // the first row the most recent call.
        Cursor cursor = cr.query(databaseUri,
                new String[]{
                        "_data"
                },
                selection,
                null,
                "_date DESC");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getBlob(0);
                }
            } finally {
                cursor.close();
            }
        }
        // Null when the cursor is null or no row matches.
        return null;
    }

    /**
     * Get the row ID of a call by given callId
     *
     * @param callId
     * @return the row ID, or -1 if not found
     */
    public long getDataId(String callId) {
        // If several rows share a session id, the first row the provider returns is used.
        Cursor cursor = cr.query(databaseUri,
                new String[]{
                        "_id"
                },
                "sessionId = ?",
                new String[]{callId}, null
        );
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        // -1 when the cursor is null or no row matches.
        return -1;
    }

    /**
     * Remove a call
     *
     * @param contact   Contact
     * @param timestamp Timestamp
     */
    public void removeCall(String contact, long timestamp) {
        if (logger.isActivated()) {
            logger.debug("Delete call for contact " + contact + " at date "
                    + timestamp);
        }
        // The timestamp is concatenated as a number and the contact bound as an argument, so only
        // a row with that contact and exact millisecond date is deleted.
        final int deleted = cr.delete(databaseUri,
                "contact = ?"
                        + " AND " + "_date" + " = " + timestamp,
                new String[]{contact});
        if (logger.isActivated()) {
            logger.debug("DeleteCall : deleted rows (should be 1) : " + deleted);
        }
    }

    /**
     * Update the status of call
     *
     * @param callId Call Id
     * @param status RCS status
     */
    public void setStatus(String callId, int status) {
        if (logger.isActivated()) {
            logger.debug("Update status of session " + callId + " to " + status);
        }
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Updates every row carrying this sessionId.
        cr.update(databaseUri, values, "sessionId = ?", new String[]{callId});
    }

    /**
     * Update the data of call
     *
     * @param callId Call ID
     * @param text   Text
     */
    public void updateCallData(String callId, String text) {
        byte[] data;
        // Null or empty text stores a zero-length array rather than null.
        if (StringUtils.isEmpty(text)) {
            data = new byte[0];
        } else {
            data = text.getBytes(StringUtils.UTF8);
        }
        updateCallData(callId, data);
    }

    /**
     * Update the data of call
     *
     * @param callId    Call ID
     * @param mmContent Mm content
     */
    public void updateCallData(String callId, @Nullable MmContent mmContent) {
        // Null content passes null on, which clears _data through the byte overload.
        byte[] data = mmContent != null ? mmContent.getData() : null;
        updateCallData(callId, data);
    }

    public void updateCallData(String callId, String data, String mime_type) {
        if (logger.isActivated()) {
            logger.debug("Update data of session " + callId + " to " + data + " - " + mime_type);
        }
        ContentValues values = new ContentValues();
        // The text is encoded with the platform default charset and decoded as UTF-8, then stored
        // as a string rather than a blob, together with the new mime type.
        values.put("_data", new String(data.getBytes(), StringUtils.UTF8));
        values.put("mime_type", mime_type);
        cr.update(databaseUri, values, "sessionId = ?", new String[]{callId});
    }

    /**
     * Update the data of call
     *
     * @param callId Call ID
     * @param data   Data
     */
    public void updateCallData(String callId, byte[] data) {
        if (logger.isActivated()) {
            logger.debug("Update data of session " + callId + " to "
                    + (data != null ? new String(data, StringUtils.UTF8) : null));
        }
        ContentValues values = new ContentValues();
        // Null data stores SQL null in _data.
        values.put("_data", data);
        cr.update(databaseUri, values, "sessionId = ?", new String[]{callId});
    }

}
