/*
 * Wraps a ContentResolver for the provider at XMSData.CONTENT_URI, reading MMS part contents and
 * dates and deleting SMS, MMS, parts, a contact's messages or the whole history by building URIs
 * under that authority. It is a lazily built singleton: getInstance builds it from the application
 * context on first use. The delete methods return 0 without calling the provider when the support
 * flag read at construction is false; the read methods skip that check. getMmsContent and
 * getMmsContents call getMmsDate, so each content costs a second query on the parent MMS row.
 */
package com.brasavik.rcs.provider.xms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.utils.DeviceUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class XMS {

    /**
     * The logger
     */
    private Logger logger = Logger.getLogger(getClass().getName());

    private ContentResolver cr;

    /**
     * Read once when the singleton is built, so it holds for the life of the process.
     */
    private boolean isXmsSupported = DeviceUtils.isXmsSupported();

    private static XMS instance;

    private XMS(Context context) {
        super();
        cr = context.getContentResolver();
    }

    /**
     * Synchronized so concurrent first calls build a single instance; after that, any context
     * passed in is ignored.
     */
    public static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new XMS(context);
        }
    }

    public static XMS getInstance() {
        createInstance(AndroidFactory.getApplicationContext());
        return instance;
    }

    /**
     * Get the content of a single MMS part
     * 
     * @param partId part id
     * @return the content, or null if not found or empty
     */
    public MmsContent getMmsContent(long partId) {
        // Negative ids return null without querying; a valid id with no usable row also yields
        // null.
        if (partId < 0) {
            return null;
        }
        // For partId 7 this gives CONTENT_URI/mms/part/7.
        Uri uri = ContentUris.withAppendedId(
                Uri.withAppendedPath(XMSData.CONTENT_URI, "mms/part"), partId);
        Cursor partCursor = cr.query(uri, XMSData.Mms.Part.PROJECTION, null, null, null);
        if (partCursor != null) {
            try {
                // Only the first row is read; a part is returned only when both data and MIME type
                // are non-empty.
                if (partCursor.moveToNext()) {
                    long id = partCursor.getLong(partCursor.getColumnIndex("_id"));
                    String data = partCursor.getString(partCursor.getColumnIndex(XMSData.Mms.Part.DATA));
                    String mimeType = partCursor.getString(partCursor.getColumnIndex(XMSData.Mms.Part.MIME_TYPE));
                    long mmsId = partCursor.getLong(partCursor.getColumnIndex(XMSData.Mms.Part.MMS_ID));
                    if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(mimeType)) {
                        // The date comes from the parent MMS row through a second query, and is 0
                        // when that row isn't found.
                        return new MmsContent(id, mimeType, data, getMmsDate(mmsId));
                    }
                }
            } finally {
                partCursor.close();
            }
        }
        return null;
    }

    /**
     * Get the non-empty contents of all parts of an MMS
     * 
     * @param mmsId mms id
     * @return list of contents, or null if the id is invalid
     */
    public List<MmsContent> getMmsContents(long mmsId) {
        if (mmsId < 0) {
            return null;
        }
        // Returns an empty list, not null, when the cursor is null or no part qualifies; null is
        // kept for a negative id.
        List<MmsContent> contents = new ArrayList<MmsContent>();
        // For mmsId 5 this gives CONTENT_URI/mms/5/parts.
        Uri uri = Uri.withAppendedPath(XMSData.CONTENT_URI, "mms/" + mmsId + "/parts");
        Cursor partCursor = cr.query(uri, XMSData.Mms.Part.PROJECTION, null, null, null);
        if (partCursor != null) {
            // Fetched once before the loop, so every part of the MMS carries the same date.
            long mmsDate = getMmsDate(mmsId);
            while (partCursor.moveToNext()) {
                int id = partCursor.getInt(partCursor.getColumnIndex("_id"));
                String data = partCursor.getString(partCursor.getColumnIndex(XMSData.Mms.Part.DATA));
                String mimeType = partCursor.getString(partCursor.getColumnIndex(XMSData.Mms.Part.MIME_TYPE));
                // Parts lacking data or a MIME type are skipped, so the list can be shorter than
                // the part count.
                if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(mimeType)) {
                    contents.add(new MmsContent(id, mimeType, data, mmsDate));
                }
            }
            partCursor.close();
        }
        return contents;
    }

    /**
     * Get mms date
     * 
     * @param mmsId mms id
     * @return date, or 0 if not found
     */
    public long getMmsDate(long mmsId) {
        if (mmsId >= 0) {
            Uri uri = ContentUris.withAppendedId(
                    Uri.withAppendedPath(XMSData.CONTENT_URI, "mms"), mmsId);
            // A null projection asks for all columns; only DATE of the first row is used.
            Cursor cursor = cr.query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        return cursor.getLong(cursor.getColumnIndex(XMSData.Mms.DATE));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // Also returned for a negative id, a null cursor or no row, so callers can't tell these
        // apart from a stored date of 0.
        return 0L;
    }

    /**
     * Delete XMS from contact
     * 
     * @param contact
     */
    public int deleteContactHistory(String contact) {
        // The empty-contact check comes before the support check, so both give 0 without touching
        // the provider.
        if (TextUtils.isEmpty(contact)) {
            return 0;
        }

        if (!isXmsSupported) {
            return 0;
        }

        // Encoding keeps characters such as '+' or '/' inside the single path segment after
        // byphone/.
        Uri uri = Uri.withAppendedPath(XMSData.CONTENT_URI, "byphone/"
                + Uri.encode(contact));
        int count = cr.delete(uri, null, null);
        if (logger.isActivated()) {
            logger.debug("Deleted " + count + " SMS/MMS from contact '" + contact + "'.");
        }
        return count;
    }

    public int deleteMMS(long id) {
        if (!isXmsSupported) {
            return 0;
        }

        Uri uri = ContentUris.withAppendedId(
                Uri.withAppendedPath(XMSData.CONTENT_URI, "mms"), id);
        int count = cr.delete(uri, null, null);
        if (logger.isActivated()) {
            logger.debug("Deleted " + count + " MMS with id " + id + '.');
        }
        return count;
    }

    public int deleteMMSPart(long partId) {
        if (!isXmsSupported) {
            return 0;
        }

        Uri uri = ContentUris.withAppendedId(Uri.withAppendedPath(XMSData.CONTENT_URI,
                "mms/part"), partId);
        int count = cr.delete(uri, null, null);
        if (logger.isActivated()) {
            logger.debug("Deleted " + count + " MMS part with id " + partId + '.');
        }
        return count;
    }

    public int deleteSMS(long id, boolean isQueued) {
        // Picks CONTENT_URI/sms/queued/<id> when isQueued is true, else CONTENT_URI/sms/<id>; the
        // protected overloads do the deleting.
        if (isQueued) {
            return deleteSmsQueued(id);
        }
        return deleteSMS(id);
    }

    protected int deleteSMS(long id) {
        if (!isXmsSupported) {
            return 0;
        }

        Uri uri = ContentUris.withAppendedId(
                Uri.withAppendedPath(XMSData.CONTENT_URI, "sms"), id);
        int count = cr.delete(uri, null, null);
        if (logger.isActivated()) {
            logger.debug("Deleted " + count + " SMS with id " + id + '.');
        }
        return count;
    }

    protected int deleteSmsQueued(long id) {
        if (!isXmsSupported) {
            return 0;
        }

        Uri uri = ContentUris.withAppendedId(Uri.withAppendedPath(XMSData.CONTENT_URI,
                "sms/queued"), id);
        int count = cr.delete(uri, null, null);
        if (logger.isActivated()) {
            logger.debug("Deleted " + count + " SMS (from queue) with id " + id + '.');
        }
        return count;
    }

    /**
     * Clear XMS history
     * 
     * @return number of deleted XMS
     */
    public int clearXMSHistory() {
        if (!isXmsSupported) {
            return 0;
        }

        // Deletes on the bare authority URI with no selection; which rows go is decided by the
        // provider.
        int deletedSms = cr.delete(XMSData.CONTENT_URI, null, null);
        if (logger.isActivated()) {
            logger.debug("Deleted " + deletedSms + " SMS/MMS from history.");
        }
        return deletedSms;
    }

    /**
     * Query the plain text parts of an MMS that contain the given text
     * 
     * @param mmsId mms id
     * @param text searched text
     * @return cursor, or null if the id is invalid
     */
    public Cursor getMmsPartsCursorWithText(int mmsId, String text) {
        if (mmsId < 0) {
            return null;
        }

        Uri uri = Uri.withAppendedPath(XMSData.CONTENT_URI, "mms/" + mmsId
                + "/parts");
        // sqlEscapeString quotes the pattern and doubles single quotes, but '%' and '_' typed in
        // the text still act as LIKE wildcards. For text "hi" the selection becomes part_mimetype
        // = 'text/plain' AND part_data like '%hi%'.
        String searchedText = " AND " + XMSData.Mms.Part.DATA + " like "
                + DatabaseUtils.sqlEscapeString('%' + text + '%');
        String selection = XMSData.Mms.Part.MIME_TYPE + " = 'text/plain'" + searchedText;
        // The caller owns the returned cursor and must close it.
        return cr.query(uri, XMSData.Mms.Part.PROJECTION, selection, null, null);
    }
    
}
