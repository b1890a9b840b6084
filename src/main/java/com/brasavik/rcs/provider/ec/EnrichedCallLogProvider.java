/*
 * A content provider that keeps an enriched call log in SQLite and maps five URI families onto its
 * five tables: call entries, files, shared contents, composer data and unanswered-call data. Each
 * method runs the URI through the static matcher. A bare path means the whole table and a "/#"
 * path means one row by id. Every change made outside a batch sends a change notification on the
 * request URI. applyBatch runs many operations in one transaction and sets the applyingBatch flag,
 * which only update reads, so that it can skip its own notifications. Queries on calls can join
 * composer, unanswered and share data into one row per call.
 */
package com.brasavik.rcs.provider.ec;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.brasavik.rcs.provider.RichProviderHelper;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Provider for rich call.
 *
 * @see {@link android.content.ContentProvider}
 */
public class EnrichedCallLogProvider extends ContentProvider {
	private final static Logger logger = Logger.getLogger(EnrichedCallLogProvider.class.getSimpleName());
	/**
	 * The provider generic URI MATCHER.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Match codes come in pairs: the odd code addresses a whole table and the even code after it
	 * addresses one row of that table by numeric id.
	 */
	private static final int CALLS = 1;
	private static final int CALL_ID = 2;
	private static final int CALL_FILES = 3;
	private static final int CALL_FILE_ID = 4;
	private static final int CALL_SHARES = 5;
	private static final int CALL_SHARE_ID = 6;
	private static final int CALL_COMPOSER = 7;
	private static final int CALL_COMPOSER_ID = 8;
	private static final int CALL_UNANSWERED = 9;
	private static final int CALL_UNANSWERED_ID = 10;
	
	static {
		// "#" matches only a numeric segment, so a URI like "calls/abc" gets NO_MATCH and falls to
		// the default branch of each method.
		uriMatcher.addURI(EnrichedCallLog.AUTHORITY, "calls", CALLS);
		uriMatcher.addURI(EnrichedCallLog.AUTHORITY, "calls/#", CALL_ID);
		uriMatcher.addURI(EnrichedCallLog.AUTHORITY, "files", CALL_FILES);
		uriMatcher.addURI(EnrichedCallLog.AUTHORITY, "files/#", CALL_FILE_ID);
		uriMatcher.addURI(EnrichedCallLog.AUTHORITY, "shares", CALL_SHARES);
		uriMatcher.addURI(EnrichedCallLog.AUTHORITY, "shares/#", CALL_SHARE_ID);
		uriMatcher.addURI(EnrichedCallLog.AUTHORITY, "composer", CALL_COMPOSER);
		uriMatcher.addURI(EnrichedCallLog.AUTHORITY, "composer/#", CALL_COMPOSER_ID);
		uriMatcher.addURI(EnrichedCallLog.AUTHORITY, "unanswered", CALL_UNANSWERED);
		uriMatcher.addURI(EnrichedCallLog.AUTHORITY, "unanswered/#", CALL_UNANSWERED_ID);
	}

	/**
	 * Assigned in onCreate from the RichProviderHelper singleton. Every read and write below gets
	 * its database from this helper.
	 */
	private SQLiteOpenHelper mOpenHelper;
	
	private CallLogMonitor mCallLogMonitor;
	
	/**
	 * True only while super.applyBatch is dispatching operations; update checks it to hold back
	 * per-row notifications.
	 */
	private boolean applyingBatch;
	
	/**
	 * Executes the operations in a single transaction and sends one change notification
	 * if any of them affected rows. Single updates do not notify while the batch is running.
	 * 
	 * @param operations
	 *            contain the CPOs (Content Provider Operations) to execute in 1 transaction
	 */
	@Override
	@NonNull
	public ContentProviderResult[] applyBatch (ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		// SQLiteOpenHelper hands out the same database object on each call, so the insert, update
		// and delete calls made by super.applyBatch join this transaction.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		applyingBatch = true;
		ContentProviderResult[] contentProviderResult;
		try {
			// If any operation throws, setTransactionSuccessful is skipped and endTransaction
			// rolls back every operation in the batch.
			contentProviderResult = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} finally {
			// Reset in finally so that an exception does not leave update silenced for later,
			// non-batch calls.
			applyingBatch = false;
			db.endTransaction();
		}

		// finished inserting. Determine what we need to do
		if(hasChanges(contentProviderResult)){
			// One notification covers the whole batch and goes to the URI of the first operation.
			// For an empty batch hasChanges returns false, so get(0) is never reached.
			getContext().getContentResolver().notifyChange(operations.get(0).getUri(), null);
		}

		return contentProviderResult;
	}

	/**
	 * Returns true as soon as one result has a count above zero. Insert results carry a URI with a
	 * null count, so a batch made only of inserts counts as no change here; insert sends its own
	 * notification instead.
	 */
	private boolean hasChanges(ContentProviderResult[] contentProviderResult){
		for(ContentProviderResult result : contentProviderResult){
			if(result != null && result.count != null && result.count > 0){
				return true;
			}
		}

		return false;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		int count = -1;
		// Only call, file and share URIs can be deleted; composer and unanswered URIs reach the
		// default branch and throw.
		switch (match) {
			case CALLS:
				count = db.delete(
						"ec_logs", selection, selectionArgs);
				break;

			// The id form ignores the caller's selection and selectionArgs and deletes by the
			// parsed id alone.
			case CALL_ID:
				count = db.delete(
						"ec_logs", 
						"_id=" + ContentUris.parseId(uri), null);
				break;

			case CALL_FILES:
				count = db.delete(
						"ec_logs_files", selection, selectionArgs);
				break;

			case CALL_FILE_ID:
				count = db.delete(
						"ec_logs_files", 
						"_id=" + ContentUris.parseId(uri), null);
				break;

			case CALL_SHARES:
				count = db.delete(
						"ec_call_shared_contents", selection, selectionArgs);
				break;

			case CALL_SHARE_ID:
				count = db.delete(
						"ec_call_shared_contents", 
						"_id=" + ContentUris.parseId(uri), null);
				break;

			default:
				throw new UnsupportedOperationException("URI " + uri + " not supported");
		}

		// Observers are told only when at least one row was actually removed.
		if(count > 0){
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = uriMatcher.match(uri);

		long id = -1;
		switch (match) {
			case CALLS:
				// A call row needs a non-empty number; otherwise nothing is inserted and null is
				// returned instead of a row URI.
				if(!values.containsKey("number") ||
						StringUtils.isEmpty(values.getAsString("number"))) {
					logger.warn("Invalid insert operation. Number is missing!");
					return null;
				}
				// A missing date defaults to the current time in milliseconds.
				if(!values.containsKey("date")) {
					values.put("date",
							System.currentTimeMillis());
				}

				// With no direction the call is stored as outgoing and not missed.
				if(!values.containsKey("direction")) {
					values.put("direction",
							EnrichedCallLog.Calls.DIRECTION_OUTGOING);
					values.put("missed", EnrichedCallLog.Calls.CALL_NOT_MISSED);
				} else {
					// Only an incoming call keeps a caller-supplied missed value. For example,
					// direction outgoing with missed=1 is stored as not missed, and incoming with
					// no missed key is stored as not missed.
					if(values.getAsInteger("direction") != EnrichedCallLog.Calls.DIRECTION_INCOMING
							|| !values.containsKey("missed")) {
						values.put("missed", EnrichedCallLog.Calls.CALL_NOT_MISSED);
					}
				}
				id = mOpenHelper.getWritableDatabase().insert(
						"ec_logs", null,
						values);
				break;

			case CALL_FILES:
				if(!values.containsKey("date")) {
					values.put("date",
							System.currentTimeMillis());
				}
				id = mOpenHelper.getWritableDatabase().insert(
						"ec_logs_files", null,
						values);
				break;

			case CALL_SHARES:
				// Shared contents get no default columns; values are stored as given.
				id = mOpenHelper.getWritableDatabase().insert(
						"ec_call_shared_contents", null,
						values);
				break;

			case CALL_COMPOSER:
				if(!values.containsKey("date")) {
					values.put("date",
							System.currentTimeMillis());
				}
				id = mOpenHelper.getWritableDatabase().insert(
						"ec_call_composer", null,
						values);
				break;

			case CALL_UNANSWERED:
				if(!values.containsKey("date")) {
					values.put("date",
							System.currentTimeMillis());
				}
				id = mOpenHelper.getWritableDatabase().insert(
						"ec_call_unanswered", null,
						values);
				break;

			default:
				throw new UnsupportedOperationException("URI " + uri + " not supported");
		}
		// SQLiteDatabase.insert returns -1 on failure, which yields null and no notification. On
		// success, id 42 on ".../calls" returns ".../calls/42".
		if(id > 0){
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, id);
		}else {
			return null;  
		}
	}

	@Override
	public boolean onCreate() {
		// The helper singleton is created once and reused by later provider instances.
		if(RichProviderHelper.getInstance() == null) {
			RichProviderHelper.createInstance(getContext());
		}
		mOpenHelper = RichProviderHelper.getInstance();

		mCallLogMonitor = new CallLogMonitor(getContext());
		
		// The sync runs inside onCreate, so the provider does not report itself created until it
		// returns.
		mCallLogMonitor.sync();

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String orderBy = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		int match = uriMatcher.match(uri);

		switch (match) {
			case CALLS:
			case CALL_ID:
				HashMap<String, String> projectionMap = new HashMap<String, String>();
				// Only the query parameter full=1 selects the wide join; any other value or a
				// missing parameter uses the lighter join below.
				if("1".equals(uri.getQueryParameter("full"))){
					if (projection == null) {
						projection = EnrichedCallLog.Calls.FullInfo.DEFAULT_PROJECTION;
					}

					// The composer subquery keeps only rows with complete = 1, and the shares
					// subquery counts shared contents per call_id. Because every join is a LEFT
					// JOIN, each call row appears even when it has no linked data.
					qb.setTables(
							"ec_logs LEFT JOIN ("
							+ "   SELECT "
							+ "  s._id as composer_id, "
							+ "   s.importance as composer_importance, "
							+ "   s.subject as composer_subject, "
							+ "   s.location_lat as composer_loc_lat, "
							+ "   s.location_lon as composer_loc_lon, "
							+ "   sf._id as composer_picture_file_id, "
							+ "   sf.localPath as composer_picture_file_path, "
							+ "   sf.remotePath as composer_picture_remote_path "
							+ "   FROM ec_call_composer s "
							+ "  LEFT JOIN ec_logs_files sf "
							+ "   ON s.picture_file_id = sf._id "
							+ "  WHERE s.complete = 1 "
							+ ") AS call_composer "
							+ " ON call_composer.composer_id = ec_logs.setup_data_id "
							+ "LEFT JOIN ("
							+ "   SELECT "
							+ "  s._id as unanswered_id, "
							+ "   s.text_note as unanswered_text_note, "
							+ "   sf._id as unanswered_audio_message_file_id, "
							+ "   sf.localPath as unanswered_audio_message_file_path "
							+ "   FROM ec_call_unanswered s "
							+ "  LEFT JOIN ec_logs_files sf "
							+ "   ON s.audio_message_file_id = sf._id "
							+ ") AS call_unanswered "
							+ " ON call_unanswered.unanswered_id = ec_logs.unanswered_data_id "
							+ "LEFT JOIN ("
							+ "SELECT s.call_id as call_id, COUNT(s._id) as shares"
							+ " FROM ec_call_shared_contents s"
							+ " GROUP BY s.call_id"
							+ ") AS call_shares"
							+ " ON call_shares.call_id = ec_logs._id"
					);

					// The projection map turns client column names into the qualified or aliased
					// columns of the joined tables.
					projectionMap.put("_id", "ec_logs._id"); // Remap _ID. This is a common query
					projectionMap.put("_count", "ec_logs._count");
					projectionMap.put("number", "ec_logs.number");
					projectionMap.put("display_number", "ec_logs.display_number");
					projectionMap.put("direction", "ec_logs.direction");
					projectionMap.put("missed", "ec_logs.missed");
					projectionMap.put("rejected", "ec_logs.rejected");
					projectionMap.put("new", "ec_logs.new");
					projectionMap.put("duration", "ec_logs.duration");

					// Here setup_data_id comes from the joined composer_id. It is null when the
					// linked composer row is missing or not complete, even if
					// ec_logs.setup_data_id holds a value.
					projectionMap.put("setup_data_id", "composer_id");
					projectionMap.put("setup_data_importance", "composer_importance");
					projectionMap.put("setup_data_subject", "composer_subject");
					projectionMap.put("setup_data_loc_lat", "composer_loc_lat");
					projectionMap.put("setup_data_loc_lon", "composer_loc_lon");
					projectionMap.put("setup_data_picture_id", "composer_picture_file_id");
					projectionMap.put("setup_data_picture_path", "composer_picture_file_path");
					projectionMap.put("setup_data_picture_remote", "composer_picture_remote_path");

					projectionMap.put("unanswered_data_id", "unanswered_id");
					projectionMap.put("unanswered_data_text_note", "unanswered_text_note");
					projectionMap.put("unanswered_data_picture_id", "unanswered_audio_message_file_id");
					projectionMap.put("unanswered_data_picture_path", "unanswered_audio_message_file_path");
				}else{
					if (projection == null) {
						projection = EnrichedCallLog.Calls.DEFAULT_PROJECTION;
					}

					qb.setTables(
							"ec_logs LEFT JOIN ("
							+ "SELECT s._id as composer_id"
							+ " FROM ec_call_composer s"
							+ " WHERE s.complete = 1"
							+ ") AS call_composer "
							+ " ON call_composer.composer_id = ec_logs.setup_data_id "
							+ "LEFT JOIN ("
							+ "SELECT s.call_id as call_id, COUNT(s._id) as shares"
							+ " FROM ec_call_shared_contents s"
							+ " GROUP BY s.call_id"
							+ ") AS call_shares"
							+ " ON call_shares.call_id = ec_logs._id"
					);

					projectionMap.put("_id", "ec_logs._id"); // Remap _ID. This is a common query
					projectionMap.put("_count", "ec_logs._count");
					projectionMap.put("number", "ec_logs.number");
					projectionMap.put("display_number", "ec_logs.display_number");
					projectionMap.put("direction", "ec_logs.direction");
					projectionMap.put("missed", "ec_logs.missed");
					projectionMap.put("rejected", "ec_logs.rejected");
					projectionMap.put("new", "ec_logs.new");
					projectionMap.put("duration", "ec_logs.duration");

					// In the light mode both ids are the raw stored values, whether or not the
					// composer row is complete.
					projectionMap.put("setup_data_id", "ec_logs.setup_data_id");
					projectionMap.put("unanswered_data_id", "ec_logs.unanswered_data_id");
				}

				// This column is null, not 0, for a call with no shared contents, since the
				// grouped subquery has no row for it.
				projectionMap.put("incall_shares", "call_shares.shares AS incall_shares");
				projectionMap.put("date", "ec_logs.date");

				qb.setProjectionMap(projectionMap);

				// A single call by id adds an id filter and leaves orderBy null, so the caller's
				// sortOrder is ignored. The call list defaults to newest first.
				switch(match) {
					case CALL_ID:
						// Append the filter to select by id 
						qb.appendWhere("(ec_logs._id = "
								+ ContentUris.parseId(uri)
								+ ")");
						break;

					case CALLS:
						// If no sort order is specified use the default
						if (!StringUtils.isEmpty(sortOrder)) {
							orderBy = sortOrder;
						} else {
							orderBy = "date DESC";
						}
						break;
				}
				break;

			case CALL_FILES:
				qb.setTables("ec_logs_files");
				// If no sort order is specified use the default
				if (!StringUtils.isEmpty(sortOrder)) {
					orderBy = sortOrder;
				} else if (qb.getTables().equals("ec_logs_files")) {
					orderBy = "date DESC";
				}
				break;

			case CALL_FILE_ID:
				qb.setTables("ec_logs_files");
				// Append the filter to select by id 
				qb.appendWhere("(_id = "
						+ ContentUris.parseId(uri)
						+ ")");
				break;

			case CALL_SHARES:
				qb.setTables("ec_call_shared_contents");
				// If no sort order is specified use the default
				if (!StringUtils.isEmpty(sortOrder)) {
					orderBy = sortOrder;
				} else if (qb.getTables().equals("ec_call_shared_contents")) {
					orderBy = "_id DESC";
				}
				break;

			case CALL_SHARE_ID:
				qb.setTables("ec_call_shared_contents");
				// Append the filter to select by id 
				qb.appendWhere("(_id = "
						+ ContentUris.parseId(uri)
						+ ")");
				break;

			case CALL_COMPOSER:
				qb.setTables("ec_call_composer");
				// If no sort order is specified use the default
				if (!StringUtils.isEmpty(sortOrder)) {
					orderBy = sortOrder;
				} else if (qb.getTables().equals("ec_call_composer")) {
					orderBy = "date DESC";
				}
				break;

			case CALL_COMPOSER_ID:
				qb.setTables("ec_call_composer");
				// Append the filter to select by id 
				qb.appendWhere("(_id = "
						+ ContentUris.parseId(uri)
						+ ")");
				break;

			case CALL_UNANSWERED:
				qb.setTables("ec_call_unanswered");
				// If no sort order is specified use the default
				if (!StringUtils.isEmpty(sortOrder)) {
					orderBy = sortOrder;
				} else if (qb.getTables().equals("ec_call_unanswered")) {
					orderBy = "date DESC";
				}
				break;

			case CALL_UNANSWERED_ID:
				qb.setTables("ec_call_unanswered");
				// Append the filter to select by id 
				qb.appendWhere("(_id = "
						+ ContentUris.parseId(uri)
						+ ")");
				break;

			default:
				// An unmatched URI throws IllegalArgumentException here, while insert, update and
				// delete throw UnsupportedOperationException.
				throw new IllegalArgumentException("Unknown URI " + uri);

		}

		String groupBy = null;
		// group_by=1 groups call queries by display_number and all other tables by number.
		if("1".equals(uri.getQueryParameter("group_by"))){
			switch(match) {
				case CALLS:
				case CALL_ID:
					groupBy = "display_number";
					break;

				default:
					groupBy = "number";
			}
		}


		// SQLiteQueryBuilder combines the appended id filter and the caller's selection with AND,
		// and the projection passes through the map set above.
		Cursor c = qb.query(
				mOpenHelper.getWritableDatabase(), 
				projection, 
				selection, 
				selectionArgs, 
				groupBy, 
				null, 
				orderBy);

		if(c != null){
			// Binding the cursor to the request URI lets it see the notifyChange calls that the
			// write methods send for that URI.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return c;
	}

	@TargetApi(11)
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String tableName = null;
		String where = null;

		// Shared contents have no branch here, so updating a share URI throws.
		switch(uriMatcher.match(uri)) {
			case CALLS:
				tableName = "ec_logs";
				break;

			case CALL_ID:
				tableName = "ec_logs";
				where = "_id=" + ContentUris.parseId(uri);
				break;

			case CALL_FILES:
				tableName = "ec_logs_files";
				break;

			case CALL_FILE_ID:
				tableName = "ec_logs_files";
				where = "_id=" + ContentUris.parseId(uri);
				break;

			case CALL_COMPOSER:
				tableName = "ec_call_composer";
				break;

			case CALL_COMPOSER_ID:
				tableName = "ec_call_composer";
				where = "_id=" + ContentUris.parseId(uri);
				break;

			case CALL_UNANSWERED:
				tableName = "ec_call_unanswered";
				break;

			case CALL_UNANSWERED_ID:
				tableName = "ec_call_unanswered";
				where = "_id=" + ContentUris.parseId(uri);
				break;

			default:
				throw new UnsupportedOperationException("URI " + uri + " not supported");
		}

		int count = 0;
		// A null or empty ContentValues skips the write and returns 0, since SQLiteDatabase.update
		// rejects empty values.
		if (values != null && values.size() > 0) {
			// concatenateWhere ANDs the two clauses and returns the other one when either is
			// empty. For example, selection "new=1" on ".../calls/7" becomes "(new=1) AND
			// (_id=7)".
			count = db.update(tableName, values, DatabaseUtils.concatenateWhere(
					selection, where),
					selectionArgs);
		}
		// During applyBatch the notification is left to applyBatch, which sends one for the whole
		// batch.
		if(!applyingBatch && count > 0){
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
