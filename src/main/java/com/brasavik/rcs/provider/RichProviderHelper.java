/*
 * Holds the singleton SQLite helper for eventlog.db: onCreate builds the current schema from
 * per-area create helpers, and onUpgrade hands the version pair to DatabaseUpgradeHelper, which
 * receives this class as the callback implementing execVersionUpgradeScript. Each upgrade block
 * runs when the stored version is below its number, and it reuses the same create and drop
 * helpers, so a definition changed in a helper affects both new installs and upgrades that rebuild
 * it. Thread lists come from SQL views that merge rich messaging threads, SMS/MMS thread rows and
 * per-thread mute settings. Some upgrade steps also rename folders on external storage, read
 * thumbnail files and re-import Enriched Calling data from csh rows. On Honeycomb and later the
 * constructor opens the database, so any pending create or upgrade runs inside createInstance.
 */
package com.brasavik.rcs.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.brasavik.rcs.core.ims.service.ec.callcomposer.PreCraneCallComposerInfoDocument;
import com.brasavik.rcs.core.ims.service.ec.callunanswered.PreCraneCallUnansweredInfoDocument;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.provider.threads.RichMessagingThreadsProvider;
import com.brasavik.rcs.provider.xms.XMSManager;
import com.brasavik.rcs.utils.DatabaseUtils;
import com.brasavik.rcs.utils.FileUtils;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Content provider helper
 */
public class RichProviderHelper extends SQLiteOpenHelper implements DatabaseUpgradeHelper.IDatabaseUpgrade {

	/**
	 * Removes obsolete status messages, keeping only the latest one per chat, contact, type and status
	 */
	private static final String CLEANUP_STATEMENT = "DELETE FROM messaging WHERE type IN (2,5) AND status IN (12,16,21,22) AND _id NOT IN (SELECT a._id FROM messaging a INNER JOIN (SELECT t.chat_id,t.contact,t.type,t.status,MAX(t._date) AS LC FROM messaging t GROUP BY t.chat_id,t.contact,t.type,t.status) m ON a.chat_id=m.chat_id AND a.contact=m.contact AND a.status=m.status AND a._date=m.LC);";

	/**
	 * Name of the cleanup trigger. createCleanupTrigger drops the trigger by this name before
	 * creating it again, so the definition in CLEANUP_TRIGGER_STMT replaces any older body. It
	 * must match the name written inside that statement.
	 */
	private static final String CLEANUP_TRIGGER = "clear_obsolete_messages";

	/**
	 * After each insert into messaging of a row with type 2 or 5 and status 12, 16, 21 or 22, it
	 * deletes every other row with the same status, chat_id and contact, leaving only the inserted
	 * row. The delete matches on those three columns only, so older rows of any type with the same
	 * values go too. SQL "=" never matches NULL, so rows whose chat_id or contact is NULL are not
	 * removed. Example: rows 4 and 9 with status 16 in chat A for contact B; inserting row 12 with
	 * the same values deletes 4 and 9.
	 */
	private static final String CLEANUP_TRIGGER_STMT = "CREATE TRIGGER IF NOT EXISTS clear_obsolete_messages AFTER INSERT ON messaging FOR EACH ROW WHEN NEW.type IN (2,5) AND NEW.status IN (12,16,21,22) BEGIN DELETE FROM messaging WHERE status = NEW.status AND chat_id = NEW.chat_id AND contact = NEW.contact AND _id <> NEW._id; END;";

	/**
	 * Local instance of the singleton
	 */
	private static RichProviderHelper instance;
	
	/**
	 * Database name
	 */
	public static final String DATABASE_NAME = "eventlog.db";
	
	/**
	 * Database version
	 */
	public static final int DATABASE_VERSION = 74;

	private static final Logger logger = Logger.getLogger(RichProviderHelper.class.getSimpleName());

    /**
	 * Constructor
	 * 
	 * @param context
	 */
	private RichProviderHelper(Context context) {
		// Opens eventlog.db at version 74 with no cursor factory. On first open, SQLiteOpenHelper
		// compares this number with the stored version and then calls onCreate or onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Stores the application context in AndroidFactory only when none is set yet, and does so
        // before the database is opened below, which may run onCreate or the upgrade chain. A null
        // context skips this step.
        if (context != null && AndroidFactory.getApplicationContext() == null) {
            AndroidFactory.setApplicationContext(context.getApplicationContext());
        }

        // On Honeycomb and later the database is opened once here, so any pending create or full
        // upgrade runs synchronously inside the constructor. Write-ahead logging is then switched
        // on and the handle is closed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SQLiteDatabase database = getWritableDatabase();
            setWriteAheadLoggingEnabled(true);
            database.close();
        }
	}
	
   	/**
	 * Returns singleton instance
	 * 
	 * @return Instance
	 */
	public static RichProviderHelper getInstance() {
		// Returns null until createInstance or getInstance(Context) has run once. Code that may
		// run first should call the overload that takes a context.
		return instance;
	}

    /**
     * Initialize instance with non-null context
     *
     * @param context
     */
    public synchronized static void createInstance(Context context) {
        // Synchronized so that concurrent first calls build only one helper. Once the instance
        // exists, later calls return without using their context, so the first caller's context is
        // the one the helper keeps.
        if (instance == null) {
            instance = new RichProviderHelper(context);
        }
    }

    /**
     * Returns singleton instance (initialize it with passed context if singleton is not initialized yet)
     *
     * @param context
     */
    public static RichProviderHelper getInstance(Context context) {
        // Delegates to createInstance, so every call takes the class lock, even after the instance
        // exists. The returned helper is always the one built by the first successful call.
        createInstance(context);
        return instance;
    }

    /**
     * Called from onCreate and from the version 51 upgrade. Dropping first makes the step
     * repeatable, because CREATE TRIGGER IF NOT EXISTS alone would keep an older trigger body that
     * has the same name. The messaging table must already exist, since SQLite refuses to create a
     * trigger on a missing table.
     */
    private void createCleanupTrigger(SQLiteDatabase db) {
        // Delete the trigger if it already exists and re-create it
        db.execSQL("DROP TRIGGER IF EXISTS " + CLEANUP_TRIGGER + ";");
        logger.debug(CLEANUP_TRIGGER_STMT);
        db.execSQL(CLEANUP_TRIGGER_STMT);
    }

    /**
     * Creates the five Enriched Calling tables and their index. ec_logs points at ec_call_composer
     * and ec_call_unanswered through setup_data_id and unanswered_data_id. Those two tables point
     * at ec_logs_files for a picture or an audio message, and ec_call_shared_contents ties a call
     * to a csh share by share_id. SQLite accepts a foreign key naming a table that is created
     * later, so this order is allowed. Every statement is IF NOT EXISTS, so repeated calls keep
     * existing tables and their rows.
     */
    private void createEcTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS ec_logs_files (_id integer primary key,session_id text,msg_id text,remotePath text not null,remoteValidity long,localPath text,deliveryStatus text,displayedRequested integer,date long);");
        db.execSQL("CREATE TABLE IF NOT EXISTS ec_call_shared_contents (_id integer primary key,share_id integer not null,share_mime_type text not null,call_id integer not null, FOREIGN KEY(call_id) REFERENCES ec_logs(_id));");
        db.execSQL("CREATE TABLE IF NOT EXISTS ec_call_composer (_id integer primary key,session_id text not null,importance integer not null DEFAULT 0,subject text,location_lat real,location_lon real,complete integer not null DEFAULT 0,date long not null,picture_file_id integer, FOREIGN KEY(picture_file_id) REFERENCES ec_logs_files(_id));");
        db.execSQL("CREATE TABLE IF NOT EXISTS ec_call_unanswered (_id integer primary key,session_id text not null,text_note text,date long not null,audio_message_file_id integer, FOREIGN KEY(audio_message_file_id) REFERENCES ec_logs_files(_id));");
        db.execSQL("CREATE TABLE IF NOT EXISTS ec_logs (_id integer primary key,number text not null,display_number text,direction integer not null,missed integer not null,rejected integer not null,new integer not null,duration integer not null,setup_data_id integer,unanswered_data_id integer,date long not null, FOREIGN KEY(setup_data_id) REFERENCES ec_call_composer(_id), FOREIGN KEY(unanswered_data_id) REFERENCES ec_call_unanswered(_id));");
        // The index on (number, date) serves lookups of one number's calls filtered or ordered by
        // date.
        db.execSQL("CREATE INDEX IF NOT EXISTS ec_contact_calls ON ec_logs (number, date);");
    }

    /**
     * For each pending download the first table keeps the file and thumbnail URL, expiry, type and
     * size, plus message and routing fields; thumb_downloaded defaults to 0. The upload table
     * keeps the file descriptor and a file_thumb flag. Both tables use AUTOINCREMENT keys and IF
     * NOT EXISTS, so calling this on a database that already has them changes nothing. That is why
     * versions 25, 34 and 36 can all call it.
     */
    private void createFtHttpPendingTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS fthttp_download ( _id INTEGER PRIMARY KEY AUTOINCREMENT,session_id TEXT NOT NULL,message_id TEXT,contact TEXT,imdn_record_route TEXT,remote_intance_id TEXT,file_name TEXT NOT NULL,file_url TEXT NOT NULL,file_expires INTEGER DEFAULT 0,file_type TEXT,file_subtype TEXT,file_size INTEGER DEFAULT 0,file_disposition TEXT,thumb_url TEXT,thumb_expires INTEGER DEFAULT 0,thumb_type TEXT,thumb_size INTEGER DEFAULT 0,thumb_downloaded INTEGER DEFAULT 0 );");
        db.execSQL("CREATE TABLE IF NOT EXISTS fthttp_upload ( _id INTEGER PRIMARY KEY AUTOINCREMENT,session_id TEXT NOT NULL,message_id TEXT,contact TEXT,file_name TEXT NOT NULL,file_url TEXT NOT NULL,file_type TEXT,file_subtype TEXT,file_disposition TEXT,file_size INTEGER DEFAULT 0,file_thumb INTEGER DEFAULT 0 );");
    }

    /**
     * Every fthttp row needs a filename, a direction and a date. Version 20 drops and re-creates
     * this table, and version 56 rewrites folder paths in its filename column.
     */
    private void createFtHttpTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS fthttp ( _id INTEGER PRIMARY KEY AUTOINCREMENT,ou_tid TEXT,in_url TEXT,size INTEGER,type TEXT,contact TEXT,chatid TEXT,filename TEXT NOT NULL,direction INTEGER NOT NULL,date INTEGER NOT NULL,display_name TEXT,session_id TEXT,thumbnail BLOB,message_id TEXT,is_group INTEGER,chat_session_id TEXT,auth_header TEXT);");
    }

    /**
     * The composite key (chat_id, contact) allows one row per participant per group chat; a second
     * insert of the same pair is rejected by the key.
     */
    private void createGroupchatContactsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS groupchat_contacts (chat_id TEXT NOT NULL,contact TEXT NOT NULL,event integer,  PRIMARY KEY (chat_id,contact));");
    }

    /**
     * One row per contribution_id, with an optional conversation_id mapped to it.
     */
    private void createGroupchatIdsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS groupchat_ids (contribution_id TEXT NOT NULL,conversation_id TEXT, PRIMARY KEY (contribution_id));");
    }

    /**
     * One row per contribution_id, holding the group subject and icon.
     */
    private void createGroupchatInfoTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS groupchat_info (contribution_id TEXT NOT NULL,subject TEXT,icon TEXT, PRIMARY KEY (contribution_id));");
    }

    /**
     * Builds the thread list. messaging_threads holds one row per rich messaging thread together
     * with its latest message, and three views layer mute state and SMS/MMS threads on top of it.
     * The extra info and address tables are created first because view_threads and
     * view_xms_messaging_threads join them. dropHistoryThreads removes only the table and two of
     * the views, so a view_threads left in place is kept by the IF NOT EXISTS here.
     */
    private void createHistoryThreads(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS messaging_threads (_id INTEGER PRIMARY KEY,th_id TEXT,th_type INTEGER DEFAULT 0,th_subject TEXT,th_closed INTEGER DEFAULT 0,th_unread_count INTEGER DEFAULT 0,msg_id TEXT,msg_mime_type TEXT,msg_date LONG,msg_type INTEGER,msg_status INTEGER,msg_data TEXT,msg_from TEXT );");
        createThreadsExtraInfo(db);
        createThreadAddresses(db);
        // view_threads adds th_muted to each thread row. It is 1 when the extra info row has mute
        // = 1 and either no expiry or an expiry later than now; otherwise it is 0.
        // STRFTIME('%s','now') gives whole seconds, so it is multiplied by 1000 to compare with
        // millisecond expiries. Example: now at 50 seconds gives 50000. An expiry of 60000 yields
        // 1, an expiry of 40000 yields 0, and a thread with no extra info row yields 0.
        db.execSQL(" CREATE VIEW IF NOT EXISTS view_threads AS SELECT               t._id,              t.th_id,              th_type,              th_subject,              th_closed,              th_unread_count,              CASE                WHEN m.mute = 1 AND (m.mute_expire_date IS NULL OR m.mute_expire_date > STRFTIME('%s', 'now') * 1000)               THEN 1 ELSE 0               END AS th_muted,              msg_id,              msg_mime_type,              msg_date,              msg_type,              msg_status,              msg_data,              msg_from FROM messaging_threads t LEFT JOIN messaging_threads_extra_info m  ON t.th_id = m.th_id ORDER BY msg_date DESC");
        // Turns each mmssms_threads row into the thread column layout. th_id is the formatted
        // address when thread_addresses has one, otherwise the raw address. Unread counts that are
        // NULL or negative become 0, _id is always 0 and msg_id is always NULL. msg_type and
        // msg_status are mapped from the raw SMS type and status, or from the MMS box. Example: an
        // sms/text row with msg_type 2 gives msg_type 11; its msg_status 70 gives 2, 40 gives 4,
        // -1 gives 4 and 10 gives 7. An mms/text row in box 1 with msg_type 130 gives 102 and 3.
        db.execSQL(" CREATE VIEW IF NOT EXISTS view_xms_messaging_threads AS SELECT          0 AS _id,         final_address AS th_id,         1 AS th_type,         NULL AS th_subject,         NULL AS th_closed,         CASE         WHEN unread_count IS NULL OR unread_count < 0          THEN 0         ELSE unread_count         END AS th_unread_count,         CASE           WHEN m.mute = 1 AND (m.mute_expire_date IS NULL OR m.mute_expire_date > STRFTIME('%s', 'now') * 1000)          THEN 1 ELSE 0          END AS th_muted,         NULL AS msg_id,         msg_mime_type AS msg_mime_type,         date AS msg_date,         CASE          WHEN msg_mime_type LIKE 'sms/text'           THEN               CASE               WHEN msg_type = 1                THEN 10               WHEN msg_type = 2 OR msg_type = 4 OR msg_type = 5                THEN 11               ELSE -1               END         WHEN msg_mime_type LIKE 'mms/text'           THEN               CASE               WHEN msg_box = 1                THEN 102               WHEN msg_box = 2 OR msg_box = 4                THEN 103               ELSE -1               END         END AS msg_type,         CASE         WHEN msg_mime_type LIKE 'sms/text' THEN           CASE           WHEN msg_type = 1            THEN 5           WHEN msg_type = 5            THEN 2           WHEN msg_type = 2 OR msg_type = 4            THEN             CASE             WHEN msg_status = -1 THEN 4             WHEN msg_status >= 64 THEN 2             WHEN msg_status >= 32 THEN 4             ELSE 7             END           ELSE -1           END         ELSE           CASE           WHEN msg_mime_type LIKE 'mms/text' THEN             CASE             WHEN msg_box = 1 THEN               CASE               WHEN msg_type = 130                THEN 3               ELSE 5               END             WHEN msg_box = 2 OR msg_box = 4              THEN 4             ELSE -1             END           ELSE -1           END         END AS msg_status,         snippet AS msg_data,         address AS msg_from FROM (        SELECT t.*,        CASE            WHEN a.formatted_address IS NULL            THEN t.address           ELSE a.formatted_address           END AS final_address        FROM mmssms_threads t        LEFT JOIN thread_addresses a        ON t.address = a.address  ) xms LEFT JOIN messaging_threads_extra_info m  ON xms.final_address = m.th_id ORDER BY date DESC");
        // Merges rich threads with SMS/MMS threads. Each view_threads row is left-joined to the
        // xms thread that has the same th_id. If the rich unread count is NULL or not positive,
        // the xms count is taken as is; else if the xms count is NULL or not positive, the rich
        // count is taken; else the two are added. The message columns come from xms only when its
        // date is later. Example: rich 3 unread at 100 and xms 2 unread at 200 give 5 unread with
        // the xms message. The UNION appends xms threads that have no messaging_threads row, and
        // the result is sorted newest first.
        db.execSQL(" CREATE VIEW IF NOT EXISTS view_convergent_messaging_threads AS SELECT *  FROM     (SELECT              imrc._id,             imrc.th_id,             imrc.th_type,             imrc.th_subject,             imrc.th_closed,      CASE WHEN imrc.th_unread_count IS NULL OR imrc.th_unread_count <=0  THEN xms.th_unread_count ELSE  CASE   WHEN xms.th_unread_count IS NULL OR xms.th_unread_count <=0    THEN imrc.th_unread_count   ELSE (imrc.th_unread_count + xms.th_unread_count) END      END AS th_unread_count,             imrc.th_muted,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_id ELSE imrc.msg_id END AS msg_id,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_mime_type ELSE imrc.msg_mime_type END AS msg_mime_type,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_date ELSE imrc.msg_date END AS msg_date,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_type ELSE imrc.msg_type END AS msg_type,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_status ELSE imrc.msg_status END AS msg_status,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_data ELSE imrc.msg_data END AS msg_data,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_from ELSE imrc.msg_from END AS msg_from      FROM view_threads imrc      LEFT JOIN view_xms_messaging_threads xms      ON imrc.th_id = xms.th_id      UNION      SELECT               _id,              th_id,              th_type,              th_subject,              th_closed,              th_unread_count,              th_muted,              msg_id,              msg_mime_type,              msg_date,              msg_type,              msg_status,              msg_data,              msg_from      FROM view_xms_messaging_threads      WHERE th_id NOT IN (SELECT th_id FROM messaging_threads))      ORDER BY msg_date DESC");
    }

    /**
     * Every row needs event_type and the missed, rejected, new, is_video, duration and _date
     * values. Version 13 drops and re-creates this table, and version 64 adds the flag columns to
     * older copies of it.
     */
    private void createIPCallTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists ipcall (_id integer primary key,contact TEXT,event_type integer not null,audio_mime_type TEXT,video_mime_type TEXT,missed integer not null,rejected integer not null,new integer not null,is_video integer not null,duration integer not null,_date long not null,number_of_messages integer,status integer,sessionId TEXT);");
    }

    /**
     * Creates indexes for one-to-one history by contact, group history by chat_id, status lookups
     * by message_id, csh lookups by contact and mime type, and ordering messaging by _date. The
     * messaging and csh tables must exist first. All indexes use IF NOT EXISTS, so versions 30, 31
     * and 52 can each call this and only missing indexes get created.
     */
    private void createMessagingIndexes(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX IF NOT EXISTS one2one_messaging_history ON messaging (contact, type, status, chat_session_id, is_spam, _date)");
        db.execSQL("CREATE INDEX IF NOT EXISTS group_messaging_history ON messaging (chat_id, type, status, chat_session_id, _date)");
        db.execSQL("CREATE INDEX IF NOT EXISTS message_status ON messaging (message_id, status, imdn_delivered, imdn_displayed)");
        db.execSQL("CREATE INDEX IF NOT EXISTS key_contact_mimetype ON csh (contact, mime_type);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_messaging_date ON messaging (_date);");
    }

    /**
     * SMS/MMS thread rows read by view_xms_messaging_threads, which resolves the address column
     * through thread_addresses. Versions 21 and 32 rebuild this table empty and then call
     * XMSManager.sync.
     */
    private void createMmsSmsThreadsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS mmssms_threads (_id INTEGER PRIMARY KEY,date INTEGER DEFAULT 0,message_count INTEGER DEFAULT 0,unread_count INTEGER DEFAULT 0,recipient_ids TEXT,address TEXT,snippet TEXT,snippet_cs INTEGER DEFAULT 0,read INTEGER DEFAULT 1,type INTEGER DEFAULT 0,error INTEGER DEFAULT 0,has_attachment INTEGER DEFAULT 0,msg_mime_type TEXT,msg_type INTEGER ,msg_status INTEGER, msg_box INTEGER );");
    }

    /**
     * Builds the older thread views that upgrades 18 to 29 still rely on. It creates
     * view_im_messaging_threads from RichMessagingThreadsProvider's script, a per-contact view
     * over csh shares, the xms view, a merge of the first two, and a convergent view over that
     * merge. Every view is IF NOT EXISTS, so a view already present with the same name is kept.
     * For that reason callers drop the views first with dropRichMessagingThreads.
     */
    @Deprecated
    private void createRichMessagingThreads(SQLiteDatabase db) {
        db.execSQL(RichMessagingThreadsProvider.CREATE_SCRIPT_VIEW_IM_MESSAGING_THREADS);
        // For each csh contact it finds the latest date of an image or location share, then takes
        // that contact's csh rows dated exactly then; ties on that date give several rows.
        // Destination 1 becomes type 8, destination 2 becomes type 9 and anything else becomes -1.
        // th_id is the contact and the unread count is always 0.
        db.execSQL(" CREATE VIEW IF NOT EXISTS view_rc_messaging_threads AS SELECT          0 AS _id,         rc_threads.chat_id AS th_id,         1 AS th_type,         NULL AS th_subject,         0 AS th_closed,         0 AS th_unread_count,         rc_threads.msg_id AS msg_id,         rc_threads.mime_type AS msg_mime_type,         rc_threads._date AS msg_date,         rc_threads.type AS msg_type,         rc_threads.status AS msg_status,         rc_threads._data AS msg_data,         rc_threads.contact AS msg_from FROM (            SELECT                   single_chat_rich_call_content_messages.contact AS chat_id,                   single_chat_rich_call_content_messages._id as msg_id,                   single_chat_rich_call_content_messages.mime_type,                   single_chat_rich_call_content_messages._date,                   CASE                       WHEN single_chat_rich_call_content_messages.destination IS 1                           THEN 8                       WHEN single_chat_rich_call_content_messages.destination IS 2                           THEN 9                       ELSE                           -1                   END AS type,                   single_chat_rich_call_content_messages.status,                   single_chat_rich_call_content_messages._data,                   single_chat_rich_call_content_messages.contact            FROM csh single_chat_rich_call_content_messages            INNER JOIN            (                   SELECT                       contact,                       Max(_date) AS max_date                   FROM csh                   WHERE (mime_type LIKE 'image/%' OR                           mime_type LIKE 'application/vnd.gsma.rcspushlocation+xml')                   GROUP BY contact) single_chat_rich_call_last_content_messages            ON                   single_chat_rich_call_content_messages.contact = single_chat_rich_call_last_content_messages.contact                   AND single_chat_rich_call_content_messages._date = single_chat_rich_call_last_content_messages.max_date ) rc_threads ORDER BY rc_threads._date DESC");
        // Uses the same SMS/MMS mapping as createHistoryThreads, including th_muted, which the
        // merged views below do not carry through.
        db.execSQL(" CREATE VIEW IF NOT EXISTS view_xms_messaging_threads AS SELECT          0 AS _id,         final_address AS th_id,         1 AS th_type,         NULL AS th_subject,         NULL AS th_closed,         CASE         WHEN unread_count IS NULL OR unread_count < 0          THEN 0         ELSE unread_count         END AS th_unread_count,         CASE           WHEN m.mute = 1 AND (m.mute_expire_date IS NULL OR m.mute_expire_date > STRFTIME('%s', 'now') * 1000)          THEN 1 ELSE 0          END AS th_muted,         NULL AS msg_id,         msg_mime_type AS msg_mime_type,         date AS msg_date,         CASE          WHEN msg_mime_type LIKE 'sms/text'           THEN               CASE               WHEN msg_type = 1                THEN 10               WHEN msg_type = 2 OR msg_type = 4 OR msg_type = 5                THEN 11               ELSE -1               END         WHEN msg_mime_type LIKE 'mms/text'           THEN               CASE               WHEN msg_box = 1                THEN 102               WHEN msg_box = 2 OR msg_box = 4                THEN 103               ELSE -1               END         END AS msg_type,         CASE         WHEN msg_mime_type LIKE 'sms/text' THEN           CASE           WHEN msg_type = 1            THEN 5           WHEN msg_type = 5            THEN 2           WHEN msg_type = 2 OR msg_type = 4            THEN             CASE             WHEN msg_status = -1 THEN 4             WHEN msg_status >= 64 THEN 2             WHEN msg_status >= 32 THEN 4             ELSE 7             END           ELSE -1           END         ELSE           CASE           WHEN msg_mime_type LIKE 'mms/text' THEN             CASE             WHEN msg_box = 1 THEN               CASE               WHEN msg_type = 130                THEN 3               ELSE 5               END             WHEN msg_box = 2 OR msg_box = 4              THEN 4             ELSE -1             END           ELSE -1           END         END AS msg_status,         snippet AS msg_data,         address AS msg_from FROM (        SELECT t.*,        CASE            WHEN a.formatted_address IS NULL            THEN t.address           ELSE a.formatted_address           END AS final_address        FROM mmssms_threads t        LEFT JOIN thread_addresses a        ON t.address = a.address  ) xms LEFT JOIN messaging_threads_extra_info m  ON xms.final_address = m.th_id ORDER BY date DESC");
        // Combines rich threads with the csh threads by th_id using LIKE. The match therefore
        // ignores ASCII case and treats % and _ inside an id as wildcards. Unread counts and the
        // choice of latest message follow the same rules as the convergent view, with the csh side
        // in place of xms. The UNION appends csh threads that have no rich thread.
        db.execSQL(" CREATE VIEW IF NOT EXISTS view_im_rc_messaging_threads AS SELECT *  FROM     (SELECT              im._id,             im.th_id,             im.th_type,             im.th_subject,             im.th_closed,      CASE WHEN im.th_unread_count IS NULL OR im.th_unread_count <=0  THEN rc.th_unread_count ELSE  CASE   WHEN rc.th_unread_count IS NULL OR rc.th_unread_count <=0    THEN im.th_unread_count   ELSE (im.th_unread_count + rc.th_unread_count) END      END AS th_unread_count,      CASE WHEN rc.msg_date IS NOT NULL AND rc.msg_date > im.msg_date  THEN rc.msg_id ELSE im.msg_id END AS msg_id,      CASE WHEN rc.msg_date IS NOT NULL AND rc.msg_date > im.msg_date  THEN rc.msg_mime_type ELSE im.msg_mime_type END AS msg_mime_type,      CASE WHEN rc.msg_date IS NOT NULL AND rc.msg_date > im.msg_date  THEN rc.msg_date ELSE im.msg_date END AS msg_date,      CASE WHEN rc.msg_date IS NOT NULL AND rc.msg_date > im.msg_date  THEN rc.msg_type ELSE im.msg_type END AS msg_type,      CASE WHEN rc.msg_date IS NOT NULL AND rc.msg_date > im.msg_date  THEN rc.msg_status ELSE im.msg_status END AS msg_status,      CASE WHEN rc.msg_date IS NOT NULL AND rc.msg_date > im.msg_date  THEN rc.msg_data ELSE im.msg_data END AS msg_data,      CASE WHEN rc.msg_date IS NOT NULL AND rc.msg_date > im.msg_date  THEN rc.msg_from ELSE im.msg_from END AS msg_from      FROM view_im_messaging_threads im      LEFT JOIN view_rc_messaging_threads rc      ON im.th_id LIKE rc.th_id      UNION      SELECT               _id,              th_id,              th_type,              th_subject,              th_closed,              th_unread_count,              msg_id,              msg_mime_type,              msg_date,              msg_type,              msg_status,              msg_data,              msg_from      FROM view_rc_messaging_threads      WHERE th_id NOT IN (SELECT th_id FROM view_im_messaging_threads))      ORDER BY msg_date DESC");
        // Performs the same merge as the newer convergent view, but over
        // view_im_rc_messaging_threads, joined with LIKE and without a th_muted column. The
        // version 33 upgrade reads view_im_rc_messaging_threads to seed messaging_threads.
        db.execSQL(" CREATE VIEW IF NOT EXISTS view_convergent_messaging_threads AS SELECT *  FROM     (SELECT              imrc._id,             imrc.th_id,             imrc.th_type,             imrc.th_subject,             imrc.th_closed,      CASE WHEN imrc.th_unread_count IS NULL OR imrc.th_unread_count <=0  THEN xms.th_unread_count ELSE  CASE   WHEN xms.th_unread_count IS NULL OR xms.th_unread_count <=0    THEN imrc.th_unread_count   ELSE (imrc.th_unread_count + xms.th_unread_count) END      END AS th_unread_count,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_id ELSE imrc.msg_id END AS msg_id,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_mime_type ELSE imrc.msg_mime_type END AS msg_mime_type,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_date ELSE imrc.msg_date END AS msg_date,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_type ELSE imrc.msg_type END AS msg_type,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_status ELSE imrc.msg_status END AS msg_status,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_data ELSE imrc.msg_data END AS msg_data,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_from ELSE imrc.msg_from END AS msg_from      FROM view_im_rc_messaging_threads imrc      LEFT JOIN view_xms_messaging_threads xms      ON imrc.th_id LIKE xms.th_id      UNION      SELECT               _id,              th_id,              th_type,              th_subject,              th_closed,              th_unread_count,              msg_id,              msg_mime_type,              msg_date,              msg_type,              msg_status,              msg_data,              msg_from      FROM view_xms_messaging_threads      WHERE th_id NOT IN (SELECT th_id FROM view_im_rc_messaging_threads))      ORDER BY msg_date DESC");
    }

    /**
     * One row per _id, holding the fallback flag, content, state and link metadata;
     * sms_fallback_original_msg_id defaults to 0. Version 73 copies old rows into this layout, so
     * a column change here also changes that copy.
     */
    private void createSmsMetadataTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS sms_metadata(_id INTEGER PRIMARY KEY,sms_fallback INTEGER DEFAULT 0,sms_fallback_content TEXT,sms_fallback_content_state INTEGER DEFAULT 0,links_metadata TEXT,sms_fallback_original_msg_id NUMBER DEFAULT 0);");
    }

    /**
     * Maps a raw address to its formatted form, with one formatted value per raw address because
     * address is the key. view_xms_messaging_threads uses the formatted value as th_id, and the
     * convergent view joins on th_id, so an SMS thread and a rich thread can meet there.
     */
    private void createThreadAddresses(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS thread_addresses (address TEXT PRIMARY KEY,formatted_address TEXT NOT NULL);");
    }

    /**
     * Per-thread settings keyed by the th_id text: a mute flag, an optional mute expiry in
     * milliseconds, a method and a draft. Versions 53 and 63 add method and draft to older tables.
     */
    private void createThreadsExtraInfo(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS messaging_threads_extra_info (_id INTEGER PRIMARY KEY,th_id TEXT NOT NULL,mute INTEGER DEFAULT 0, mute_expire_date LONG, method INTEGER, draft TEXT );");
    }

    /**
     * Queued SMS rows with the usual SMS fields. read and seen default to 0 and status defaults to
     * -1.
     */
    private void createXmsQueueSmsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS sms_queued (_id INTEGER PRIMARY KEY,sms_id INTEGER,thread_id INTEGER,address TEXT,person INTEGER,date INTEGER,date_sent INTEGER,protocol INTEGER,read INTEGER DEFAULT 0,status INTEGER DEFAULT -1,type INTEGER,reply_path_present INTEGER,subject TEXT,body TEXT,service_center TEXT,locked INTEGER,error_code INTEGER,seen INTEGER DEFAULT 0);");
    }

    /**
     * Drops the index first, then the tables from ec_logs down to ec_logs_files. IF EXISTS keeps
     * this harmless when some of them are missing. All stored calls, notes, shares and file links
     * are lost.
     */
    private void dropEcTables(SQLiteDatabase db) {
        db.execSQL("DROP INDEX IF EXISTS ec_contact_calls");
        db.execSQL("DROP TABLE IF EXISTS ec_logs");
        db.execSQL("DROP TABLE IF EXISTS ec_call_composer");
        db.execSQL("DROP TABLE IF EXISTS ec_call_unanswered");
        db.execSQL("DROP TABLE IF EXISTS ec_call_shared_contents");
        db.execSQL("DROP TABLE IF EXISTS ec_logs_files");
    }

    private void dropFtHttpPendingTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS fthttp_download");
        db.execSQL("DROP TABLE IF EXISTS fthttp_upload");
    }

    private void dropGroupchatContactsTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS groupchat_contacts");
    }

    private void dropGroupchatIdsTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS groupchat_ids");
    }

    private void dropGroupchatInfoTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS groupchat_info");
    }

    /**
     * Removes messaging_threads with its rows, along with the two views over SMS threads.
     * view_threads, messaging_threads_extra_info and thread_addresses survive, and
     * createHistoryThreads keeps them through IF NOT EXISTS.
     */
    private void dropHistoryThreads(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS messaging_threads");
        db.execSQL("DROP VIEW IF EXISTS view_xms_messaging_threads");
        db.execSQL("DROP VIEW IF EXISTS view_convergent_messaging_threads");
    }

    /**
     * Drops four of the indexes from createMessagingIndexes. idx_messaging_date goes when onDrop
     * drops the messaging table, because SQLite removes a table's indexes along with it.
     */
    private void dropMessagingIndexes(SQLiteDatabase db) {
        db.execSQL("DROP INDEX IF EXISTS one2one_messaging_history");
        db.execSQL("DROP INDEX IF EXISTS group_messaging_history");
        db.execSQL("DROP INDEX IF EXISTS message_status");
        db.execSQL("DROP INDEX IF EXISTS key_contact_mimetype");
    }

    private void dropMmsSmsThreadsTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS mmssms_threads");
    }

    /**
     * Drops every view created by createRichMessagingThreads, including view_xms_messaging_threads
     * and view_convergent_messaging_threads. After version 24, 27, 28 or 29, the older definitions
     * therefore replace whatever was there.
     */
    @Deprecated
    private void dropRichMessagingThreads(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS view_im_messaging_threads");
        db.execSQL("DROP VIEW IF EXISTS view_rc_messaging_threads");
        db.execSQL("DROP VIEW IF EXISTS view_xms_messaging_threads");
        db.execSQL("DROP VIEW IF EXISTS view_im_rc_messaging_threads");
        db.execSQL("DROP VIEW IF EXISTS view_convergent_messaging_threads");
    }

    private void dropSmsMetadataTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS sms_metadata");
    }

    private void dropXmsQueueSmsTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS sms_queued");
    }

    /**
     * Builds the current schema on a new database: the messaging table with its cleanup trigger,
     * then the csh, call, file transfer, SMS, thread, group chat, index, Enriched Calling and SMS
     * metadata parts. The trigger comes after the messaging table and the indexes come after both
     * messaging and csh, because those statements need their tables. Every statement uses IF NOT
     * EXISTS, so the rebuild after onDrop for versions below 9 leaves anything onDrop kept in
     * place.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {
		if (logger.isActivated()) {
			logger.debug("onCreate");
		}
		// Create messaging table
		db.execSQL("create table if not exists messaging (_id integer primary key,type integer,_date long,contact TEXT,status integer,_data TEXT,_data2 TEXT,message_id TEXT,is_spam integer,chat_id TEXT,chat_session_id TEXT,chat_rejoin_id TEXT,imdn_record_route TEXT,server_date long,mime_type TEXT,name TEXT,size long,total_size long,number_of_messages integer,imdn_delivered TEXT,imdn_displayed TEXT,display_name TEXT,reject_gc integer DEFAULT 0,thumbnail BLOB,new integer DEFAULT 0);");

		// Create cleanup trigger
		createCleanupTrigger(db);

		// Create csh table
		db.execSQL("create table if not exists csh (_id integer primary key,contact TEXT,destination integer,mime_type TEXT,name TEXT,size long,_data TEXT,_date long,number_of_messages integer,status integer,sessionId TEXT);");
		
		// Create IP call history table
		createIPCallTable(db);
		
		// Create fthttp table
		createFtHttpTable(db);

		// Create xms table
		createXmsQueueSmsTable(db);

		// Create mmssms threads table
		createMmsSmsThreadsTable(db);

		// Create Rich Messaging threads table
		createHistoryThreads(db);

		// Create fthttp pending table
		createFtHttpPendingTable(db);
		
		// Create groupchat contacts table
		createGroupchatContactsTable(db);

        // Create groupchat contributions table
        createGroupchatIdsTable(db);

        // Create groupchat info table
        createGroupchatInfoTable(db);
		
		// Create indexes on messaging table
		createMessagingIndexes(db);

		// Create Enriched Calling tables
		createEcTables(db);

		// Create SMS metadata table
		createSmsMetadataTable(db);
	}
	
	/**
	 * On version upgrade (called by DatabaseUpgradeHelper automatically)
	 * 
	 * @param db
	 * @param oldVersion
	 * @param currentVersion
	 */
	@Override
	public void execVersionUpgradeScript(SQLiteDatabase db, int oldVersion, int currentVersion) {
	    

        // Every block runs when the stored version is below its number, so one call runs all later
        // blocks in ascending order. Example: from version 70 it runs the blocks for 71, 72, 73
        // and 74. Below 9 the schema is dropped and rebuilt at the current layout, and all later
        // blocks still run on it. That is why column additions check for the column first and
        // creations use IF NOT EXISTS. A block for a new version goes at the end, with
        // DATABASE_VERSION raised to match.
        if (oldVersion < 9) { 
            onDrop(db);
            onCreate(db);           
        }
        
        // ----------- Update to version 10 ----------
        if (oldVersion < 10) {
        	// The three remappings run in this order so that no value moves twice. First 22
        	// becomes 28, then 21 takes the freed 22, then 27 becomes 21. Example: statuses 21, 22
        	// and 27 end as 22, 28 and 21. Running 21 to 22 first would send those rows on to 28.
        	updateColumnValue(db, "messaging", "status", 22, 28);
        	updateColumnValue(db, "messaging", "status", 21, 22);
        	updateColumnValue(db, "messaging", "status", 27, 21);
        }
        

        // ----------- Update to version 11 ----------
        if (oldVersion < 11) {
	     	// The column check keeps ALTER TABLE from failing on a duplicate column when the table
	     	// already has _data2, as it does after the rebuild for versions below 9.
	     	if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "messaging", "_data2")) {
				db.execSQL("ALTER TABLE messaging ADD COLUMN _data2 TEXT ");
			}
	    }

        // ----------- Update to version 12 ----------
        if (oldVersion < 12) {
        	// Empties csh entirely, removing every stored share row.
        	db.execSQL("DELETE FROM csh");
        }

        // ----------- Update to version 13 ----------
        if (oldVersion < 13) {
        	// The drop and re-create loses all stored IP call rows and gives the table the current
        	// layout.
        	db.execSQL("DROP TABLE IF EXISTS ipcall");
        	createIPCallTable(db);
	    }

        // ----------- Update to version 14 ----------
		// Added new columns to keep display and delivery IMDN
        if (oldVersion < 14) {
        	// Each IMDN column is checked on its own, so a table that already has one of them only
        	// gains the other.
        	if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "messaging", "imdn_delivered")) {
				db.execSQL("ALTER TABLE messaging ADD COLUMN imdn_delivered TEXT ");
			}
			if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "messaging", "imdn_displayed")) {
				db.execSQL("ALTER TABLE messaging ADD COLUMN imdn_displayed TEXT ");
			}
	    }

        // ----------- Update to version 15 ----------
        if (oldVersion < 15) {
		if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "messaging", "display_name")) {
				db.execSQL("ALTER TABLE messaging ADD COLUMN display_name TEXT ");
			}
	    }
        
        // ----------- Update to version 16 ----------
        if (oldVersion < 16) {
        	if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "messaging", "reject_gc")) {
				db.execSQL("ALTER TABLE messaging ADD COLUMN reject_gc integer DEFAULT 0 ");
			}
	    }

        // ----------- Update to version 17 ----------
        if (oldVersion < 17) {
	        // Clears _data2 in every messaging row.
	        db.execSQL("UPDATE messaging SET _data2=null");
	    }

        // ----------- Update to version 18 ----------
        if (oldVersion < 18) {
        	// Adds the SMS queue table, the SMS thread table and the older thread views. All of
        	// them use IF NOT EXISTS, so an object already present under the same name is kept
        	// unchanged.
        	createXmsQueueSmsTable(db);
        	createMmsSmsThreadsTable(db);
        	createRichMessagingThreads(db);
        }
        
        
        // ----------- Update to version 20 ----------
		if (oldVersion < 20) {
			// All fthttp rows are lost, and the table is re-created with the current columns,
			// including auth_header.
			db.execSQL("DROP TABLE IF EXISTS fthttp");
			createFtHttpTable(db);
		}
		 
		// ----------- Update to version 21 ----------
        if (oldVersion < 21) {
        	// Rebuild the table
        	dropMmsSmsThreadsTable(db);
        	// The rebuilt table starts empty; the sync below runs synchronously as part of this
        	// upgrade step.
        	createMmsSmsThreadsTable(db);
        	
        	// Initialize the table now to be able to show the chats properly
        	XMSManager.getInstance().sync();
        }        

		// ----------- Update to version 22 ----------
		if (oldVersion < 22) {
			// Resets number_of_messages to 0 on every row of messaging, csh and ipcall.
			db.execSQL("UPDATE messaging SET number_of_messages = 0");
			db.execSQL("UPDATE csh SET number_of_messages = 0");
			db.execSQL("UPDATE ipcall SET number_of_messages = 0");
		}
		
        // ----------- Update to version 24 ----------
        if (oldVersion < 24) {
        	// Drop and create again the threads views
        	dropRichMessagingThreads(db);
            // The drop has to come first, because createRichMessagingThreads uses IF NOT EXISTS
            // and would otherwise keep the views already installed. The same pairing is repeated
            // for versions 27, 28 and 29.
            createRichMessagingThreads(db);
        }
        
        // ----------- Update to version 25 ----------
        if (oldVersion < 25) {
        	// Adds the pending download and upload tables; the later calls for versions 34 and 36
        	// do nothing once the tables exist.
        	createFtHttpPendingTable(db);
        }

        // ----------- Update to version 26 ----------
        // Delete location share DB entries
        if (oldVersion < 26) {
            // Removes location shares by mime type. LIKE without wildcards matches the whole
            // value, ignoring ASCII case.
            db.execSQL("DELETE FROM csh WHERE mime_type like 'application/vnd.gsma.rcspushlocation+xml'");
        }
        
        // ----------- Update to version 27 ----------
        if (oldVersion < 27) {
        	// Drop and create again the threads views
        	dropRichMessagingThreads(db);
            createRichMessagingThreads(db);
        }
        
        // ----------- Update to version 28 ----------
        if (oldVersion < 28) {
        	// Adds the group chat participant table, then rebuilds the older thread views as
        	// version 24 does.
        	createGroupchatContactsTable(db);
        	
        	// Drop and create again the threads views
        	dropRichMessagingThreads(db);
            createRichMessagingThreads(db);
        }
        
        // ----------- Update to version 29 ----------
        if (oldVersion < 29) {
        	// Drop and create again the threads views
        	dropRichMessagingThreads(db);
            createRichMessagingThreads(db);
        }

        // ----------- Update to version 30 ----------
        // Add indexes on messaging table and clear demo_id entries.
        if (oldVersion < 30) {
            // Removes rows whose chat_id or chat_session_id is the literal 'demo_id', then adds
            // the history indexes.
            db.execSQL("DELETE FROM messaging WHERE chat_id = 'demo_id' OR chat_session_id = 'demo_id'");
            createMessagingIndexes(db);
        }

        if (oldVersion < 31) {
            // Runs the index step again for version 31; IF NOT EXISTS means only the indexes not
            // yet present get created.
            createMessagingIndexes(db);
        }

        if (oldVersion < 32) {
            // Rebuilds the SMS/MMS thread table empty and refills it, as in version 21.
            dropMmsSmsThreadsTable(db);
            createMmsSmsThreadsTable(db);

            // Initialize the table now to be able to show the chats properly
            XMSManager.getInstance().sync();
        }

        // ----------- Update to version 33 ----------
        if (oldVersion < 33) {
            // Move orphan sharings to CSH table
            Cursor cursor = db.query("messaging", new String[]{
                    "contact", "type",
                    "name", "mime_type",
                    "_data", "size",
                    "status", "_date"}, "type IN (12, 13) AND chat_session_id IS NULL ", null, null, null,
                    "_date ASC ");
            // Moves messaging rows of type 12 and 13 that have no chat session into csh, copying
            // name, mime type, data, size, status and date. The inserts and the delete of the
            // source rows share one transaction, so a failure leaves both tables as they were. A
            // null cursor skips the move.
            if (cursor != null) {
                try {
                    db.beginTransaction();
                    while (cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("contact", cursor.getString(0));
                        // Example: type 12 gives destination 1, and type 13, the only other value
                        // the query can return, gives destination 2.
                        values.put("destination", cursor.getInt(1) == 12 ? 1 : 2);
                        values.put("name", cursor.getString(2));
                        values.put("mime_type", cursor.getString(3));
                        values.put("_data", cursor.getString(4));
                        values.put("size", cursor.getString(5));
                        values.put("status", cursor.getString(6));
                        values.put("_date", cursor.getString(7));
                        db.insert("csh", null, values);
                    }
                    // The selection repeats the query's selection, so the rows just copied are the
                    // ones removed from messaging.
                    db.delete("messaging", "type IN (12, 13) AND chat_session_id IS NULL ", null);
                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                }
                // The cursor has been read in full inside the transaction and is closed once the
                // transaction ends.
                cursor.close();
            }

            // Drop and recreate all rich messaging threads which contain old threads view
            dropHistoryThreads(db);
            // Recreates messaging_threads empty and installs the newer xms and convergent views.
            // The older im, rc and im_rc views are still present, because dropHistoryThreads
            // leaves them, and the next step reads them.
            createHistoryThreads(db);

            // Fill threads table
            try {
                // Copies each row of view_im_rc_messaging_threads into messaging_threads, skipping
                // column 0 so the table assigns its own _id. Column indexes 1 to 12 follow that
                // view's layout, which has no th_muted. The three old views are then dropped in
                // the same transaction. An SQLException is logged, and because the transaction is
                // ended without being marked successful, the copy and the drops are not kept; the
                // upgrade then moves on.
                db.beginTransaction();
                Cursor cursorV33 = db.rawQuery("SELECT * FROM view_im_rc_messaging_threads ORDER BY msg_date DESC", null);

                if (cursorV33 != null) {
                    while (cursorV33.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("th_id", cursorV33.getString(1));
                        values.put("th_type", cursorV33.getInt(2));
                        values.put("th_subject", cursorV33.getString(3));
                        values.put("th_closed", cursorV33.getInt(4));
                        values.put("th_unread_count", cursorV33.getInt(5));
                        values.put("msg_id", cursorV33.getString(6));
                        values.put("msg_mime_type", cursorV33.getString(7));
                        values.put("msg_date", cursorV33.getLong(8));
                        values.put("msg_type", cursorV33.getInt(9));
                        values.put("msg_status", cursorV33.getInt(10));
                        values.put("msg_data", cursorV33.getString(11));
                        values.put("msg_from", cursorV33.getString(12));
                        db.insert("messaging_threads", null, values);
                    }
                    cursorV33.close();
                }
                db.execSQL("DROP VIEW IF EXISTS view_im_messaging_threads");
                db.execSQL("DROP VIEW IF EXISTS view_rc_messaging_threads");
                db.execSQL("DROP VIEW IF EXISTS view_im_rc_messaging_threads");
                db.setTransactionSuccessful();

            } catch (SQLException e) {
                if(logger.isActivated()){
                    logger.error("Error filling threads table", e);
                }
            }
            finally{
                db.endTransaction();
            }
        }

        // ----------- Update to version 34 ----------
        if (oldVersion < 34) {
            createFtHttpPendingTable(db);
        }

        // ----------- Update to version 35 ----------
        if (oldVersion < 35) {
            // Adds the thumbnail BLOB column before the loop below writes into it.
            if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "messaging", "thumbnail")) {
                db.execSQL("ALTER TABLE messaging ADD COLUMN thumbnail BLOB ");
            }

            // Get legacy thumbnails
            q: {
                // Selects type 6 rows whose _data names a legacy thumbnail file by its suffix.
                // Each file's bytes are copied into the thumbnail column of the same row, and the
                // whole copy runs in one transaction.
                Cursor cursor = db.query("messaging",
                        new String[] {
                                "_id", "_data"
                        }, "type = 6 AND _data LIKE '%.joynthumb'", null, null,
                        null, null);
                if (cursor != null) {
                    try {
                        db.beginTransaction();

                        while (cursor.moveToNext()) {
                            String content = cursor.getString(1);
                            // Rows with empty _data are left untouched. The buffer size comes from
                            // File.length(), which is 0 for a missing file, so such a row gets a
                            // zero-length blob.
                            if (!StringUtils.isEmpty(content)) {
                                File file = new File(content);
                                byte[] b = new byte[(int) file.length()];
                                FileInputStream in = null;
                                try {
                                    in = new FileInputStream(file);
                                    in.read(b);

                                } catch (Exception e) {
                                    // Unreadable thumbnails are stored empty

                                } finally {
                                    try {
                                        in.close();

                                    } catch (Exception e) {
                                        if (logger.isActivated()) {
                                            logger.error("Unable to close input stream.", e);
                                        }
                                    }
                                }

                                ContentValues values = new ContentValues();
                                values.put("thumbnail", b);
                                // The row is addressed by its own _id, read from column 0 and
                                // concatenated into the where clause.
                                db.update("messaging", values,
                                        "_id = " + cursor.getString(0), null);
                            }
                        }
                        db.setTransactionSuccessful();

                    } finally {
                        db.endTransaction();
                        cursor.close();
                    }

                } else {
                    // No need to remove legacy root folder
                    break q;
                }

                // Reached only when the query returned a cursor; the null case leaves the labelled
                // block before this point. The thumbnail root folder named by RcsSettings is
                // deleted after the transaction has ended. Any failure is logged and ignored.
                try {
                    // Delete legacy thumbnails root folder
                    File rootFolder = new File(RcsSettings.getInstance().getThumbnailsRootDirectory());
                    if (rootFolder.exists()) {
                        FileUtils.deleteDirectory(rootFolder);
                    }

                } catch (Exception e) {
                    if (logger.isActivated()) {
                        logger.error("Unable to delete legacy thumbnails folder", e);
                    }
                }
            }
        }

        // ----------- Update to version 36 ----------
        if (oldVersion < 36) {
            createFtHttpPendingTable(db);
            // Dropping and re-creating groupchat_contacts discards all participant rows. The
            // pending table call does nothing when version 25 or 34 already created those tables.
            dropGroupchatContactsTable(db);
            createGroupchatContactsTable(db);
        }
        
        // ----------- Update to version 37 ----------
        if (oldVersion < 37) {
        	// Add subtype column to upload history 
			if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "fthttp_upload", "file_subtype")) {
				// Version 39 repeats these two checks, so on tables already migrated here its
				// checks find the column and leave it alone.
				db.execSQL("ALTER TABLE fthttp_upload ADD COLUMN file_subtype TEXT ");
			}
			
        	// Add subtype column to download history 
			if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "fthttp_download", "file_subtype")) {
				db.execSQL("ALTER TABLE fthttp_download ADD COLUMN file_subtype TEXT ");
			}			
        }

        // ----------- Update to version 38 ----------
        if (oldVersion < 38) {
            try {
                // Rewrites csh destination 1 to 8 and destination 2 to 9 within one transaction,
                // so either both mappings apply or neither does. Neither new value is also a
                // source value, so no row can be moved twice.
                db.beginTransaction();
                ContentValues values;
                values = new ContentValues(1);
                values.put("destination", 8);
                db.update("csh", values, "destination = 1",
                        null);
                values = new ContentValues(1);
                values.put("destination", 9);
                db.update("csh", values, "destination = 2",
                        null);
                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }
        }

        // ----------- Update to version 39 ----------
        if (oldVersion < 39) {
        	// Add subtype column to upload history 
			if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "fthttp_upload", "file_subtype")) {
				db.execSQL("ALTER TABLE fthttp_upload ADD COLUMN file_subtype TEXT ");
			}
			
        	// Add subtype column to download history 
			if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "fthttp_download", "file_subtype")) {
				db.execSQL("ALTER TABLE fthttp_download ADD COLUMN file_subtype TEXT ");
			}			
        }
        
        // ----------- Update to version 42 ----------
        if (oldVersion < 42) {
        	// Recreate the Enriched Calling tables
        	dropEcTables(db);
        	// Recreates the Enriched Calling tables and discards their rows.
        	createEcTables(db);
        }

        // A database at exactly version 45 only gets its Enriched Calling tables recreated empty
        // and the three legacy temp names dropped. Any other version below 46 takes the import
        // path in the else branch instead. A database below 42 reaches that import right after the
        // block above has emptied the same tables.
        if (oldVersion == 45) {
            dropEcTables(db);
            createEcTables(db);
            db.execSQL("DROP TABLE IF EXISTS " + "legacy_call_logs");
            db.execSQL("DROP TABLE IF EXISTS " + "legacy_call_shares");
            db.execSQL("DROP TABLE IF EXISTS " + "legacy_call_files");

        } else if (oldVersion < 46) {
            // The whole import runs in one transaction. The current ec_logs rows, joined to their
            // setup and unanswered csh rows, are copied into TEMP tables together with shares and
            // files. The real tables are then recreated empty, and the calls, the per-call
            // composer and unanswered data, and finally the shares are written back. TEMP tables
            // exist only for this connection. An exception that escapes the loops ends the
            // transaction without success, so nothing written here is kept.
            try {
                db.beginTransaction();

                // EC_LOGS import
                final String LEGACY_CALL_LOGS_TABLE = "legacy_call_logs";
                // legacy_call_logs keeps the old call ids plus the csh _data and sessionId
                // referenced by setup_data_id and unanswered_data_id. The left joins also keep
                // calls that have neither, with NULL in those columns.
                db.execSQL("CREATE TEMP TABLE " + LEGACY_CALL_LOGS_TABLE + " AS " +
                           " SELECT ec_logs._id," +
				           "ec_logs.number," +
				           "ec_logs.direction," +
				           "ec_logs.missed," +
				           "ec_logs.rejected," +
				           "ec_logs.new," +
				           "ec_logs.duration," +
				           "call_setup._data AS setup_data," +
				           "call_setup.sessionId AS setup_session_id," +
				           "call_unanswered._data AS unanswered_data," +
				           "call_unanswered.sessionId AS unanswered_session_id," +
				           "ec_logs.date FROM ec_logs LEFT JOIN csh AS call_setup " +
				           " ON ec_logs.setup_data_id = call_setup._id LEFT JOIN csh AS call_unanswered " +
				           " ON ec_logs.unanswered_data_id = call_unanswered._id");

                // SHARES import
                final String LEGACY_CALL_SHARES_TABLE = "legacy_call_shares";
                db.execSQL("CREATE TEMP TABLE " + LEGACY_CALL_SHARES_TABLE + " AS " +
	                " SELECT * FROM ec_call_shared_contents");

                // FILES import
                final String LEGACY_CALL_FILES_TABLE = "legacy_call_files";
                db.execSQL("CREATE TEMP TABLE " + LEGACY_CALL_FILES_TABLE + " AS " +
                        " SELECT * FROM ec_logs_files");

                // Drop EC_* tables
                dropEcTables(db);
                // The recreated tables are empty. The insert that follows gives each legacy call a
                // new _id and copies only number, direction, flags, duration and date, skipping
                // dates already present in ec_logs. The setup and unanswered links stay NULL until
                // the imports below fill them.
                createEcTables(db);

                // Copy EC calls, copy across all EC calls which have date not already in NEW table
                db.execSQL(" INSERT INTO ec_logs (number,direction,missed,rejected,new,duration,date) " +
                        " SELECT " + LEGACY_CALL_LOGS_TABLE + ".number, " +
                        LEGACY_CALL_LOGS_TABLE + ".direction, " +
                        LEGACY_CALL_LOGS_TABLE + ".missed, " +
                        LEGACY_CALL_LOGS_TABLE + ".rejected, " +
                        LEGACY_CALL_LOGS_TABLE + ".new, " +
                        LEGACY_CALL_LOGS_TABLE + ".duration, " +
                        LEGACY_CALL_LOGS_TABLE + ".date FROM " + LEGACY_CALL_LOGS_TABLE +
                        "  WHERE " + LEGACY_CALL_LOGS_TABLE + ".date not IN (select ec_logs.date FROM ec_logs) ");

                // Files
                final String SQL_GET_FILES = " SELECT session_id, msg_id, remotePath, localPath," +
                        " deliveryStatus, displayedRequested, date FROM " + LEGACY_CALL_FILES_TABLE + " ";

                // Loads every legacy file row into memory as session_id, msg_id, remotePath,
                // localPath, deliveryStatus, displayedRequested and date, in that order. The loops
                // below match on index 0 for the session and index 2 for the remote path, and copy
                // index 3 as the local path.
                Cursor filesCursor = db.rawQuery(SQL_GET_FILES, null);
                ArrayList<Object[]> fileRows = new ArrayList<Object[]>();

                if (filesCursor != null) {
                    while (filesCursor.moveToNext()) {
                        fileRows.add(new Object[] {
                                filesCursor.getString(0),
                                filesCursor.getString(1),
                                filesCursor.getString(2),
                                filesCursor.getString(3),
                                filesCursor.getString(4),
                                filesCursor.getInt(5),
                                filesCursor.getLong(6),
                        });
                    }
                    filesCursor.close();
                }

                // The first half picks calls with setup data whose csh row, matched by session id,
                // has destination 107 or 108, and tags them pre-call. The second half picks calls
                // with unanswered data and destination 109 or 110, and tags them post-call. Column
                // 4 holds the tag and column 5 the stored data that the loop parses.
                final String SELECT_EC_DATA = " SELECT legacy_call_logs.number as 'call_number', legacy_call_logs.date as 'call_date', legacy_call_logs.setup_session_id as 'sessionId', case when csh.destination = 107 then 'incoming' else 'outgoing' END as 'direction', 'pre-call' as 'type', legacy_call_logs.setup_data as 'data', csh.mime_type as 'mimetype' FROM legacy_call_logs LEFT JOIN csh on legacy_call_logs.setup_session_id = csh.sessionId WHERE legacy_call_logs.setup_data is not null AND (csh.destination = 107 OR csh.destination = 108) UNION SELECT legacy_call_logs.number as 'call_number', legacy_call_logs.date as 'call_date', legacy_call_logs.unanswered_session_id as 'sessionId', CASE WHEN csh.destination = 109 then 'incoming' else 'outgoing' END as 'direction', 'post-call' as 'type', legacy_call_logs.unanswered_data as 'data', csh.mime_type as 'mimetype' FROM legacy_call_logs LEFT JOIN csh on legacy_call_logs.unanswered_session_id = csh.sessionId WHERE legacy_call_logs.unanswered_data is not null AND (csh.destination = 109 OR csh.destination = 110)";

                Cursor ecCursor = db.rawQuery(SELECT_EC_DATA, null);

                if (ecCursor != null) {
                    while (ecCursor.moveToNext()) {
                        String number = ecCursor.getString(0);
                        long call_date = ecCursor.getLong(1);
                        String sessionId = ecCursor.getString(2);
                        String type = ecCursor.getString(4);
                        byte[] data = ecCursor.getBlob(5);

                        // Rows without a call number are skipped.
                        if (number != null) {
                            if ("pre-call".equalsIgnoreCase(type)) {
                                try {
                                    // Only a parsed pre-call document whose isRichcallStarted is
                                    // true produces a composer row. Any exception while parsing or
                                    // writing is logged, and the loop moves on to the next row.
                                    PreCraneCallComposerInfoDocument setupEntry = PreCraneCallComposerInfoDocument.Parser.parse(data);

                                    if (setupEntry != null && setupEntry.isRichcallStarted()) {
                                        ContentValues callComposerValues = new ContentValues();
                                        callComposerValues.put("session_id", sessionId);
                                        callComposerValues.put("importance", Boolean.valueOf(setupEntry.isImportant()));
                                        callComposerValues.put("subject", setupEntry.getSubject());

                                        if (setupEntry.getLocation() != null) {
                                            callComposerValues.put("location_lat", Double.valueOf(((setupEntry.getLocation())).getLatitude()));
                                            callComposerValues.put("location_lon", Double.valueOf(((setupEntry.getLocation())).getLongitude()));
                                        }

                                        // Looks for the first legacy file with the same session id
                                        // whose remote path, parsed as a Uri, equals the picture's
                                        // data URL. Its local path and delivery details go into a
                                        // new ec_logs_files row. insert returns -1 on failure, so
                                        // the picture link is set only for a positive id. The loop
                                        // stops at the first match either way.
                                        if (setupEntry.getPictureInfo() != null && setupEntry.getPictureInfo().getDataUrl() != null) {
                                            for (Object[] fileRow : fileRows) {
                                                if (sessionId.equals(fileRow[0]) && setupEntry.getPictureInfo().getDataUrl().equals(Uri.parse((String)fileRow[2]))) {
                                                    ContentValues fileValues = new ContentValues();
                                                    fileValues.put("session_id", sessionId);
                                                    fileValues.put("remotePath",setupEntry.getPictureInfo().getDataUrl().toString());
                                                    fileValues.put("remoteValidity", setupEntry.getPictureInfo().getDataUntil());
                                                    fileValues.put("localPath", (String)fileRow[3]);
                                                    fileValues.put("msg_id", (String)fileRow[1]);
                                                    fileValues.put("deliveryStatus", (String)fileRow[4]);
                                                    fileValues.put("displayedRequested", (Integer)fileRow[5]);
                                                    fileValues.put("date", Long.valueOf(call_date));

                                                    long file_id = db.insert("ec_logs_files", null, fileValues);
                                                    if (file_id > 0)
                                                        callComposerValues.put("picture_file_id", file_id);
                                                    break;
                                                }
                                            }
                                        }

                                        // The composer row is marked complete and given the call
                                        // date. Its id is then written into setup_data_id of every
                                        // ec_logs row with that same date, because the new call
                                        // rows did not keep the old ids and the date is the only
                                        // link left.
                                        callComposerValues.put("complete", Integer.valueOf(1));
                                        callComposerValues.put("date", Long.valueOf(call_date));

                                        long call_composer_id = db.insert("ec_call_composer", null, callComposerValues);
                                        ContentValues update = new ContentValues();
                                        update.put("setup_data_id", Long.valueOf(call_composer_id));
                                        db.update("ec_logs", update, "date = ? ", new String[] {String.valueOf(call_date)});
                                    }
                                } catch (Exception e) {
                                    if (logger.isActivated()) {
                                        logger.warn("Error importing legacy EC data (pre-call): " + e.getMessage(), e);
                                    }
                                }
                            } else
                            if ("post-call".equalsIgnoreCase(type)) {
                                try {
                                    PreCraneCallUnansweredInfoDocument unansweredEntry = PreCraneCallUnansweredInfoDocument.Parser.parse(data);

                                    // A null parse result writes nothing; otherwise the reason
                                    // message becomes the text note.
                                    if (unansweredEntry != null) {
                                        ContentValues unansweredValues = new ContentValues();
                                        unansweredValues.put("session_id", sessionId);
                                        unansweredValues.put("text_note", unansweredEntry.getReasonMessage());

                                        // Uses the same matching as for pictures, but on the voice
                                        // recording's data URL. The file row here copies only the
                                        // session, the paths, the validity and the date.
                                        if (unansweredEntry.getVoiceRecordingInfo() != null && unansweredEntry.getVoiceRecordingInfo().getDataUrl() != null) {
                                            for (Object[] fileRow : fileRows) {
                                                if (sessionId.equals(fileRow[0]) && unansweredEntry.getVoiceRecordingInfo().getDataUrl().equals(Uri.parse((String) fileRow[2]))) {
                                                    ContentValues fileValues = new ContentValues();
                                                    fileValues.put("session_id", sessionId);
                                                    fileValues.put("remotePath", unansweredEntry.getVoiceRecordingInfo().getDataUrl().toString());
                                                    fileValues.put("remoteValidity", unansweredEntry.getVoiceRecordingInfo().getDataUntil());
                                                    fileValues.put("localPath", (String) fileRow[3]);
                                                    fileValues.put("date", Long.valueOf(call_date));

                                                    long file_id = db.insert("ec_logs_files", null, fileValues);
                                                    if (file_id > 0)
                                                        unansweredValues.put("audio_message_file_id", file_id);

                                                    break;
                                                }
                                            }
                                        }

                                        unansweredValues.put("date", Long.valueOf(call_date));
                                        // The unanswered row id goes into unanswered_data_id of
                                        // every ec_logs row that has the call date.
                                        long call_unanswered_id = db.insert("ec_call_unanswered", null, unansweredValues);

                                        ContentValues update = new ContentValues();
                                        update.put("unanswered_data_id", Long.valueOf(call_unanswered_id));
                                        db.update("ec_logs", update, "date = " + call_date, null);
                                    }

                                } catch (Exception e) {
                                    if (logger.isActivated()) {
                                        logger.warn("Error importing legacy EC data (post-call): " + e.getMessage(), e);
                                    }
                                }
                            }
                        }
                    }
                    ecCursor.close();
                }

                // Import across all the shares which are associated with EC
                final String SQL_GET_SHARE_CONTENT = " SELECT csh._id as 'share_id', csh.mime_type as 'share_mimetype', legacy_call_logs.number as 'call_contact', legacy_call_logs.date as 'call_date'  FROM legacy_call_shares inner join csh on legacy_call_shares.share_id = csh._id inner join legacy_call_logs on legacy_call_logs._id = legacy_call_shares.call_id  WHERE (csh.destination = 8 OR csh.destination = 9)  AND (csh.mime_type like 'image%' OR csh.mime_type like 'application/vnd.gsma.rcspushlocation+xml')  AND csh._data is not null";

                Cursor shareCursor = db.rawQuery(SQL_GET_SHARE_CONTENT, null);
                // For each csh share with destination 8 or 9, an image or location mime type and
                // non-null data that is tied to a legacy call, the new ec_logs _id is found by
                // that call's date. The id is cached in db_calls so each date is queried once.
                // Example: two shares of the call dated 500 cost a single query. Shares whose date
                // finds no call are skipped.
                HashMap<Long, Long> db_calls = new HashMap<>();

                if (shareCursor != null) {
                    while (shareCursor.moveToNext()) {
                        long share_id = shareCursor.getLong(0);
                        String mimetype = shareCursor.getString(1);
                        long call_date = shareCursor.getLong(3);
                        Long callid = db_calls.get(call_date);
                        // Only a found id is cached, so a date with no matching call is queried
                        // again for each of its shares.
                        if (callid == null) {
                            Cursor c = db.query("ec_logs", new String[] {
                                    "_id"
                            }, "date = " + call_date, null, null, null, null);
                            if (c != null && c.moveToFirst()) {
                                callid = c.getLong(0);
                                db_calls.put(call_date, callid);
                            }
                            c.close();
                        }

                        if (callid != null) {
                            ContentValues callShareValues = new ContentValues();
                            callShareValues.put("call_id", callid);
                            callShareValues.put("share_id", share_id);
                            callShareValues.put("share_mime_type", mimetype);
                            db.insert("ec_call_shared_contents", null, callShareValues);
                        }
                    }
                    shareCursor.close();
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Collects the share ids linked to Enriched Calling calls. Then, for csh rows with
        // destination 8 or 9 and status 0 or 20 whose id is in that list, it changes destination 9
        // to 112 and destination 8 to 111. Example: share 7 with destination 9 becomes 112, while
        // a share not linked to any call keeps its destination. Both updates share one
        // transaction.
        if (oldVersion < 47) {
            try {
                db.beginTransaction();
                List<Integer> ecShareIds = new ArrayList<>();
                Cursor cursor = db.query("ec_call_shared_contents", new String[] { "share_id" }, null, null, null, null, null);

                while (cursor.moveToNext()) {
                    ecShareIds.add(Integer.valueOf(cursor.getInt(0)));
                }
                cursor.close();

                if (!ecShareIds.isEmpty()) {
                    List<Integer> incomingShares = new ArrayList<>();
                    List<Integer> outgoingShares = new ArrayList<>();

                    Cursor c = db.query("csh", new String[] {"_id", "destination" },
                                        "destination IN (9,8) AND status IN ( 0,20)",
                                        null, null, null, null);

                    if (c != null) {
                        while (c.moveToNext()) {
                            int shareId = c.getInt(0);
                            // shareId is boxed for List.contains, which compares Integer values by
                            // equals, so matching is by value.
                            if (ecShareIds.contains(shareId)) {
                                if (c.getInt(1) == 9) {
                                    outgoingShares.add(Integer.valueOf(shareId));
                                } else {
                                    incomingShares.add(Integer.valueOf(shareId));
                                }
                            }
                        }
                        c.close();
                    }

                    // Each update runs only when its list is non-empty, using an IN clause over
                    // _id built by DatabaseUtils.compileInClause.
                    if (!outgoingShares.isEmpty()) {
                        ContentValues cv = new ContentValues();
                        cv.put("destination", 112);
                        db.update("csh", cv, DatabaseUtils.compileInClause("_id", outgoingShares), null);
                    }

                    if (!incomingShares.isEmpty()) {
                        ContentValues cv = new ContentValues();
                        cv.put("destination", 111);
                        db.update("csh", cv, DatabaseUtils.compileInClause("_id", incomingShares), null);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // Every message that has a pending download record and no local _data gets status 43.
        // Errors are logged and the upgrade continues.
        if (oldVersion < 48) {
            try {
                List<String> msgIds = new ArrayList<String>();
                Cursor c = db.query("fthttp_download", new String[] { "message_id" }, null, null, null, null, null);

                if(c != null) {
                    while(c.moveToNext()) {
                        msgIds.add(c.getString(0));
                    }
                    c.close();
                }

                if (!msgIds.isEmpty()) {
                    ContentValues cv = new ContentValues();
                    cv.put("status", 43);
                    // The extra " AND _data is null" means messages whose file is already stored
                    // keep their status.
                    db.update("messaging", cv, DatabaseUtils.compileInClause("message_id", msgIds) +
                            " AND _data is null", null);
                }

            } catch (Exception e) {
                if (logger.isActivated()) {
                    logger.error("Unable to reset file transfer state for pending files", e);
                }
            }
        }

        // Adds a disposition column to each pending transfer table, checking each table first.
        if (oldVersion < 49) {
            // Add disposition type column to download history
            if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "fthttp_download", "file_disposition")) {
                db.execSQL("ALTER TABLE fthttp_download ADD COLUMN file_disposition TEXT ");
            }

            // Add disposition type column to upload history
            if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "fthttp_upload", "file_disposition")) {
                db.execSQL("ALTER TABLE fthttp_upload ADD COLUMN file_disposition TEXT ");
            }
        }

        // The views are dropped with the convergent one first because it reads the xms view. The
        // extra info and address tables are created before the three views that join them. From
        // here on the convergent view reads view_threads instead of the older merged views and
        // carries th_muted.
        if (oldVersion < 50) {
            // Create New Table for threads info
            // Add extra threads information for muted threads.
            db.execSQL("DROP VIEW IF EXISTS view_convergent_messaging_threads");
            db.execSQL("DROP VIEW IF EXISTS view_xms_messaging_threads");
            createThreadsExtraInfo(db);
            createThreadAddresses(db);
            db.execSQL(" CREATE VIEW IF NOT EXISTS view_threads AS SELECT               t._id,              t.th_id,              th_type,              th_subject,              th_closed,              th_unread_count,              CASE                WHEN m.mute = 1 AND (m.mute_expire_date IS NULL OR m.mute_expire_date > STRFTIME('%s', 'now') * 1000)               THEN 1 ELSE 0               END AS th_muted,              msg_id,              msg_mime_type,              msg_date,              msg_type,              msg_status,              msg_data,              msg_from FROM messaging_threads t LEFT JOIN messaging_threads_extra_info m  ON t.th_id = m.th_id ORDER BY msg_date DESC");
            db.execSQL(" CREATE VIEW IF NOT EXISTS view_xms_messaging_threads AS SELECT          0 AS _id,         final_address AS th_id,         1 AS th_type,         NULL AS th_subject,         NULL AS th_closed,         CASE         WHEN unread_count IS NULL OR unread_count < 0          THEN 0         ELSE unread_count         END AS th_unread_count,         CASE           WHEN m.mute = 1 AND (m.mute_expire_date IS NULL OR m.mute_expire_date > STRFTIME('%s', 'now') * 1000)          THEN 1 ELSE 0          END AS th_muted,         NULL AS msg_id,         msg_mime_type AS msg_mime_type,         date AS msg_date,         CASE          WHEN msg_mime_type LIKE 'sms/text'           THEN               CASE               WHEN msg_type = 1                THEN 10               WHEN msg_type = 2 OR msg_type = 4 OR msg_type = 5                THEN 11               ELSE -1               END         WHEN msg_mime_type LIKE 'mms/text'           THEN               CASE               WHEN msg_box = 1                THEN 102               WHEN msg_box = 2 OR msg_box = 4                THEN 103               ELSE -1               END         END AS msg_type,         CASE         WHEN msg_mime_type LIKE 'sms/text' THEN           CASE           WHEN msg_type = 1            THEN 5           WHEN msg_type = 5            THEN 2           WHEN msg_type = 2 OR msg_type = 4            THEN             CASE             WHEN msg_status = -1 THEN 4             WHEN msg_status >= 64 THEN 2             WHEN msg_status >= 32 THEN 4             ELSE 7             END           ELSE -1           END         ELSE           CASE           WHEN msg_mime_type LIKE 'mms/text' THEN             CASE             WHEN msg_box = 1 THEN               CASE               WHEN msg_type = 130                THEN 3               ELSE 5               END             WHEN msg_box = 2 OR msg_box = 4              THEN 4             ELSE -1             END           ELSE -1           END         END AS msg_status,         snippet AS msg_data,         address AS msg_from FROM (        SELECT t.*,        CASE            WHEN a.formatted_address IS NULL            THEN t.address           ELSE a.formatted_address           END AS final_address        FROM mmssms_threads t        LEFT JOIN thread_addresses a        ON t.address = a.address  ) xms LEFT JOIN messaging_threads_extra_info m  ON xms.final_address = m.th_id ORDER BY date DESC");
            db.execSQL(" CREATE VIEW IF NOT EXISTS view_convergent_messaging_threads AS SELECT *  FROM     (SELECT              imrc._id,             imrc.th_id,             imrc.th_type,             imrc.th_subject,             imrc.th_closed,      CASE WHEN imrc.th_unread_count IS NULL OR imrc.th_unread_count <=0  THEN xms.th_unread_count ELSE  CASE   WHEN xms.th_unread_count IS NULL OR xms.th_unread_count <=0    THEN imrc.th_unread_count   ELSE (imrc.th_unread_count + xms.th_unread_count) END      END AS th_unread_count,             imrc.th_muted,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_id ELSE imrc.msg_id END AS msg_id,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_mime_type ELSE imrc.msg_mime_type END AS msg_mime_type,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_date ELSE imrc.msg_date END AS msg_date,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_type ELSE imrc.msg_type END AS msg_type,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_status ELSE imrc.msg_status END AS msg_status,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_data ELSE imrc.msg_data END AS msg_data,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_from ELSE imrc.msg_from END AS msg_from      FROM view_threads imrc      LEFT JOIN view_xms_messaging_threads xms      ON imrc.th_id = xms.th_id      UNION      SELECT               _id,              th_id,              th_type,              th_subject,              th_closed,              th_unread_count,              th_muted,              msg_id,              msg_mime_type,              msg_date,              msg_type,              msg_status,              msg_data,              msg_from      FROM view_xms_messaging_threads      WHERE th_id NOT IN (SELECT th_id FROM messaging_threads))      ORDER BY msg_date DESC");
        }

        if (oldVersion < 51) {
            // Delete unused entries
            logger.debug("Cleaning up unused database entries...");
            // The temporary index on _date exists only while CLEANUP_STATEMENT runs, whose
            // subquery groups on _date and compares against it. It is dropped right after; the
            // DROP has no IF EXISTS because the index was just created.
            db.execSQL("CREATE INDEX IF NOT EXISTS tmp_idx ON messaging(_date);");
            // Deletes rows of type 2 or 5 with status 12, 16, 21 or 22 unless their _date equals
            // the latest _date of a group with the same chat_id, contact and status. All rows tied
            // on that latest date are kept. Example: three such rows of one type for one chat and
            // contact with status 12, dated 100, 200 and 200, leave the two dated 200. The trigger
            // installed next keeps later inserts pruned.
            db.execSQL(CLEANUP_STATEMENT);
            db.execSQL("DROP INDEX tmp_idx;");
            logger.debug("Finished cleaning up unused database entries");

            // Add cleanup trigger
            createCleanupTrigger(db);
        }

        if (oldVersion < 52) {
            // IF NOT EXISTS means only the indexes still missing get created.
            createMessagingIndexes(db);
        }

        if (oldVersion < 53) {
            if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "messaging_threads_extra_info", "method")) {
                db.execSQL("ALTER TABLE messaging_threads_extra_info ADD COLUMN method INTEGER ");
            }
        }

        if (oldVersion < 54) {
            // Rows of type 114 and 115 become type 113.
            updateColumnValue(db, "messaging", "type", 113, 113);
            updateColumnValue(db, "messaging", "type", 114, 113);
            updateColumnValue(db, "messaging", "type", 115, 113);
        }

        if (oldVersion < 55) {
            // Both folder renames below are resolved against the external storage root returned
            // here.
            String externalStorageDirectory = Environment.getExternalStorageDirectory().getPath();

            File oldFilesFolder = new File(externalStorageDirectory + "/My joyn files/");
            File newFilesFolder = new File(externalStorageDirectory + "/Message+ Files/");
            // The files folder is renamed only when the old folder exists and the new one does
            // not. Paths in messaging._data are rewritten only when the rename succeeded, so
            // stored paths change only after the files have moved. Example: a _data value
            // containing the old folder segment gets that segment replaced with the new one.
            if (!oldFilesFolder.exists()) {
                logger.warn("Old files directory does not exist");
            } else if(!newFilesFolder.exists()) {
                boolean success = oldFilesFolder.renameTo(newFilesFolder);
                logger.debug("New files directory renamed successfully? " + success);
                if(success) {
                    db.beginTransaction();
                    db.execSQL("UPDATE messaging SET _data = replace (_data, '/My joyn files/', '/Message+ Files/') WHERE _data LIKE '%/My joyn files/%'");
                    db.setTransactionSuccessful();

                    db.endTransaction();
                }
            } else {
                logger.warn("New files directory already exists");
            }

            // The logs folder follows the same rename rule, with no database change.
            File oldLogsFolder = new File(externalStorageDirectory + "/joyn-logs/");
            File newLogsFolder = new File(externalStorageDirectory + "/message_plus_logs/");
            if (!oldLogsFolder.exists()) {
                logger.warn("Old logs directory does not exist");
            } else if(!newLogsFolder.exists()) {
                boolean success = oldLogsFolder.renameTo(newLogsFolder);
                logger.debug("New logs directory renamed successfully? " + success);

            } else {
                logger.warn("New logs directory already exists");
            }
        }

        if (oldVersion < 56) {
            String externalStorageDirectory = Environment.getExternalStorageDirectory().getPath();

            File newFilesFolder = new File(externalStorageDirectory + "/Message+ Files/");
            // Rewrites the folder segment in fthttp.filename and fthttp_upload.file_url only when
            // the new files folder exists. Otherwise the stored paths keep the old folder, where
            // version 55 left the files.
            if (!newFilesFolder.exists()) {
                logger.warn("New files directory does not exist. Keeping the old values.");
            } else {
                db.execSQL("UPDATE fthttp SET filename = replace (filename, '/My joyn files/', '/Message+ Files/') WHERE filename LIKE '%/My joyn files/%'");
                db.execSQL("UPDATE fthttp_upload SET file_url = replace (file_url, '/My joyn files/', '/Message+ Files/') WHERE file_url LIKE '%/My joyn files/%'");
            }
        }

        if(oldVersion < 57) {
            // Add authentication header column to fthttp table
            if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "fthttp", "auth_header")) {
                db.execSQL("ALTER TABLE fthttp ADD COLUMN auth_header TEXT ");
            }
        }

        if (oldVersion < 58) {
            // Drop and create view which uses the thread addresses table
            // for this version upgrade, in order to fill the new table synchronize all SIM contacts
            createThreadAddresses(db);
            db.execSQL("DROP VIEW IF EXISTS view_xms_messaging_threads");
            // Rebuilt so that th_id uses the formatted address when thread_addresses has one. The
            // convergent view is left in place and reads this view by name.
            db.execSQL(" CREATE VIEW IF NOT EXISTS view_xms_messaging_threads AS SELECT          0 AS _id,         final_address AS th_id,         1 AS th_type,         NULL AS th_subject,         NULL AS th_closed,         CASE         WHEN unread_count IS NULL OR unread_count < 0          THEN 0         ELSE unread_count         END AS th_unread_count,         CASE           WHEN m.mute = 1 AND (m.mute_expire_date IS NULL OR m.mute_expire_date > STRFTIME('%s', 'now') * 1000)          THEN 1 ELSE 0          END AS th_muted,         NULL AS msg_id,         msg_mime_type AS msg_mime_type,         date AS msg_date,         CASE          WHEN msg_mime_type LIKE 'sms/text'           THEN               CASE               WHEN msg_type = 1                THEN 10               WHEN msg_type = 2 OR msg_type = 4 OR msg_type = 5                THEN 11               ELSE -1               END         WHEN msg_mime_type LIKE 'mms/text'           THEN               CASE               WHEN msg_box = 1                THEN 102               WHEN msg_box = 2 OR msg_box = 4                THEN 103               ELSE -1               END         END AS msg_type,         CASE         WHEN msg_mime_type LIKE 'sms/text' THEN           CASE           WHEN msg_type = 1            THEN 5           WHEN msg_type = 5            THEN 2           WHEN msg_type = 2 OR msg_type = 4            THEN             CASE             WHEN msg_status = -1 THEN 4             WHEN msg_status >= 64 THEN 2             WHEN msg_status >= 32 THEN 4             ELSE 7             END           ELSE -1           END         ELSE           CASE           WHEN msg_mime_type LIKE 'mms/text' THEN             CASE             WHEN msg_box = 1 THEN               CASE               WHEN msg_type = 130                THEN 3               ELSE 5               END             WHEN msg_box = 2 OR msg_box = 4              THEN 4             ELSE -1             END           ELSE -1           END         END AS msg_status,         snippet AS msg_data,         address AS msg_from FROM (        SELECT t.*,        CASE            WHEN a.formatted_address IS NULL            THEN t.address           ELSE a.formatted_address           END AS final_address        FROM mmssms_threads t        LEFT JOIN thread_addresses a        ON t.address = a.address  ) xms LEFT JOIN messaging_threads_extra_info m  ON xms.final_address = m.th_id ORDER BY date DESC");

            XMSManager.getInstance().invalidateContactLookup(false);
        }

        // Drops the three views, dependents first, and re-creates them with the same definitions
        // as createHistoryThreads.
        if (oldVersion < 59) {
            // Drop and create view which uses the xms threads table
            db.execSQL("DROP VIEW IF EXISTS view_convergent_messaging_threads");
            db.execSQL("DROP VIEW IF EXISTS view_xms_messaging_threads");
            db.execSQL("DROP VIEW IF EXISTS view_threads");
            db.execSQL(" CREATE VIEW IF NOT EXISTS view_threads AS SELECT               t._id,              t.th_id,              th_type,              th_subject,              th_closed,              th_unread_count,              CASE                WHEN m.mute = 1 AND (m.mute_expire_date IS NULL OR m.mute_expire_date > STRFTIME('%s', 'now') * 1000)               THEN 1 ELSE 0               END AS th_muted,              msg_id,              msg_mime_type,              msg_date,              msg_type,              msg_status,              msg_data,              msg_from FROM messaging_threads t LEFT JOIN messaging_threads_extra_info m  ON t.th_id = m.th_id ORDER BY msg_date DESC");
            db.execSQL(" CREATE VIEW IF NOT EXISTS view_xms_messaging_threads AS SELECT          0 AS _id,         final_address AS th_id,         1 AS th_type,         NULL AS th_subject,         NULL AS th_closed,         CASE         WHEN unread_count IS NULL OR unread_count < 0          THEN 0         ELSE unread_count         END AS th_unread_count,         CASE           WHEN m.mute = 1 AND (m.mute_expire_date IS NULL OR m.mute_expire_date > STRFTIME('%s', 'now') * 1000)          THEN 1 ELSE 0          END AS th_muted,         NULL AS msg_id,         msg_mime_type AS msg_mime_type,         date AS msg_date,         CASE          WHEN msg_mime_type LIKE 'sms/text'           THEN               CASE               WHEN msg_type = 1                THEN 10               WHEN msg_type = 2 OR msg_type = 4 OR msg_type = 5                THEN 11               ELSE -1               END         WHEN msg_mime_type LIKE 'mms/text'           THEN               CASE               WHEN msg_box = 1                THEN 102               WHEN msg_box = 2 OR msg_box = 4                THEN 103               ELSE -1               END         END AS msg_type,         CASE         WHEN msg_mime_type LIKE 'sms/text' THEN           CASE           WHEN msg_type = 1            THEN 5           WHEN msg_type = 5            THEN 2           WHEN msg_type = 2 OR msg_type = 4            THEN             CASE             WHEN msg_status = -1 THEN 4             WHEN msg_status >= 64 THEN 2             WHEN msg_status >= 32 THEN 4             ELSE 7             END           ELSE -1           END         ELSE           CASE           WHEN msg_mime_type LIKE 'mms/text' THEN             CASE             WHEN msg_box = 1 THEN               CASE               WHEN msg_type = 130                THEN 3               ELSE 5               END             WHEN msg_box = 2 OR msg_box = 4              THEN 4             ELSE -1             END           ELSE -1           END         END AS msg_status,         snippet AS msg_data,         address AS msg_from FROM (        SELECT t.*,        CASE            WHEN a.formatted_address IS NULL            THEN t.address           ELSE a.formatted_address           END AS final_address        FROM mmssms_threads t        LEFT JOIN thread_addresses a        ON t.address = a.address  ) xms LEFT JOIN messaging_threads_extra_info m  ON xms.final_address = m.th_id ORDER BY date DESC");
            db.execSQL(" CREATE VIEW IF NOT EXISTS view_convergent_messaging_threads AS SELECT *  FROM     (SELECT              imrc._id,             imrc.th_id,             imrc.th_type,             imrc.th_subject,             imrc.th_closed,      CASE WHEN imrc.th_unread_count IS NULL OR imrc.th_unread_count <=0  THEN xms.th_unread_count ELSE  CASE   WHEN xms.th_unread_count IS NULL OR xms.th_unread_count <=0    THEN imrc.th_unread_count   ELSE (imrc.th_unread_count + xms.th_unread_count) END      END AS th_unread_count,             imrc.th_muted,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_id ELSE imrc.msg_id END AS msg_id,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_mime_type ELSE imrc.msg_mime_type END AS msg_mime_type,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_date ELSE imrc.msg_date END AS msg_date,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_type ELSE imrc.msg_type END AS msg_type,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_status ELSE imrc.msg_status END AS msg_status,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_data ELSE imrc.msg_data END AS msg_data,      CASE WHEN xms.msg_date IS NOT NULL AND xms.msg_date > imrc.msg_date  THEN xms.msg_from ELSE imrc.msg_from END AS msg_from      FROM view_threads imrc      LEFT JOIN view_xms_messaging_threads xms      ON imrc.th_id = xms.th_id      UNION      SELECT               _id,              th_id,              th_type,              th_subject,              th_closed,              th_unread_count,              th_muted,              msg_id,              msg_mime_type,              msg_date,              msg_type,              msg_status,              msg_data,              msg_from      FROM view_xms_messaging_threads      WHERE th_id NOT IN (SELECT th_id FROM messaging_threads))      ORDER BY msg_date DESC");
        }

        if (oldVersion < 60) {
            // Add "new" flag column to messaging table
            if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "messaging", "new")) {
                db.execSQL("ALTER TABLE messaging ADD COLUMN new INTEGER DEFAULT 0 ");
            }
            // Moves the old marker: rows whose _data2 is 'new' get new = 1 and _data2 NULL. LIKE
            // ignores ASCII case, so a value of 'NEW' is moved as well.
            db.execSQL("UPDATE messaging SET new = 1, _data2 = NULL WHERE _data2 LIKE 'new'");
        }

        if (oldVersion < 62) {
            // sms_metadata is dropped and re-created empty, so all its rows are lost.
            dropSmsMetadataTable(db);
            createSmsMetadataTable(db);
        }

        if (oldVersion < 63) {
            if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "messaging_threads_extra_info", "draft")) {
                db.execSQL("ALTER TABLE messaging_threads_extra_info ADD COLUMN draft TEXT ");
            }
        }

        if (oldVersion < 64) {
            // Each ipcall column is checked on its own, so a table already built by version 13
            // with these columns is left alone.
            if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "ipcall", "missed")) {
                db.execSQL("ALTER TABLE ipcall ADD COLUMN missed INTEGER DEFAULT 0 ");
            }

            if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "ipcall", "rejected")) {
                db.execSQL("ALTER TABLE ipcall ADD COLUMN rejected INTEGER DEFAULT 0 ");
            }

            if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "ipcall", "new")) {
                db.execSQL("ALTER TABLE ipcall ADD COLUMN new INTEGER DEFAULT 0 ");
            }

            if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "ipcall", "is_video")) {
                db.execSQL("ALTER TABLE ipcall ADD COLUMN is_video INTEGER DEFAULT 0 ");
            }

            if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "ipcall", "duration")) {
                db.execSQL("ALTER TABLE ipcall ADD COLUMN duration INTEGER DEFAULT 0 ");
            }

            // Then every ipcall row gets missed, rejected and new set to 0, is_video set to 1 and
            // duration set to 0, whatever it held before.
            db.execSQL("UPDATE ipcall SET missed = 0, rejected = 0, new = 0, is_video = 1, duration = 0");
        }

        if (oldVersion < 65) {
            if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "sms_metadata", "links_metadata")) {
                db.execSQL("ALTER TABLE sms_metadata ADD COLUMN links_metadata TEXT ");
            }
        }

        if (oldVersion < 66) {
            // Rename the old stickers folder
            String externalStorageDirectory = Environment.getExternalStorageDirectory().getPath();

            // Follows the same rule as the version 55 files folder. The rename happens only when
            // the old stickers folder exists and the new one does not, and '/stickers/' is
            // rewritten to '/.stickers/' in messaging._data only after a successful rename.
            File oldStickersFolder = new File(externalStorageDirectory + "/Message+ Files//stickers/");
            File newStickersFolder = new File(externalStorageDirectory + "/Message+ Files//.stickers");
            if (!oldStickersFolder.exists()) {
                logger.warn("Old stickers directory does not exist");
            } else if (!newStickersFolder.exists()) {
                boolean success = oldStickersFolder.renameTo(newStickersFolder);
                logger.debug("New stickers directory renamed successfully? " + success);

                if (success) {
                    db.beginTransaction();
                    db.execSQL("UPDATE messaging SET _data = replace (_data, '/stickers/', '/.stickers/') WHERE _data LIKE '%/stickers/%'");
                    db.setTransactionSuccessful();

                    db.endTransaction();
                }
            } else {
                logger.warn("New stickers directory already exists");
            }

        }

        if (oldVersion < 69) {
            // Adds display_number if it is missing and fills it from number for every row, in one
            // transaction.
            db.beginTransaction();
            if (!DatabaseUpgradeHelper.verifyTableColumnExists(db, "ec_logs", "display_number")) {
                db.execSQL("ALTER TABLE ec_logs ADD COLUMN display_number TEXT");
            }
            db.execSQL("UPDATE ec_logs SET display_number = number");
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        if (oldVersion < 70) {
            // Sets new = 1 on messages of types 12, 0, 14 and 3 that are in status 5, 7 or 10.
            db.execSQL(" UPDATE messaging SET new= 1 WHERE type IN (12,0,14,3) AND status IN (5,7,10)");
        }

        if (oldVersion < 71) {
            db.beginTransaction();
            // Every message of types 0 to 5 gets mime_type 'chat/text', replacing whatever value
            // it held.
            db.execSQL("UPDATE messaging SET mime_type = 'chat/text' WHERE type IN (1,0,2,4,3,5)");
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        if (oldVersion < 72) {
            // Both tables are IF NOT EXISTS, so a database that already has them keeps their rows.
            createGroupchatIdsTable(db);
            createGroupchatInfoTable(db);
        }


        if (oldVersion < 73) {
            // The old table is renamed and a fresh one is created in the current layout. Rows are
            // copied only when the old table has sms_fallback_content_cancelled, whose value goes
            // into sms_fallback_content_state. Otherwise the old rows are lost along with the temp
            // table.
            db.beginTransaction();
            String tempTable = "temp_sms_metadata";
            db.execSQL("ALTER TABLE sms_metadata RENAME TO " + tempTable);
            createSmsMetadataTable(db);

            // Copy the old rows, moving the cancelled flag into the new state column
            if(DatabaseUpgradeHelper.verifyTableColumnExists(db, tempTable, "sms_fallback_content_cancelled")) {
                db.execSQL("INSERT INTO sms_metadata ( _id,sms_fallback,sms_fallback_content,sms_fallback_content_state,links_metadata)  SELECT _id,sms_fallback,sms_fallback_content, sms_fallback_content_cancelled ,links_metadata FROM " + tempTable);
            }

            db.execSQL("DROP TABLE IF EXISTS " + tempTable);

            // Set the sms fallback flag and the new state values
            ContentValues values = new ContentValues();
            // The same ContentValues serves both updates. First, rows with state 1 get state 2 and
            // sms_fallback 1. Then, with state changed to 3 and sms_fallback still 1, every row
            // with non-empty content gets both values. Example: a row copied with cancelled 1 and
            // some content ends at state 3, and one with cancelled 1 and no content ends at 2.
            values.put("sms_fallback", 1);
            values.put("sms_fallback_content_state", 2);
            db.update("sms_metadata", values, "sms_fallback_content_state = 1", null);

            values.put("sms_fallback_content_state", 3);
            db.update("sms_metadata", values, "sms_fallback_content is not null and sms_fallback_content != ''", null);
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        if (oldVersion < 74) {
            db.beginTransaction();
            // The check matters after the version 73 rebuild, whose current layout already
            // includes this column.
            if(!DatabaseUpgradeHelper.verifyTableColumnExists(db, "sms_metadata", "sms_fallback_original_msg_id")) {
                db.execSQL("ALTER TABLE sms_metadata ADD COLUMN sms_fallback_original_msg_id NUMBER DEFAULT 0");
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
	}

    /**
     * On upgrade Database
     * 
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        // Hands the stored and target versions to DatabaseUpgradeHelper.execUpgrade, passing this
        // helper as the IDatabaseUpgrade that supplies execVersionUpgradeScript.
        DatabaseUpgradeHelper.execUpgrade(this, db, oldVersion, newVersion);
    }

    /**
     * Builds " UPDATE table SET column=new WHERE column=old" from the arguments; the table and
     * column names go into the SQL verbatim, so only fixed names should be passed. A null or empty
     * column name returns without running anything. Example: ("messaging", "status", 22, 28) runs
     * UPDATE messaging SET status=28 WHERE status=22.
     */
    private void updateColumnValue(SQLiteDatabase db, String table, String columnId, int oldValue, int newValue) {
        if ((columnId == null) || (columnId.length() == 0)) {
            return;
        }

        db.execSQL(" UPDATE " + table + " SET "
                  + columnId + "=" + newValue
                  + "  WHERE "+ columnId + "=" + oldValue
        );
    }

	/**
	 * On drop Database
	 * 
	 * @param db
	 */
	public void onDrop(SQLiteDatabase db) {
		// Drops the history tables with their indexes, plus the thread, SMS, file transfer, group
		// chat and Enriched Calling tables and views. messaging_threads_extra_info,
		// thread_addresses and view_threads are not dropped, and onCreate keeps them through IF
		// NOT EXISTS. Dropping messaging also removes its cleanup trigger. Every drop is IF
		// EXISTS, so a partial schema does not stop the sequence.
		dropMessagingIndexes(db);

		// Remove all historic tables
		db.execSQL("DROP TABLE IF EXISTS messaging");
		db.execSQL("DROP TABLE IF EXISTS csh");
		db.execSQL("DROP TABLE IF EXISTS ipcall");
		db.execSQL("DROP TABLE IF EXISTS fthttp");
		dropRichMessagingThreads(db);
		dropHistoryThreads(db);
		dropXmsQueueSmsTable(db);
		dropMmsSmsThreadsTable(db);
		dropSmsMetadataTable(db);
		dropFtHttpPendingTable(db);
		dropGroupchatContactsTable(db);
        dropGroupchatIdsTable(db);
        dropGroupchatInfoTable(db);
		dropEcTables(db);
	}
}
