package com.brasavik.rcs.provider.eab;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import com.brasavik.rcs.provider.settings.OemCustomization;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.PhoneUtils;
import com.brasavik.rcs.utils.StringUtils;

import java.util.Calendar;

/**
 * Contact alias manager
 *
 */
public class ContactAlias {

	// Content provider URI
	private static final String CONTENT_URI_FORMAT = "content://com.brasavik.rcs.eab/alias";

	private static Uri contentUri;

	/**
	 * Returns content provider URI
	 *
	 * @param context Context
	 * @return content provider URI
	 */
	public static Uri getContentUri(@NonNull Context context) {
		if (contentUri == null) {
			contentUri = Uri.parse(OemCustomization.customizeString(context,CONTENT_URI_FORMAT));
		}
		return contentUri;
	}

	public class Columns implements BaseColumns {
		/**
		 * Contact number
		 * <P>Type: TEXT</P>
		 */
		final static String KEY_CONTACT_NUMBER = "contact_number";

		/**
		 * Alias
		 * <P>Type: TEXT</P>
		 */
		final static String KEY_ALIAS = "alias";

		/**
		 * Timestamp
		 * <P>Type: INTEGER</P>
		 */
		final static String KEY_TIMESTAMP = "date";
	}

	/**
	 * Add contact alias in database
	 *
	 * @param context Context
	 * @param number contact's number
	 * @param alias contact's alias
	 * @return True if the alias is added or updated successfully
	 */
	public static boolean addAlias(@NonNull Context context, @NonNull String number, @NonNull String alias) {
		/* Check service activation */
		if (StringUtils.isEmpty(alias) || !RcsSettings.getInstance().isUserAliasEnabled()) {
			return false;
		}
		String numberFormatted = PhoneUtils.formatNumberToInternational(number);
		// An alias equal to the number, raw or international, is refused so a number is never
		// stored as its own alias.
		if (alias.equals(number) || alias.equals(numberFormatted)) {
			return false;
		}
		/* Check if not already added */
		String currentAlias = getAlias(context, number);
		// The feature is enabled here, so null means no alias is stored for this number.
		if (currentAlias == null) {
			ContentValues values = new ContentValues();
			// Stored in international form, matching how getAlias formats its lookup key.
			values.put(Columns.KEY_CONTACT_NUMBER, numberFormatted);
			values.put(Columns.KEY_ALIAS, alias);
			values.put(Columns.KEY_TIMESTAMP, Calendar.getInstance().getTimeInMillis());
			return context.getContentResolver().insert(getContentUri(context), values) != null;
		} else {
			// Same alias: nothing is written, the timestamp is kept, and false is returned.
			if(!alias.equals(currentAlias)) {
				ContentValues values = new ContentValues();
				values.put(Columns.KEY_ALIAS, alias);
				values.put(Columns.KEY_TIMESTAMP, Calendar.getInstance().getTimeInMillis());

				// Updates every row for this number; true if at least one changed.
				return (0 < context.getContentResolver().update(getContentUri(context), values,
						Columns.KEY_CONTACT_NUMBER + " = ?", new String[] {numberFormatted}));
			}
		}
		return false;
	}

	/**
	 * Returns the newest alias, or null when the feature is off, no row matches or no cursor comes
	 * back.
	 */
	public static String getAlias(@NonNull Context context, @NonNull String number) {
		/* Check rcs aliases feature activation */
		if (!RcsSettings.getInstance().isUserAliasEnabled()) {
			return null;
		}

		String numberFormatted = PhoneUtils.formatNumberToInternational(number);
		// Newest first, so with duplicate rows for a number the latest alias wins.
		Cursor cursor = context.getContentResolver().query(getContentUri(context),
															new String[] {Columns.KEY_ALIAS},
															Columns.KEY_CONTACT_NUMBER + " = ?",
															new String[] {numberFormatted}, Columns.KEY_TIMESTAMP + " DESC");
		if(cursor != null) {
			try {
				if (!cursor.moveToFirst()) {
					return null;
				}

				return cursor.getString(0);

			} finally {
				cursor.close();
			}
		}
		return null;
	}
}
