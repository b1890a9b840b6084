package com.meldalio.rcslib.mms.apn;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import local.android.net.NetworkUtils;
import timber.log.Timber;

/**
 * A class to read MMS APN settings
 * <p>
 * It uses the APN table on the device (only entries whose "type" column contains "*" or "mms" and whose "mmsc" column is
 * set):
 * <ol>
 * <li>The preferred APN of the user</li>
 * <li>The APN according to the SIM card (MCC, MNC and APN name are the search keys)</li>
 * <li>If none was found previously, the currently selected APN (APN name is the search key)</li>
 * </ol>
 * </p>
 */
public final class ApnReader
{
	// "type" only one of the valid values ("*" or "mms"), "mmsc" is not null and not empty 
	private static String SELECTION = "mmsc IS NOT NULL AND mmsc != '' AND (type = '*' OR type like '%mms%' )";

	/**
	 * Order matters: readApn reads type, mmsc, mmsproxy and mmsport by index 0 to 3.
	 */
	private static final String[] PROJECTION = { "type", "mmsc", "mmsproxy", "mmsport" };

	/**
	 * The port number parser
	 */
	private static int parsePort(String port)
	{
		// A missing or empty port and an unparsable one both give port 0; only the message
		// differs.
		int portNum;
		try
		{
			portNum = Integer.parseInt(port);
		}
		catch (NumberFormatException ex)
		{
			if (TextUtils.isEmpty(port))
			{
				portNum = 0;
				Timber.d("MMS port not set!");
			}
			else
			{
				portNum = 0;
				Timber.v(ex, "Bad MMS port number format: %s", port);
			}
		}
		return portNum;
	}

	/**
	 * Gets the prefered APN
	 */
	public static ApnSettings getPreferredApn(Context context)
	{
		// Queries the preferapn path of the carrier table, still filtered by SELECTION, so a
		// preferred APN without MMSC or MMS type gives no settings.
		Uri preferApnUri = android.provider.Telephony.Carriers.CONTENT_URI.buildUpon().appendPath("preferapn").build();
		Cursor cursor = context.getContentResolver().query(preferApnUri, PROJECTION, SELECTION, null, null);
		
		if (cursor == null)
		{
			Timber.d("Prefer APN not found in Database!");
			return null;
		}
		// readApn closes the cursor in every case.
		return readApn(cursor);
	}

	/**
	 * Gets the APN based on the SIM card specification
	 */
	public static ApnSettings getApn(Context context, String currentApnString)
	{
		// get mobile network operator information
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = telephonyManager.getSimOperator();

		// The SIM operator string is MCC then MNC, and the MCC is always three characters, so
		// fewer than four cannot hold both. For example, "12345" gives MCC "123" and MNC "45".
		if ((simOperator == null) || (simOperator.length() < 4))
		{
			Timber.w("Can not read network operator from SIM card!");
			return null;
		}

		String mnc = simOperator.substring(3);
		String mcc = simOperator.substring(0, 3);

		//construct selection
		StringBuilder mmsQueryBuilder = new StringBuilder(SELECTION);
		mmsQueryBuilder.append(" AND carrier_enabled=1 AND mnc=?");
		mmsQueryBuilder.append(" AND mcc=?");
		String[] selectionArgs;
		if (!TextUtils.isEmpty(currentApnString))
		{
			mmsQueryBuilder.append(" AND apn=?");
			// The argument order must match the placeholders: mnc, then mcc, then apn. The APN
			// name is trimmed first.
			selectionArgs = new String[] { mnc, mcc, currentApnString.trim() };
		}
		else
		{
			selectionArgs = new String[] { mnc, mcc };
		}

		Cursor cursor = context.getContentResolver().query(android.provider.Telephony.Carriers.CONTENT_URI, PROJECTION, mmsQueryBuilder.toString(), selectionArgs, null);

		try
		{
			//fall back for APN
			if (cursor == null || cursor.getCount() == 0)
			{
				Timber.d(
						"APN based on MNC/MCC not found in database. Trying get APN based current selection. {APN Name: %1$s, MNC: %2$s, MCC: %3$s}",
						currentApnString, mnc, mcc);
				// The fallback drops the operator match and takes the APN marked current, still
				// narrowed by name when one was given.
				mmsQueryBuilder = new StringBuilder(SELECTION);
				mmsQueryBuilder.append(" AND current=1");
				selectionArgs = null;
				if (!TextUtils.isEmpty(currentApnString))
				{
					mmsQueryBuilder.append(" AND apn=?");
					selectionArgs = new String[] { currentApnString.trim() };
				}

				// The first cursor is closed before the variable is reused, because the finally
				// block only sees the second one.
				closeCursor(cursor);
				cursor = context.getContentResolver().query(android.provider.Telephony.Carriers.CONTENT_URI, PROJECTION, mmsQueryBuilder.toString(), selectionArgs, null);

				if (cursor == null || cursor.getCount() == 0)
				{
					Timber.d("APN not found in database! APN: %1$s", currentApnString);
					return null;
				}
			}

			return readApn(cursor);
		}

		finally
		{
			// On success readApn has already closed the cursor; closeCursor skips closed cursors,
			// so this second close does nothing.
			closeCursor(cursor);
		}
	}

	/**
	 * Reads the settings from the database
	 */
	private static ApnSettings readApn(@NonNull Cursor cursor)
	{
		ApnSettings ret = null;

		try
		{
			// Only the first matching row is used.
			if (cursor.moveToNext())
			{
				String type = cursor.getString(0);
				String centerUrl = cursor.getString(1);
				if (centerUrl != null)
				{
					centerUrl = centerUrl.trim();
				}
				String proxy = cursor.getString(2);
				String port = cursor.getString(3);

				Timber.d("Read APN: %1$s | %2$s | %3$s | %4$s", centerUrl, proxy, port, type);

				//normalize the addresses
				String centerAddr = NetworkUtils.normalizeAddress(centerUrl);

				String proxyAddr = NetworkUtils.normalizeAddress(proxy);

				int portNum = parsePort(port);

				ret = new ApnSettings(centerAddr, proxyAddr, portNum);
				Timber.d("APN read result: %1$s", ret);
			}
		}
		catch (Exception ex)
		{
			Timber.d(ex, "Could not get APN settings from database. ");
		}
		finally
		{
			closeCursor(cursor);
		}

		if (ret == null)
			Timber.d("Didn't found a valid APN.");

		return ret;
	}

	/**
	 * Closes the cursor
	 */
	private static void closeCursor(Cursor cursor)
	{
		if (cursor != null && !cursor.isClosed())
			cursor.close();
	}
}
