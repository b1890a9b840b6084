/*
 * Keeps a provider-backed table that maps each raw address to its formatted form, so the
 * phone-number formatting runs only once per address. getOrCreateFormattedAddress first asks
 * queryFormattedAddress for a stored row; only on a miss does it format and insert a row.
 * deleteAll empties the table.
 */
package com.brasavik.rcs.provider.threads;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.utils.PhoneUtils;
import com.brasavik.rcs.utils.StringUtils;

public class ThreadAddresses {
	/**
	 * Table name in the database
	 */
	public static final String TABLE = "thread_addresses";
	
	/**
	 * Rows are reached through the threads provider's authority under the addresses path.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + RichMessagingThreadsProvider.AUTHORITY + "/addresses");
	
	public interface Columns {
		public static final String ADDRESS = "address";
		
		public static final String FORMATTED_ADDRESS = "formatted_address";
	}
	
	public static int deleteAll() {
		return AndroidFactory.getApplicationContext().getContentResolver().delete(CONTENT_URI,null,null);
	}
	
	public static String getOrCreateFormattedAddress(String address) {
		if(StringUtils.isEmpty(address)) return null;
		
		String formattedAddress = queryFormattedAddress(address);
		
		if(formattedAddress != null) return formattedAddress;
		
		// ADDRESS holds the raw input as the lookup key, so it is put before address is
		// overwritten with the formatted number.
		ContentValues values = new ContentValues(2);
		values.put(Columns.ADDRESS,address);
		// Only valid phone numbers are rewritten to international form; any other address is
		// stored unchanged as its own formatted form.
		if(PhoneUtils.isValidPhoneNumber(address)) {
			address = PhoneUtils.formatNumberToInternational(address);
		}
		
		// If formatting gives null, nothing is stored and null is returned, so the next call tries
		// the formatting again.
		if(address != null) {
			values.put(Columns.FORMATTED_ADDRESS,address);
			AndroidFactory.getApplicationContext().getContentResolver().insert(CONTENT_URI,values);
		}
		return address;
	}
	
	public static String queryFormattedAddress(String address) {
		Cursor cursor = AndroidFactory.getApplicationContext().getContentResolver().query(CONTENT_URI, 
				new String[]{Columns.FORMATTED_ADDRESS}, 
				Columns.ADDRESS + " = ? ",
				new String[]{address},
				null);

		String formattedaddress = null;
		// Only the first matching row is read; with no row or a null cursor the result stays null,
		// which tells getOrCreateFormattedAddress to create an entry.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				formattedaddress = cursor.getString(0);
			}
			cursor.close();
		}
		return formattedaddress;
	}
}
