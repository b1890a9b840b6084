/*
 * Defines the address book's blacklist table: a content URI built once from a fixed format after
 * OEM string customization, plus column names in which each service (im, ft, ipcall) has its own
 * blocked flag and its own blocking timestamp next to the contact number and row id.
 */
package com.brasavik.rcs.provider.eab;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.brasavik.rcs.provider.settings.OemCustomization;

/**
 * RCS blacklisted contacts' constants
 */
public class BlackListData {

	// Content provider URI
	private static final String CONTENT_URI_FORMAT = "content://com.brasavik.rcs.eab/blacklist";

	private static Uri contentUri;

	/**
	 * Returns content provider URI
	 *
	 * @param context Context
	 * @return content provider URI
	 */
	public static Uri getContentUri(@NonNull Context context) {
		// The first call fixes the URI; later calls return that same Uri whatever context they
		// pass.
		if (contentUri == null) {
			contentUri = Uri.parse(OemCustomization.customizeString(context,CONTENT_URI_FORMAT));
		}
		return contentUri;
	}

	// Blacklisted services
	final static String KEY_ID="_id";
	final static String KEY_CONTACT_NUMBER="contact_number";
	final static String KEY_IM_BLOCKED="im_blocked";
	final static String KEY_IM_BLOCKED_TIMESTAMP="im_blocked_timestamp";
	final static String KEY_FT_BLOCKED="ft_blocked";
	final static String KEY_FT_BLOCKED_TIMESTAMP="ft_blocked_timestamp";
	final static String KEY_IPCALL_BLOCKED="ipcall_blocked";
	final static String KEY_IPCALL_BLOCKED_TIMESTAMP="ipcall_blocked_timestamp";

	// Profile state
	final static int ALLOWED_STATE = 0;
	final static int BLOCKED_STATE = 1;
}
