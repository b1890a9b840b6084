/*
 * Serves messaging thread lists through an Android content provider backed by the shared
 * RichProviderHelper database. Reads of thread URIs go to SQL views whose creation scripts are
 * kept here as constants. view_threads joins messaging_threads with mute info. The IM, rich-call
 * and xMS views each reduce their source rows to one latest-message row per conversation, and the
 * combined views merge those rows by thread id. query adds a th_id and th_type filter around the
 * caller's selection and registers cursors for change notifications, while the extra-info and
 * address URIs read their tables directly. Insert, update and delete write only messaging_threads,
 * messaging_threads_extra_info and thread_addresses, using the helper and resolver that onCreate
 * sets.
 */
package com.brasavik.rcs.provider.threads;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.brasavik.rcs.provider.RichProviderHelper;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.settings.OemCustomization;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * Rich Messaging Threads Provider
 * 
 */
public class RichMessagingThreadsProvider extends ContentProvider {

	/**
	 * Database views
	 */
	public static final String VIEW_IM_RC_MESSAGING_THREADS = "view_im_rc_messaging_threads";
	public static final String VIEW_IM_MESSAGING_THREADS = "view_im_messaging_threads";
	public static final String VIEW_RC_MESSAGING_THREADS = "view_rc_messaging_threads";
	public static final String VIEW_XMS_MESSAGING_THREADS = "view_xms_messaging_threads";
	/**
	 * The view served for the "threads" URI, and for the converged URI when alternative messaging
	 * is unavailable.
	 */
	public static final String VIEW_THREADS = "view_threads";
	/**
	 * Served for the converged URI only when RcsSettings reports alternative messaging as
	 * available.
	 */
	public static final String VIEW_CONVERGENT_MESSAGING_THREADS = "view_convergent_messaging_threads";

	/**
	 * Keeps every messaging_threads row and adds th_muted through a LEFT JOIN on th_id, so a
	 * thread with no extra-info row gets 0. A thread counts as muted when mute is 1 and the expiry
	 * is NULL or later than now. STRFTIME('%s','now') gives epoch seconds, and multiplying by 1000
	 * compares them with a millisecond expiry: at 1000 s the threshold is 1,000,000, so an expiry
	 * of 1,000,500 yields 1 and 999,999 yields 0. Several extra-info rows with one th_id repeat
	 * the thread.
	 */
	public static final String CREATE_SCRIPT_VIEW_THREADS = 
			" CREATE VIEW IF NOT EXISTS view_threads AS SELECT               t._id,              t.th_id,              th_type,              th_subject,              th_closed,              th_unread_count,              CASE                WHEN m.mute = 1 AND (m.mute_expire_date IS NULL OR m.mute_expire_date > STRFTIME('%s', 'now') * 1000)               THEN 1 ELSE 0               END AS th_muted,              msg_id,              msg_mime_type,              msg_date,              msg_type,              msg_status,              msg_data,              msg_from FROM messaging_threads t LEFT JOIN messaging_threads_extra_info m  ON t.th_id = m.th_id ORDER BY msg_date DESC";
	
	/**
	 * Builds one row per conversation from messaging: group chats (th_type 2, keyed by chat_id)
	 * and non-spam one-to-one chats (th_type 1, keyed by contact). A group chat shows its latest
	 * row of the listed content types. If it has none, it shows its earliest type-5 row with
	 * status 14 or 15, and that row's _data also supplies th_subject. Unread and closed values
	 * join on gc_subjects.chat_id, so a chat without a subject row gets NULL there, which the
	 * outer CASEs turn into 0. Closed is 1 when the latest type-5 row, ignoring the joined status
	 * list, has status 21.
	 */
	public static final String CREATE_SCRIPT_VIEW_IM_MESSAGING_THREADS = 
			" CREATE VIEW IF NOT EXISTS view_im_messaging_threads AS SELECT          0 AS _id,         threads.chat_id AS th_id,         threads.chat_type AS th_type,         threads.subject AS th_subject,         CASE WHEN threads.closed IS NULL THEN 0 ELSE 1 END AS th_closed,         CASE WHEN threads.unread_count IS NULL OR threads.unread_count <= 0 THEN 0 ELSE threads.unread_count END AS th_unread_count,         threads.msg_id AS msg_id,         threads.mime_type AS msg_mime_type,         threads._date AS msg_date,         threads.type AS msg_type,         threads.status AS msg_status,         threads._data AS msg_data,         threads.contact AS msg_from FROM (            SELECT                    gc_content_messages.chat_id,                    2 AS chat_type,                    gc_subjects.subject,                    gc_closed.closed,                    gc_unread_counts.unread_count,                    gc_content_messages.msg_id,                    gc_content_messages.mime_type,                    gc_content_messages._date,                    gc_content_messages.type,                    gc_content_messages.status,                    gc_content_messages._data,                    gc_content_messages.contact             FROM             (              SELECT gc_sys_messages.chat_id, NULL AS _data, NULL AS mime_type, type, status, _date, NULL AS contact, _id as msg_id              FROM messaging gc_sys_messages               INNER JOIN              (SELECT chat_id, Min(_date) AS min_date              FROM messaging              WHERE type = 5              AND status in (14, 15)              AND chat_id NOT IN (SELECT chat_id                                  FROM messaging                                  WHERE type IN (3, 4, 14, 15, 100, 101, 26, 27)                                  GROUP BY chat_id)              GROUP BY chat_id) gc_sys_min_messages              ON gc_sys_messages.chat_id = gc_sys_min_messages.chat_id              AND gc_sys_messages._date = gc_sys_min_messages.min_date              UNION              SELECT gc_messages.chat_id, _data, mime_type, type, status, _date, contact, _id as msg_id              FROM messaging gc_messages               INNER JOIN              (SELECT chat_id, Max(_date) AS max_date              FROM messaging              WHERE type in (3, 4, 14, 15, 100, 101, 26, 27)              GROUP BY chat_id) gc_last_content_messages              ON gc_messages.chat_id = gc_last_content_messages.chat_id              AND gc_messages._date = gc_last_content_messages.max_date) gc_content_messages              LEFT JOIN              (SELECT gc_sys_subject_messages.chat_id, _data AS subject              FROM messaging gc_sys_subject_messages               INNER JOIN              (SELECT chat_id, Min(_date) AS _date              FROM messaging              WHERE type = 5              AND status in (14, 15)              GROUP BY chat_id) gc_sys_first_subject_messages              ON gc_sys_subject_messages.chat_id = gc_sys_first_subject_messages.chat_id              AND gc_sys_subject_messages._date = gc_sys_first_subject_messages._date) gc_subjects              ON gc_content_messages.chat_id = gc_subjects.chat_id              LEFT OUTER JOIN              (SELECT chat_id, Count(*) AS unread_count              FROM messaging              WHERE type = 3 AND status = 5              GROUP BY chat_id) gc_unread_counts              ON gc_subjects.chat_id = gc_unread_counts.chat_id              LEFT JOIN              (SELECT closed_last_msg.chat_id, closed_with_closed_msg.closed               FROM               (SELECT chat_id, Max(_date) as _date FROM messaging                WHERE type = 5                AND status not in ("
					+ StringUtils.join(EventLogData.GROUP_CHAT_SINGLE_CONTACT_SYSTEM_EVENTS, ",")
					+ ")                GROUP BY chat_id) closed_last_msg               INNER JOIN               (SELECT chat_id, _date, 1 AS closed                FROM messaging                WHERE type = 5                AND status = 21) closed_with_closed_msg               ON closed_last_msg.chat_id = closed_with_closed_msg.chat_id AND closed_last_msg._date = closed_with_closed_msg._date) gc_closed              ON gc_subjects.chat_id = gc_closed.chat_id             UNION             SELECT                    single_chat_content_messages.contact AS chat_id,                    1 AS chat_type,                    NULL as subject,                    NULL as closed,                    single_chat_unread_counts.unread_count,                    single_chat_content_messages._id as msg_id,                    single_chat_content_messages.mime_type,                    single_chat_content_messages._date,                    single_chat_content_messages.type,                    single_chat_content_messages.status,                    single_chat_content_messages._data,                    single_chat_content_messages.contact             FROM messaging single_chat_content_messages             INNER JOIN             (SELECT contact, Max(_date) AS max_date              FROM messaging              WHERE is_spam = 0              AND type not in (2, 5, 3, 4, 14, 15, 100, 101, 26, 27)              GROUP BY contact) single_chat_last_content_messages             ON single_chat_content_messages.contact = single_chat_last_content_messages.contact             AND single_chat_content_messages._date = single_chat_last_content_messages.max_date             LEFT JOIN             (SELECT contact, Count(*) AS unread_count              FROM messaging              WHERE is_spam = 0              AND (((type = 0                     OR (type = 12 AND chat_session_id IS NOT NULL))                     AND status in (10, 5))                   OR (type in (22, 24, 6)                       AND status in (1, 22, 21)))              GROUP BY contact) single_chat_unread_counts             ON single_chat_content_messages.contact = single_chat_unread_counts.contact ) threads ORDER BY threads._date DESC";
	 
	
	/**
	 * Reduces csh to one row per contact: its latest row whose mime_type is an image or the
	 * push-location type. Other csh rows never appear. destination 1 maps to msg_type 8, 2 maps to
	 * 9, and anything else maps to -1. th_type is fixed at 1, th_unread_count and th_closed at 0.
	 * Rows tied on the latest date each appear.
	 */
	public static final String CREATE_SCRIPT_VIEW_RC_MESSAGING_THREADS = 
			" CREATE VIEW IF NOT EXISTS view_rc_messaging_threads AS SELECT          0 AS _id,         rc_threads.chat_id AS th_id,         1 AS th_type,         NULL AS th_subject,         0 AS th_closed,         0 AS th_unread_count,         rc_threads.msg_id AS msg_id,         rc_threads.mime_type AS msg_mime_type,         rc_threads._date AS msg_date,         rc_threads.type AS msg_type,         rc_threads.status AS msg_status,         rc_threads._data AS msg_data,         rc_threads.contact AS msg_from FROM (            SELECT                   single_chat_rich_call_content_messages.contact AS chat_id,                   single_chat_rich_call_content_messages._id as msg_id,                   single_chat_rich_call_content_messages.mime_type,                   single_chat_rich_call_content_messages._date,                   CASE                       WHEN single_chat_rich_call_content_messages.destination IS 1                           THEN 8                       WHEN single_chat_rich_call_content_messages.destination IS 2                           THEN 9                       ELSE                           -1                   END AS type,                   single_chat_rich_call_content_messages.status,                   single_chat_rich_call_content_messages._data,                   single_chat_rich_call_content_messages.contact            FROM csh single_chat_rich_call_content_messages            INNER JOIN            (                   SELECT                       contact,                       Max(_date) AS max_date                   FROM csh                   WHERE (mime_type LIKE 'image/%' OR                           mime_type LIKE 'application/vnd.gsma.rcspushlocation+xml')                   GROUP BY contact) single_chat_rich_call_last_content_messages            ON                   single_chat_rich_call_content_messages.contact = single_chat_rich_call_last_content_messages.contact                   AND single_chat_rich_call_content_messages._date = single_chat_rich_call_last_content_messages.max_date ) rc_threads ORDER BY rc_threads._date DESC";
	
	/**
	 * Keeps every IM thread and joins it to rich-call threads whose th_id it matches by LIKE,
	 * which is case-insensitive for ASCII and treats % and _ in rc.th_id as wildcards. Message
	 * columns come from the rich-call row only when its msg_date is non-NULL and strictly later; a
	 * tie or a NULL comparison keeps the IM row. Unread counts add when both are positive,
	 * otherwise the rich-call value is taken as is whenever the IM one is NULL or not positive: 3
	 * and 2 give 5, 0 and 2 give 2. Rich-call threads with no IM th_id are appended by the UNION.
	 */
	public static final String CREATE_SCRIPT_VIEW_IM_RC_MESSAGING_THREADS = 
			" CREATE VIEW IF NOT EXISTS view_im_rc_messaging_threads AS SELECT *  FROM     (SELECT              im._id,             im.th_id,             im.th_type,             im.th_subject,             im.th_closed,      CASE WHEN im.th_unread_count IS NULL OR im.th_unread_count <=0  THEN rc.th_unread_count ELSE  CASE   WHEN rc.th_unread_count IS NULL OR rc.th_unread_count <=0    THEN im.th_unread_count   ELSE (im.th_unread_count + rc.th_unread_count) END      END AS th_unread_count,      CASE WHEN rc.msg_date IS NOT NULL AND rc.msg_date > im.msg_date  THEN rc.msg_id ELSE im.msg_id END AS msg_id,      CASE WHEN rc.msg_date IS NOT NULL AND rc.msg_date > im.msg_date  THEN rc.msg_mime_type ELSE im.msg_mime_type END AS msg_mime_type,      CASE WHEN rc.msg_date IS NOT NULL AND rc.msg_date > im.msg_date  THEN rc.msg_date ELSE im.msg_date END AS msg_date,      CASE WHEN rc.msg_date IS NOT NULL AND rc.msg_date > im.msg_date  THEN rc.msg_type ELSE im.msg_type END AS msg_type,      CASE WHEN rc.msg_date IS NOT NULL AND rc.msg_date > im.msg_date  THEN rc.msg_status ELSE im.msg_status END AS msg_status,      CASE WHEN rc.msg_date IS NOT NULL AND rc.msg_date > im.msg_date  THEN rc.msg_data ELSE im.msg_data END AS msg_data,      CASE WHEN rc.msg_date IS NOT NULL AND rc.msg_date > im.msg_date  THEN rc.msg_from ELSE im.msg_from END AS msg_from      FROM view_im_messaging_threads im      LEFT JOIN view_rc_messaging_threads rc      ON im.th_id LIKE rc.th_id      UNION      SELECT               _id,              th_id,              th_type,              th_subject,              th_closed,              th_unread_count,              msg_id,              msg_mime_type,              msg_date,              msg_type,              msg_status,              msg_data,              msg_from      FROM view_rc_messaging_threads      WHERE th_id NOT IN (SELECT th_id FROM view_im_messaging_threads))      ORDER BY msg_date DESC";
	
	
	/**
	 * Makes one thread per mmssms_threads row, keyed by final_address: the matching
	 * thread_addresses formatted_address, else the raw address. NULL or negative unread counts
	 * become 0, and msg_id is NULL. For 'sms/text', msg_type 1 gives type 10 and status 5, and
	 * type 5 gives type 11 and status 2. Types 2 and 4 give type 11, with a msg_status of -1
	 * giving 4, 64 or more giving 2, 32 to 63 giving 4, and any other value giving 7. For
	 * 'mms/text', msg_box 1 gives type 102 with status 3 when msg_type is 130 and 5 otherwise, and
	 * boxes 2 and 4 give 103 with status 4.
	 */
	public static final String CREATE_SCRIPT_VIEW_XMS_MESSAGING_THREADS = 
			" CREATE VIEW IF NOT EXISTS view_xms_messaging_threads AS SELECT          0 AS _id,         final_address AS th_id,         1 AS th_type,         NULL AS th_subject,         NULL AS th_closed,         CASE         WHEN unread_count IS NULL OR unread_count < 0          THEN 0         ELSE unread_count         END AS th_unread_count,         CASE           WHEN m.mute = 1 AND (m.mute_expire_date IS NULL OR m.mute_expire_date > STRFTIME('%s', 'now') * 1000)          THEN 1 ELSE 0          END AS th_muted,         NULL AS msg_id,         msg_mime_type AS msg_mime_type,         date AS msg_date,         CASE          WHEN msg_mime_type LIKE 'sms/text'           THEN               CASE               WHEN msg_type = 1                THEN 10               WHEN msg_type = 2 OR msg_type = 4 OR msg_type = 5                THEN 11               ELSE -1               END         WHEN msg_mime_type LIKE 'mms/text'           THEN               CASE               WHEN msg_box = 1                THEN 102               WHEN msg_box = 2 OR msg_box = 4                THEN 103               ELSE -1               END         END AS msg_type,         CASE         WHEN msg_mime_type LIKE 'sms/text' THEN           CASE           WHEN msg_type = 1            THEN 5           WHEN msg_type = 5            THEN 2           WHEN msg_type = 2 OR msg_type = 4            THEN             CASE             WHEN msg_status = -1 THEN 4             WHEN msg_status >= 64 THEN 2             WHEN msg_status >= 32 THEN 4             ELSE 7             END           ELSE -1           END         ELSE           CASE           WHEN msg_mime_type LIKE 'mms/text' THEN             CASE             WHEN msg_box = 1 THEN               CASE               WHEN msg_type = 130                THEN 3               ELSE 5               END             WHEN msg_box = 2 OR msg_box = 4              THEN 4             ELSE -1             END           ELSE -1           END         END AS msg_status,         snippet AS msg_data,         address AS msg_from FROM (        SELECT t.*,        CASE            WHEN a.formatted_address IS NULL            THEN t.address           ELSE a.formatted_address           END AS final_address        FROM mmssms_threads t        LEFT JOIN thread_addresses a        ON t.address = a.address  ) xms LEFT JOIN messaging_threads_extra_info m  ON xms.final_address = m.th_id ORDER BY date DESC";
	
	/**
	 * Applies the IM/rich-call merge rules one level higher: the combined IM and rich-call view is
	 * matched to xMS threads by LIKE, and xMS threads absent from it are appended. It has no
	 * th_muted column. Both convergent scripts use CREATE VIEW IF NOT EXISTS under the same view
	 * name, so whichever runs first defines the view and the other does nothing.
	 */
	@Deprecated
	public static final String CREATE_SCRIPT_VIEW_CONVERGENT_MESSAGING_THREADS_LEGACY = 
			" CREATE VIEW IF NOT EXISTS view_convergent_messaging_threads AS SELECT *  FROM     (SELECT              imrc._id,             imrc.th_id,             imrc.th_type,             imrc.th_subject,             imrc.th_closed,      CASE WHEN imrc.th_unread_count IS NULL OR imrc.th_unread_count <=0  THEN xms.th_unread_count ELSE  CASE   WHEN xms.th_unread_count IS NULL OR xms.th_unread_count <=0    THEN imrc.th_unread_count   ELSE (imrc.th_unread_count + xms.th_unread_count) END      END AS th_unread_count,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_id ELSE imrc.msg_id END AS msg_id,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_mime_type ELSE imrc.msg_mime_type END AS msg_mime_type,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_date ELSE imrc.msg_date END AS msg_date,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_type ELSE imrc.msg_type END AS msg_type,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_status ELSE imrc.msg_status END AS msg_status,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_data ELSE imrc.msg_data END AS msg_data,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_from ELSE imrc.msg_from END AS msg_from      FROM view_im_rc_messaging_threads imrc      LEFT JOIN view_xms_messaging_threads xms      ON imrc.th_id LIKE xms.th_id      UNION      SELECT               _id,              th_id,              th_type,              th_subject,              th_closed,              th_unread_count,              msg_id,              msg_mime_type,              msg_date,              msg_type,              msg_status,              msg_data,              msg_from      FROM view_xms_messaging_threads      WHERE th_id NOT IN (SELECT th_id FROM view_im_rc_messaging_threads))      ORDER BY msg_date DESC";
	
	/**
	 * Merges view_threads with the xMS view by exact th_id equality, using the same latest-message
	 * and unread-count rules. Matched threads take th_muted from view_threads, while xMS-only
	 * threads keep their own value. An xMS thread is appended only when its th_id is absent from
	 * the messaging_threads table itself. Both UNION branches place th_muted right after
	 * th_unread_count, since UNION pairs columns by position.
	 */
	public static final String CREATE_SCRIPT_VIEW_CONVERGENT_MESSAGING_THREADS = 
			" CREATE VIEW IF NOT EXISTS view_convergent_messaging_threads AS SELECT *  FROM     (SELECT              imrc._id,             imrc.th_id,             imrc.th_type,             imrc.th_subject,             imrc.th_closed,      CASE WHEN imrc.th_unread_count IS NULL OR imrc.th_unread_count <=0  THEN xms.th_unread_count ELSE  CASE   WHEN xms.th_unread_count IS NULL OR xms.th_unread_count <=0    THEN imrc.th_unread_count   ELSE (imrc.th_unread_count + xms.th_unread_count) END      END AS th_unread_count,             imrc.th_muted,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_id ELSE imrc.msg_id END AS msg_id,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_mime_type ELSE imrc.msg_mime_type END AS msg_mime_type,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_date ELSE imrc.msg_date END AS msg_date,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_type ELSE imrc.msg_type END AS msg_type,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_status ELSE imrc.msg_status END AS msg_status,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_data ELSE imrc.msg_data END AS msg_data,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_from ELSE imrc.msg_from END AS msg_from      FROM view_threads imrc      LEFT JOIN view_xms_messaging_threads xms      ON imrc.th_id = xms.th_id      UNION      SELECT               _id,              th_id,              th_type,              th_subject,              th_closed,              th_unread_count,              th_muted,              msg_id,              msg_mime_type,              msg_date,              msg_type,              msg_status,              msg_data,              msg_from      FROM view_xms_messaging_threads      WHERE th_id NOT IN (SELECT th_id FROM messaging_threads))      ORDER BY msg_date DESC";
	
	/**
	 * Uri matcher
	 */
	private static final int THREADS = 1;
	/**
	 * Only query treats this code differently; insert, delete and update handle it like THREADS.
	 */
	private static final int THREADS_CONVERGED = 2;
	private static final int THREADS_EXTRA_INFO = 3;
	/**
	 * Only delete and update handle the id form; query throws for it and insert writes
	 * messaging_threads.
	 */
	private static final int THREADS_EXTRA_INFO_ID = 4;
	/**
	 * Maps to thread_addresses in every operation; the xMS view also reads that table to build
	 * final_address.
	 */
	private static final int ADDRESSES = 5;
	
	/**
	 * Provider authority
	 */
    protected final static String AUTHORITY =  OemCustomization.customizeString("com.brasavik.rcs.threads");
	
    /** 
     * The logger 
     */
    private Logger logger = Logger.getLogger(this.getClass().getName());
    
	/**
	 * Uri matcher
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Runs once at class load, after the AUTHORITY field above it has been initialized, so
		// every path is registered under the resolved authority.
		uriMatcher.addURI(AUTHORITY, "threads", THREADS);
		uriMatcher.addURI(AUTHORITY, "threads/converged", THREADS_CONVERGED);
		uriMatcher.addURI(AUTHORITY, "threads/extra_info", THREADS_EXTRA_INFO);
        // The "#" matches only a numeric segment, which delete and update read back with
        // ContentUris.parseId.
        uriMatcher.addURI(AUTHORITY, "threads/extra_info/#", THREADS_EXTRA_INFO_ID);
		uriMatcher.addURI(AUTHORITY, "addresses", ADDRESSES);
	}

	/**
	 * Database helper
	 */
	private SQLiteOpenHelper mOpenHelper;

	/**
	 * Content resolver
	 */
	private ContentResolver mContentResolver;

    /**
	 * Constructor
	 */
	public RichMessagingThreadsProvider() {
	}

	/**
	 * Content provider initialization
	 * 
	 * @return True if the initialization is successful else false
	 */
	
	@Override
	public boolean onCreate() {
		// Cached for the notifyChange calls in the write methods and for cursor notification URIs
		// in query.
		mContentResolver = getContext().getContentResolver();
		// The helper is a process-wide instance: created here only when none exists yet, and
		// reused otherwise.
		if (RichProviderHelper.getInstance() == null){
			RichProviderHelper.createInstance(getContext());
		}
		mOpenHelper = RichProviderHelper.getInstance();
		// Always reports success; the database itself opens on the first getReadableDatabase or
		// getWritableDatabase call.
		return true;
	}

	/**
	 * Get the type of a Uri
	 * 
	 * @param uri The Uri
	 * @return The type
	 */
	@Override
	public String getType(Uri uri) {
		// No MIME type is declared for any URI.
		return null;
	}

	/**
	 * Query the database content
	 * 
	 * @param uri The Uri
	 * @param projection Result projection
	 * @param selection The selection clause
	 * @param selectionArgs the selection arguments
	 * @param sortOrder the sort order
	 * @return A cursor
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = null;
		String tableName;

		// The two thread URIs only choose a view name and continue to the filtered query after the
		// switch; the other handled URIs return from inside their cases.
		switch (uriMatcher.match(uri)) {
		case THREADS:
			tableName = VIEW_THREADS;		
			break;
			
		case THREADS_CONVERGED:
			// Re-read on every query, so a settings change takes effect on the next query without
			// restarting the provider.
			if (RcsSettings.getInstance().isAlternativeMessagingAvailable()) {
				tableName = VIEW_CONVERGENT_MESSAGING_THREADS;
			} else {
				// Convergent messaging not activated: fall back to the regular threads view
				if (logger.isActivated()) {
					logger.debug("Invalid call of 'Convergent' threads. Convergent messaging is not activated.");
				}
				tableName = VIEW_THREADS;
			}
			break;

		case THREADS_EXTRA_INFO:
			// Extra-info rows are returned without the th_id/th_type filter or the default sort
			// applied below.
			cursor = db.query("messaging_threads_extra_info", projection, selection,
					selectionArgs, null, null, sortOrder);
			if (cursor != null) {
				cursor.setNotificationUri(mContentResolver, RichMessagingThreads.CONTENT_URI);
			}
			return cursor;

		case ADDRESSES:
			// No notification URI is set on this cursor.
			return db.query("thread_addresses", projection, selection, selectionArgs,
					null, null, sortOrder);
		
		default:
			// The extra-info id form and any unmatched URI are not readable and raise this
			// exception.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Only the exact value "1" selects rows with th_type 3. A missing parameter or any other
		// value selects rows whose th_type differs from 3.
		boolean isSpamComputation = "1".equals(uri.getQueryParameter("onlySpam"));
		// A null or empty sortOrder falls back to newest message first.
		String sortType  = StringUtils.isEmpty(sortOrder)?"msg_date DESC":sortOrder;
		if (db != null) {
			// The view query runs in a transaction that the finally block always ends; it is
			// marked successful only if db.query returns without throwing.
			db.beginTransaction();
			try {
				// Trace: selection "th_unread_count > 0" without onlySpam builds "th_id IS NOT
				// NULL AND th_type <> 3 AND (th_unread_count > 0)". An empty selection leaves only
				// the fixed prefix.
				StringBuilder processedSelectionBuilder = new StringBuilder(40);
				processedSelectionBuilder.append("th_id IS NOT NULL AND th_type");
		        processedSelectionBuilder.append(isSpamComputation?" = ":" <> ");
		        processedSelectionBuilder.append(3);
		        // The caller's selection is wrapped in parentheses, so a selection containing OR
		        // cannot match rows outside the th_id and th_type filter.
		        if(!StringUtils.isEmpty(selection)){
		        	processedSelectionBuilder.append(" AND (").append(selection).append(")");
		        }
		        // The fixed prefix has no placeholders, so selectionArgs bind in order to those in
		        // the caller's selection.
		        cursor = db.query(tableName, projection, processedSelectionBuilder.toString(), selectionArgs,
						null, null, sortType);
		        db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		if (cursor != null) {
	        // The cursor is told of changes when notifyChange is called on
	        // RichMessagingThreads.CONTENT_URI or a URI below it.
	        cursor.setNotificationUri(mContentResolver, RichMessagingThreads.CONTENT_URI);
		}
		return cursor;
	}
    
	/**
	 * Insert a value in database
	 * 
	 * @param uri The Uri
	 * @param values Values to be inserted
	 * @return The Uri
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId;
		switch (uriMatcher.match(uri)) {
		case THREADS_EXTRA_INFO:
			// db.insert returns -1 on failure, and that -1 is still appended to the returned URI,
			// with the notification sent regardless.
			rowId = db.insert("messaging_threads_extra_info", null, values);
			break;

		case ADDRESSES:
			rowId = db.insert("thread_addresses", null, values);
			break;

		// THREADS, THREADS_CONVERGED, the extra-info id form and unmatched URIs all insert into
		// messaging_threads.
		case THREADS:
		default:
			rowId = db.insert("messaging_threads", null, values);
			break;
		}
		
		// Notify content observers
        mContentResolver.notifyChange(uri, null);

		// Generate the resulting Uri
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Delete values in database
     * 
     * @param uri The Uri
     * @param selection The selection clause
     * @param selectionArgs the selection arguments
     * @return the number of line deleted
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	int count = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
		case THREADS_EXTRA_INFO:
			// A null selection removes every row of the table.
			count =  db.delete("messaging_threads_extra_info", selection, selectionArgs);		
			break;

		case THREADS_EXTRA_INFO_ID:
			 // The id is the URI's last segment parsed as a long, and the matcher's "#" guarantees
			 // digits there. Because it is concatenated into the clause, the caller's selection
			 // and arguments are ignored for this form.
			 count = db.delete("messaging_threads_extra_info", "_id="
                    + ContentUris.parseId(uri), null);
			 break;
			
		case ADDRESSES:
			count = db.delete("thread_addresses", selection, selectionArgs);
			break;
			
		case THREADS:
        default:
			// THREADS, THREADS_CONVERGED and unmatched URIs delete from messaging_threads; a null
			// selection empties it.
			count = db.delete("messaging_threads", selection, selectionArgs);
			break;
        }
        
        // Notify content observers
        if (count > 0) {
            // Only fires when at least one row was removed, and it notifies the request URI rather
            // than CONTENT_URI.
            mContentResolver.notifyChange(uri, null);
        }
		return count;
	}

	/**
	 * Update values in database
	 * 
	 * @param uri The Uri
	 * @param values Values to be inserted
	 * @param selection The selection clause
	 * @param selectionArgs the selection arguments
	 * @return the number of lines updated
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// ADDRESSES updates thread_addresses; unmatched URIs update messaging_threads.
		switch (uriMatcher.match(uri)) {
		case THREADS_EXTRA_INFO:
			count = db.update("messaging_threads_extra_info", values, selection, selectionArgs);
			break;
			
		case THREADS_EXTRA_INFO_ID:
			 // Same id handling as delete: the caller's selection and arguments are ignored.
			 count = db.update("messaging_threads_extra_info", values, "_id="
                  + ContentUris.parseId(uri), null);
			 break;
		case ADDRESSES:
			count = db.update("thread_addresses", values, selection, selectionArgs);
			break;
		// THREADS_CONVERGED lands here too, and a null selection updates every row.
		case THREADS:
        default:
			count = db.update("messaging_threads", values, selection, selectionArgs);
			break;
        }
        
        // Notify content observers
        if (count > 0) {
            // As in delete, a zero count sends no notification.
            mContentResolver.notifyChange(uri, null);
        }
		return count;
	}
}
