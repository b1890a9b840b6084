/*
 * Content provider behind the group chat URIs: a static UriMatcher maps the contacts, rejoinable,
 * ids and info paths to mode codes, and each operation picks its table from that code. Every
 * operation except getType uses the open helper set in onCreate, so onCreate must run first.
 * Inserts use CONFLICT_REPLACE, and successful writes send change notifications. Contact rows can
 * be filtered by chat_id and contact URI query parameters, which are quoted and added to the SQL
 * condition. The rejoinable path serves only a fixed read query, and update is accepted only for
 * the info table.
 */
package com.brasavik.rcs.provider.messaging;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brasavik.rcs.provider.RichProviderHelper;
import com.brasavik.rcs.provider.messaging.GroupChat.Contact;
import com.brasavik.rcs.provider.messaging.GroupChat.Id;
import com.brasavik.rcs.provider.messaging.GroupChat.Info;
import com.brasavik.rcs.utils.logger.Logger;

public class GroupChatProvider extends ContentProvider {

	/**
	 * The logger
	 */
	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * The database open helper
	 */
	private SQLiteOpenHelper openHelper;

	/**
	 * The URI matcher
	 */
	private static final UriMatcher uriMatcher;

	/**
	 * Mode codes returned by uriMatcher.match; each must differ from the others and from
	 * UriMatcher.NO_MATCH, which is -1.
	 */
	private static final int MODE_CONTACTS_ALL = 0;

    private static final int MODE_REJOINABLE = 1;

    private static final int MODE_IDS = 2;

    private static final int MODE_INFO = 3;

	/**
	 * Static initializer
	 */
	static {
        // Paths match exactly, so a URI with an appended row id, like those returned by insert,
        // matches none of them.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(GroupChat.AUTHORITY, "contacts", MODE_CONTACTS_ALL);
        uriMatcher.addURI(GroupChat.AUTHORITY, "rejoinable", MODE_REJOINABLE);
        uriMatcher.addURI(GroupChat.AUTHORITY, "ids", MODE_IDS);
        uriMatcher.addURI(GroupChat.AUTHORITY, "info", MODE_INFO);
	}

	/**
	 * Inserts all values into the table for the URI within one transaction; nothing is committed
	 * before setTransactionSuccessful, so an exception from any insert rolls back the whole batch
	 * and propagates. The rejoinable path is rejected. Notifications go out only after the commit,
	 * one per row with a positive id.
	 */
	@Override
	public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {

		final SQLiteDatabase db = openHelper.getWritableDatabase();

		// Insert records to database
		int len = 0;
		String tableName;
		int matchUri = uriMatcher.match(uri);
		switch (matchUri) {
		case MODE_CONTACTS_ALL:
			tableName = Contact.TABLE;
			break;

        case MODE_IDS:
            tableName = Id.TABLE;
            break;

        case MODE_INFO:
            tableName = Info.TABLE;
            break;

		default:
			throw new UnsupportedOperationException("unsupported uri: " + uri);
		}

		// Each slot holds the result of insertWithOnConflict for the same index, which is -1 when
		// SQLite reports a failure for that row.
		long[] rowID = new long[values.length];
		db.beginTransaction();
		try {
			for (int i = 0; i < values.length; i++)
				rowID[i] = db.insertWithOnConflict(tableName, null, values[i], SQLiteDatabase.CONFLICT_REPLACE);
			db.setTransactionSuccessful();
			// len is set only once the batch has succeeded; it is the number of values given, not
			// the number of rows with a positive id.
			len = values.length;
		} finally {
			db.endTransaction();
		}

		// Send change notification
		int i = 0;
		while (i < len) {
			if (rowID[i] > 0) {
				// The row id is appended to the request URI, so .../contacts with id 7 gives
				// .../contacts/7.
				Uri inserted = ContentUris.withAppendedId(uri, rowID[i]);
				if (logger.isActivated()) {
					logger.debug("insert " + inserted + " succeeded");
				}

				getContext().getContentResolver().notifyChange(inserted, null);
			} else if (logger.isActivated()) {
				logger.error("insert: failed! " + values[i]);
			}
			i++;
		}

		return len;
	}

	/**
	 * For ids and info the caller's selection is used as given; for contacts the chat_id and
	 * contact query parameters add extra AND conditions. Unknown paths, rejoinable included, throw
	 * IllegalArgumentException.
	 */
	@Override
	public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
		// table name
		String tableName = null;

		int matchUri = uriMatcher.match(uri);
		switch (matchUri) {
        case MODE_IDS:
            tableName = Id.TABLE;
            break;

        case MODE_INFO:
            tableName = Info.TABLE;
            break;

        case MODE_CONTACTS_ALL:
			// The decoded chat id is quoted with sqlEscapeString and joined to any caller
			// selection with AND.
			String p1 = uri.getQueryParameter(Contact.CHAT_ID);
			p1 = Uri.decode(p1);
			if (!TextUtils.isEmpty(p1)) {
				selection = DatabaseUtils.concatenateWhere(selection,
						"(chat_id = " + DatabaseUtils.sqlEscapeString(p1) + ")");
			}

			// The contact is compared both exactly and through PHONE_NUMBERS_EQUAL, so another
			// written form of the same number also matches. Example: chat_id=abc and contact=123
			// give (chat_id = 'abc') AND (contact = '123' OR PHONE_NUMBERS_EQUAL(contact, '123')).
			p1 = uri.getQueryParameter(Contact.CONTACT);
			if (!TextUtils.isEmpty(p1)) {
				String escaped = DatabaseUtils.sqlEscapeString(p1);
				selection = DatabaseUtils.concatenateWhere(selection,
						"(" + Contact.CONTACT + " = " + escaped + " OR PHONE_NUMBERS_EQUAL(" + Contact.CONTACT + ", " + escaped + "))");
			}

			tableName = Contact.TABLE;
			break;

        default:
            throw new IllegalArgumentException("Unknown URL");
		}

		int deleted = openHelper.getWritableDatabase().delete(tableName, selection, selectionArgs);
		// Observers of the request URI are told only when at least one row was deleted.
		if (deleted > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return deleted;
	}

	/**
	 * No MIME type is reported for any URI.
	 */
	@Override
	public String getType(@NonNull Uri uri) {
		return null;
	}

	/**
	 * Unknown and rejoinable paths are logged and answered with null instead of throwing. A
	 * positive row id yields the request URI with that id appended plus a change notification; any
	 * other result yields null.
	 */
	@Override
	public Uri insert(@NonNull Uri uri, ContentValues cv) {

		int matchUri = uriMatcher.match(uri);

		String tableName;
		SQLiteDatabase db;

		switch (matchUri) {
        case MODE_IDS:
            db = openHelper.getWritableDatabase();
            tableName = Id.TABLE;
            break;

        case MODE_INFO:
            db = openHelper.getWritableDatabase();
            tableName = Info.TABLE;
            break;

        case MODE_CONTACTS_ALL:
            db = openHelper.getWritableDatabase();
            tableName = Contact.TABLE;
            break;

        default:
            logger.error("Invalid request: " + uri);
            return null;
        }
		// With CONFLICT_REPLACE, a row that breaks a uniqueness constraint replaces the existing
		// row instead of failing.
		long rowId = db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		if (rowId > 0) {
			uri = ContentUris.withAppendedId(uri, rowId);
			if (logger.isActivated()) {
				logger.debug("insert " + uri + " succeeded");
			}
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		} else if (logger.isActivated()) {
			logger.error("insert: failed! " + cv);
		}
		return null;
	}

	/**
	 * Creates the shared RichProviderHelper instance on first use and keeps it as the open helper;
	 * no database is opened here.
	 */
	@Override
	public boolean onCreate() {
		// instance of openHelper
		if (RichProviderHelper.getInstance() == null) {
			RichProviderHelper.createInstance(getContext());
		}
		openHelper = RichProviderHelper.getInstance();
		return true;
	}

	/**
	 * Contacts, ids and info go through SQLiteQueryBuilder with the caller's projection, selection
	 * and sort order; rejoinable runs a fixed raw query that ignores all of them.
	 */
	@Override
	public Cursor query(@NonNull Uri uri, String[] projectionIn, String selection, String[] selectionArgs, String sortOrder) {
		// The SQLiteBuilder provides a map for all possible columns requested
		// to actual columns in the database creating a simple column alias
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		String groupBy = null;
		Cursor cursor;
		int matchUri = uriMatcher.match(uri);
		SQLiteDatabase db = openHelper.getReadableDatabase();
		switch (matchUri) {
        case MODE_CONTACTS_ALL:
            builder.setTables(Contact.TABLE);

            // tmp collects only the conditions taken from the URI; appendWhere puts it into the
            // builder's WHERE, and the builder ANDs the caller's selection with it.
            String tmp = "";
            String p1 = uri.getQueryParameter(Contact.CHAT_ID);
            p1 = Uri.decode(p1);
            if (!TextUtils.isEmpty(p1)) {
                tmp = DatabaseUtils.concatenateWhere(tmp, "(" + Contact.CHAT_ID + " = " + DatabaseUtils.sqlEscapeString(p1) + ")");
            }
            p1 = uri.getQueryParameter(Contact.CONTACT);
            p1 = Uri.decode(p1);
            if (!TextUtils.isEmpty(p1)) {
                String escaped = DatabaseUtils.sqlEscapeString(p1);
                tmp = DatabaseUtils.concatenateWhere(tmp, "(" + Contact.CONTACT + " = " + escaped + " OR  PHONE_NUMBERS_EQUAL(" + Contact.CONTACT + ", " + escaped + "))");
            }

            if (!TextUtils.isEmpty(tmp)) {
                builder.appendWhere(tmp);
            }

            // An optional groupBy parameter, such as groupBy=chat_id, is checked against the
            // contact column names before it reaches SQL; any other name throws
            // IllegalArgumentException.
            p1 = uri.getQueryParameter("groupBy");
            groupBy = checkContactsGroupBy(Uri.decode(p1));
            cursor = builder.query(db, projectionIn, selection, selectionArgs, groupBy, null, sortOrder);
            break;

        case MODE_REJOINABLE:
            // Group chats whose latest message status allows a rejoin and which still have participants
            String query = " select gcunique.chat_id as chat_id, gccontacts.contact_count as contact_count, "
                    + "   gcunique._date as date, gcunique.chat_rejoin_id as chat_rejoin_id, gcunique.type as type, "
                    + "   gcunique.status as status "
                    + " from (( \t\t" +
                            "select chat_id, _date, chat_rejoin_id, type, status \t\t" +
                            "from messaging \t\t" +
                            "where type = 5      " +
                            " and status in (14, 15, 22, 21)) gclaststatus " +
                " inner join (      " +
                        " select chat_id, max(_date) as max_date       " +
                        " from messaging" +
                        " \t\twhere type = 5      " +
                        " and status in (14, 15, 22, 21)       " +
                        " group by chat_id       " +
                        " order by _date desc) gclast " +
                " on gclaststatus.chat_id = gclast.chat_id and gclaststatus._date = gclast.max_date) gcunique " +
                " inner join (      " +
                        " select chat_id, count(" + Contact.CONTACT + ") as contact_count       " +
                        " from " + Contact.TABLE + "       " +
                        " where " + Contact.EVENT + " not in ( 13, 17, 19, 18)       " +
                        " group by chat_id       " +
                        " having contact_count > 0) gccontacts " +
                " on gcunique.chat_id = gccontacts.chat_id " +
                " group by gcunique.chat_id " +
                " having gcunique.status not in ( 22, 21) " +
                " and gcunique.chat_rejoin_id is not null " +
                " order by gcunique._date asc ";
            // Messages of type 5 with the listed status codes are joined to the latest such date
            // per chat, then to a count of the chat's contact rows whose event is not in the
            // listed codes; a chat with no counted contacts drops out of the inner join. Rows tied
            // at the latest date collapse to one through the group by. The first column is
            // chat_id, which GroupChat.getRejoinableChats reads.
            cursor = db.rawQuery(query, null);
            break;

        case MODE_IDS:
            // groupBy is still null on this path, so ids and info queries are never grouped.
            builder.setTables(GroupChat.Id.TABLE);
            cursor = builder.query(db, projectionIn, selection, selectionArgs, groupBy, null, sortOrder);
            break;

        case MODE_INFO:
            builder.setTables(GroupChat.Info.TABLE);
            cursor = builder.query(db, projectionIn, selection, selectionArgs, groupBy, null, sortOrder);
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Registers the request URI so that the cursor is told of the notifyChange calls made by
		// insert, delete and update.
		if (cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	/**
	 * Accepts a comma-separated list drawn from chat_id, contact and event, ignoring spaces around
	 * the names; null or empty is returned unchanged, which means no grouping. Example: "chat_id,
	 * event" passes, while "chat_id,_date" throws.
	 */
	private static String checkContactsGroupBy(String groupBy) {
		if (TextUtils.isEmpty(groupBy)) {
			return groupBy;
		}
		for (String column : groupBy.split(",")) {
			String name = column.trim();
			if (!Contact.CHAT_ID.equals(name) && !Contact.CONTACT.equals(name) && !Contact.EVENT.equals(name)) {
				throw new IllegalArgumentException("Invalid groupBy: " + groupBy);
			}
		}
		return groupBy;
	}

	/**
	 * Only info rows can be updated, using the caller's where clause. The ids and contacts paths
	 * throw and direct callers to insert, which replaces on conflict. A notification is sent only
	 * when a row changed.
	 */
	@Override
	public int update(@NonNull Uri uri, ContentValues cv, String where, String[] selectionArgs) {

		int count = 0;
		int matchValue = uriMatcher.match(uri);
		switch (matchValue) {
        case MODE_INFO:
            SQLiteDatabase db = openHelper.getWritableDatabase();
            count = db.update(GroupChat.Info.TABLE, cv, where, selectionArgs);
            if (count > 0) {
                if (logger.isActivated()) {
                    logger.debug("update " + uri + " succeeded");
                }
                getContext().getContentResolver().notifyChange(uri, null);
            }
            break;

        case MODE_IDS:
        case MODE_CONTACTS_ALL:
            throw new UnsupportedOperationException("Update for URI " + uri + " is deprecated; please use insert instead!");

        default:
            throw new UnsupportedOperationException("URI " + uri + " not supported");
        }
		return count;
	}
}
