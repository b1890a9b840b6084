/*
 * Base for builders that collect column values in one ContentValues map and insert them at the
 * subclass's uri() through a ContentResolver.
 */
package com.brasavik.rcs.provider.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public abstract class AbstractContentValues {
	protected ContentValues mContentValues = new ContentValues();

	abstract public Uri uri();

	public ContentValues values() {
		return mContentValues;
	}

	public Uri insert(ContentResolver resolver) {
		return resolver.insert(uri(), values());
	}
}
