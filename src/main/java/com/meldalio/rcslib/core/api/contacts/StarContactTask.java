/*
 * Runnable that sets or clears the favorite flag of one contact in the contacts provider;
 * ContactUtils.setStarred runs it on a background thread pool.
 */
package com.meldalio.rcslib.core.api.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

final class StarContactTask implements Runnable {
    final Context context;
    final boolean starred;
    final Contact contact;

    StarContactTask(boolean starred, Context context, Contact contact) {
        this.starred = starred;
        this.context = context;
        this.contact = contact;
    }

    @Override
    public final void run() {
        ContentValues values = new ContentValues();
        // The flag is stored as a Boolean, and the update targets only the Contacts row whose _ID
        // equals contact.getId().
        values.put(ContactsContract.Contacts.STARRED, starred);
        context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI,
                values,
                ContactsContract.Contacts._ID + "= ?",
                new String[]{String.valueOf(contact.getId())});
    }
}
