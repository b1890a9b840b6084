package com.brasavik.rcs.provider.ipcall;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.provider.base.AbstractLogEntry;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * IP call log: reads and writes the IP calls through the event log provider. One instance serves
 * the whole process.
 */
public class IPCall {

    private static IPCall instance = null;

    private final Logger logger = Logger.getLogger(getClass().getName());

    private final ContentResolver cr;

    private final Uri databaseUri;

    public static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new IPCall(context);
        }
    }

    /**
     * @return Instance, or null before createInstance has run
     */
    public static IPCall getInstance() {
        return instance;
    }

    private IPCall(Context context) {
        cr = context.getContentResolver();
        databaseUri = IPCallData.getContentUri(context);
    }

    /**
     * Adds a call to the log
     *
     * @param contact Contact
     * @param sessionId Session ID of the call
     * @param eventType EventLogData.TYPE_INCOMING_IPCALL or TYPE_OUTGOING_IPCALL
     * @param audioContent Audio content, may be null
     * @param videoContent Video content, may be null
     * @param missed 1 when missed
     * @param rejected 1 when rejected
     * @param isNew 1 while not seen
     * @param isVideo 1 for a video call
     * @param duration Duration in seconds
     * @return URI of the call
     */
    public Uri addCall(String contact, String sessionId, int eventType, MmContent audioContent,
            MmContent videoContent, int missed, int rejected, int isNew, int isVideo, int duration) {
        if (logger.isActivated()) {
            logger.debug("Add IP call for " + contact + ": session=" + sessionId + ", type=" + eventType);
        }
        ContentValues values = new ContentValues();
        values.put("contact", contact);
        values.put("sessionId", sessionId);
        values.put("event_type", eventType);
        values.put("audio_mime_type", audioContent != null ? audioContent.getEncoding() : "");
        values.put("video_mime_type", videoContent != null ? videoContent.getEncoding() : "");
        values.put("missed", missed);
        values.put("rejected", rejected);
        values.put("new", isNew);
        values.put("is_video", isVideo);
        values.put("duration", duration);
        values.put("_date", System.currentTimeMillis());
        values.put("number_of_messages", 0);
        values.put("status", EventLogData.STATUS_STARTED);
        return cr.insert(databaseUri, values);
    }

    private void update(String sessionId, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        cr.update(databaseUri, values, "sessionId = ?", new String[] {sessionId});
    }

    /**
     * @param sessionId Session ID of the call
     * @param duration Duration in seconds
     */
    public void setDuration(String sessionId, int duration) {
        update(sessionId, "duration", duration);
    }

    public void setMissed(String sessionId, int missed) {
        update(sessionId, "missed", missed);
    }

    public void setRejected(String sessionId, int rejected) {
        update(sessionId, "rejected", rejected);
    }

    /**
     * Marks every call as seen
     */
    public void markNewCallsAsOld() {
        ContentValues values = new ContentValues();
        values.put("new", 0);
        cr.update(databaseUri, values, "new = 1", null);
    }

    /**
     * Returns the number of missed video calls not seen yet
     *
     * @param context Context
     * @return Count
     */
    public int getNewMissedVideoCallsCount(Context context) {
        Cursor c = context.getContentResolver().query(IPCallData.getContentUri(context),
                new String[] {"_id"}, "new = 1 AND missed = 1 AND is_video = 1", null, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * Removes a call from the log
     *
     * @param id Row ID of the call
     */
    public void removeCall(long id) {
        cr.delete(databaseUri, "_id = ?", new String[] {String.valueOf(id)});
    }

    /**
     * Clears the log
     *
     * @return Number of calls removed
     */
    public int clear() {
        return cr.delete(databaseUri, null, null);
    }

    /**
     * Reads the call of the current row of a cursor on IPCallData.DEFAULT_PROJECTION
     *
     * @param cursor Cursor
     * @return Call
     */
    public static LogEntry parseCursor(Cursor cursor) {
        LogEntry entry = new LogEntry();
        entry.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        String contact = cursor.getString(cursor.getColumnIndexOrThrow("contact"));
        entry.setNumber(contact);
        entry.setDisplayNumber(contact);
        entry.setDirection(cursor.getInt(cursor.getColumnIndexOrThrow("event_type")));
        entry.audioMimeType = cursor.getString(cursor.getColumnIndexOrThrow("audio_mime_type"));
        entry.videoMimeType = cursor.getString(cursor.getColumnIndexOrThrow("video_mime_type"));
        entry.setMissed(cursor.getInt(cursor.getColumnIndexOrThrow("missed")) == 1);
        entry.setRejected(cursor.getInt(cursor.getColumnIndexOrThrow("rejected")) == 1);
        entry.setIsNew(cursor.getInt(cursor.getColumnIndexOrThrow("new")) == 1);
        entry.video = cursor.getInt(cursor.getColumnIndexOrThrow("is_video")) == 1;
        entry.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
        entry.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
        entry.numberOfMessages = cursor.getInt(cursor.getColumnIndexOrThrow("number_of_messages"));
        entry.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        entry.sessionId = cursor.getString(cursor.getColumnIndexOrThrow("sessionId"));
        return entry;
    }

    /**
     * An IP call of the log
     */
    public static class LogEntry extends AbstractLogEntry {

        private String audioMimeType;

        private String videoMimeType;

        private boolean video;

        private int numberOfMessages;

        private int status;

        private String sessionId;

        public boolean isVideo() {
            return video;
        }

        @Override
        public boolean isIncoming() {
            return direction == EventLogData.TYPE_INCOMING_IPCALL;
        }

        @Override
        public boolean isOutgoing() {
            return direction == EventLogData.TYPE_OUTGOING_IPCALL;
        }

        /**
         * Returns the values of the call in the order of IPCallData.DEFAULT_PROJECTION
         */
        public Object[] toArray() {
            return new Object[] {id, number, direction, audioMimeType, videoMimeType, missed ? 1 : 0,
                    rejected ? 1 : 0, isNew ? 1 : 0, video ? 1 : 0, duration, date, numberOfMessages,
                    status, sessionId};
        }
    }
}
