/*
 * Keeps what the RCS service knows of each contact in the rich address book's contact_info and
 * blacklist tables, reached through the ContentResolver. It also mirrors the RCS capable contacts
 * as raw contacts of the RCS account in the native address book. createInstance makes the single
 * instance once, and getInstance returns null until then. setContactCapabilities stores
 * capabilities as a marshalled Parcel and derives status and registration state from them, and
 * getContactInfo reads them back. restoreMimeTypesIntoDatabase deletes the old native entries,
 * then rebuilds them from the contacts that getRcsContacts finds capable.
 */
package com.brasavik.rcs.provider.eab;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.ContactsContract;

import com.brasavik.rcs.addressbook.AuthenticationService;
import com.brasavik.rcs.core.ims.service.capability.Capabilities;
import com.brasavik.rcs.provider.settings.OemCustomization;
import com.brasavik.rcs.utils.StringUtils;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Contacts manager: what the RCS service knows of the contacts, kept in the rich address book,
 * and the RCS entries shown in the native address book under the RCS account
 */
public class ContactsManager {

    /**
     * Column names of contact_info. RichAddressBookProvider builds the table from these same
     * constants, so a rename changes both the schema and every query here.
     */
    static final String KEY_CONTACT_NUMBER = "contact_number";
    static final String KEY_RCS_STATUS = "rcs_status";
    static final String KEY_REGISTRATION_STATE = "registration_state";
    static final String KEY_CAPABILITIES = "capabilities";
    static final String KEY_TIMESTAMP = "timestamp";

    private static ContactsManager instance = null;

    private final Logger logger = Logger.getLogger(getClass().getName());

    private final Context ctx;

    private final ContentResolver cr;

    private final Uri contactInfoUri;

    /**
     * Synchronized so that two simultaneous first calls still create a single instance. Later
     * calls do nothing and keep the first context.
     */
    public static synchronized void createInstance(Context ctx) {
        if (instance == null) {
            instance = new ContactsManager(ctx);
        }
    }

    /**
     * @return Instance, or null before createInstance has run
     */
    public static ContactsManager getInstance() {
        return instance;
    }

    private ContactsManager(Context ctx) {
        this.ctx = ctx;
        this.cr = ctx.getContentResolver();
        this.contactInfoUri = RichAddressBookProvider.getContentUri(ctx, RichAddressBookProvider.TABLE_CONTACT_INFO);
    }

    /**
     * MIME type of the RCS entries of the native address book
     */
    private String getRcsMimeType() {
        // The suffix goes through OemCustomization, and this same method is used when inserting
        // and when deleting the entries, so both act on the same rows.
        return "vnd.android.cursor.item/" + OemCustomization.customizeString(ctx, "com.brasavik.rcs.contact");
    }

    // ---------------------------------------------------------------------------
    // Contact information
    // ---------------------------------------------------------------------------

    /**
     * Returns what is known of a contact; a contact never seen has no info
     *
     * @param contact Phone number
     * @return Contact information
     */
    public ContactInfo getContactInfo(String contact) {
        // Columns are read by position below: 0 is the status, 1 the registration state and 2 the
        // capabilities blob. Changing this projection means changing those indexes.
        Cursor c = cr.query(contactInfoUri, new String[] {KEY_RCS_STATUS, KEY_REGISTRATION_STATE, KEY_CAPABILITIES},
                KEY_CONTACT_NUMBER + " = ?", new String[] {contact}, null);
        // A failed query and a number with no row both give the default info: no info, unknown
        // registration and capabilities with timestamp 0.
        if (c == null) {
            return new ContactInfo(contact);
        }
        try {
            if (!c.moveToFirst()) {
                return new ContactInfo(contact);
            }
            // A row without a blob unmarshalls to null, which the constructor turns into an empty
            // Capabilities object.
            return new ContactInfo(contact, c.getInt(0), c.getInt(1), unmarshallCapabilities(c.getBlob(2)));
        } finally {
            c.close();
        }
    }

    /**
     * Returns the capabilities of a contact
     *
     * @param contact Phone number
     * @return Capabilities, none known for a contact never seen
     */
    public Capabilities getContactCapabilities(String contact) {
        return getContactInfo(contact).getCapabilities();
    }

    /**
     * Stores the capabilities of a contact: an RCS contact when it supports any RCS service,
     * online when its capabilities were just read from it
     *
     * @param contact Phone number
     * @param capabilities Capabilities
     */
    public void setContactCapabilities(String contact, Capabilities capabilities) {
        // The capabilities are flattened with Parcel.marshall into a blob that
        // unmarshallCapabilities reads back. The parcel is recycled even when writing fails.
        Parcel parcel = Parcel.obtain();
        byte[] data;
        try {
            parcel.writeParcelable(capabilities, 0);
            data = parcel.marshall();
        } finally {
            parcel.recycle();
        }
        // Status and state follow from the capabilities alone. With any RCS service the row gets
        // RCS_CAPABLE (0) and online (1); without one it gets NOT_RCS (1) and offline (0). This
        // replaces any earlier status, such as RCS_PENDING.
        boolean rcs = capabilities.isAnyRCSServiceSupported();
        ContentValues values = new ContentValues();
        values.put(KEY_CAPABILITIES, data);
        values.put(KEY_RCS_STATUS, rcs ? ContactInfo.RCS_CAPABLE : ContactInfo.NOT_RCS);
        values.put(KEY_REGISTRATION_STATE,
                rcs ? ContactInfo.REGISTRATION_STATUS_ONLINE : ContactInfo.REGISTRATION_STATUS_OFFLINE);
        values.put(KEY_TIMESTAMP, capabilities.getTimestamp());
        // Update first, and insert only when no row matched. The number is added only for the
        // insert, since the update's selection already names it. If another writer inserts the
        // same number between the two calls, the provider's replace-on-conflict insert replaces
        // that row.
        if (cr.update(contactInfoUri, values, KEY_CONTACT_NUMBER + " = ?", new String[] {contact}) == 0) {
            values.put(KEY_CONTACT_NUMBER, contact);
            cr.insert(contactInfoUri, values);
        }
    }

    /**
     * Null input gives null, which the ContactInfo package constructor replaces with empty
     * capabilities.
     */
    private static Capabilities unmarshallCapabilities(byte[] data) {
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data, so it is rewound to 0 for
            // readParcelable to start at the first byte.
            parcel.setDataPosition(0);
            return parcel.readParcelable(Capabilities.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Returns the RCS capable contacts
     */
    public List<String> getRcsContacts() {
        List<String> result = new ArrayList<>();
        // Only rows whose status is RCS_CAPABLE, such as those written by setContactCapabilities
        // for a contact with an RCS service. Pending, revoked or blocked contacts are left out.
        Cursor c = cr.query(contactInfoUri, new String[] {KEY_CONTACT_NUMBER}, KEY_RCS_STATUS + " = ?",
                new String[] {String.valueOf(ContactInfo.RCS_CAPABLE)}, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    result.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /**
     * Returns the phone numbers of the native address book
     */
    public List<String> getAllContacts() {
        // LinkedHashSet drops a number repeated on several phone rows and keeps first-seen order.
        // Numbers are compared as raw strings, so two formats of one number both remain. Null and
        // empty numbers are skipped.
        Set<String> result = new LinkedHashSet<>();
        Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    if (!StringUtils.isEmpty(c.getString(0))) {
                        result.add(c.getString(0));
                    }
                }
            } finally {
                c.close();
            }
        }
        return new ArrayList<>(result);
    }

    // ---------------------------------------------------------------------------
    // Black list
    // ---------------------------------------------------------------------------

    private void setBlocked(String contact, String column, String timestampColumn, boolean blocked) {
        // Same update-then-insert pattern as setContactCapabilities. On an existing row, only the
        // given service's state and its timestamp (now, in milliseconds) change. A new row takes
        // the table default, allowed, for the other services.
        Uri uri = BlackListData.getContentUri(ctx);
        ContentValues values = new ContentValues();
        values.put(column, blocked ? BlackListData.BLOCKED_STATE : BlackListData.ALLOWED_STATE);
        values.put(timestampColumn, System.currentTimeMillis());
        if (cr.update(uri, values, BlackListData.KEY_CONTACT_NUMBER + " = ?", new String[] {contact}) == 0) {
            values.put(BlackListData.KEY_CONTACT_NUMBER, contact);
            cr.insert(uri, values);
        }
    }

    public void setImBlockedForContact(String contact, boolean blocked) {
        setBlocked(contact, BlackListData.KEY_IM_BLOCKED, BlackListData.KEY_IM_BLOCKED_TIMESTAMP, blocked);
    }

    public void setFtBlockedForContact(String contact, boolean blocked) {
        setBlocked(contact, BlackListData.KEY_FT_BLOCKED, BlackListData.KEY_FT_BLOCKED_TIMESTAMP, blocked);
    }

    public boolean isImBlockedForContact(String contact) {
        Cursor c = cr.query(BlackListData.getContentUri(ctx), new String[] {BlackListData.KEY_IM_BLOCKED},
                BlackListData.KEY_CONTACT_NUMBER + " = ?", new String[] {contact}, null);
        if (c == null) {
            return false;
        }
        try {
            // No cursor or no row for the number means not blocked.
            return c.moveToFirst() && c.getInt(0) == BlackListData.BLOCKED_STATE;
        } finally {
            c.close();
        }
    }

    public List<String> getImBlockedContacts() {
        List<String> result = new ArrayList<>();
        // Only the IM column is checked, so contacts blocked only for file transfer are not
        // returned.
        Cursor c = cr.query(BlackListData.getContentUri(ctx), new String[] {BlackListData.KEY_CONTACT_NUMBER},
                BlackListData.KEY_IM_BLOCKED + " = ?", new String[] {String.valueOf(BlackListData.BLOCKED_STATE)}, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    result.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    // ---------------------------------------------------------------------------
    // Native address book
    // ---------------------------------------------------------------------------

    /**
     * Returns the vCard of a contact of the native address book
     *
     * @param contactUri Contact URI (content://com.android.contacts/contacts/...)
     * @return vCard text, or null when it can't be read
     */
    public String getVisitCard(Uri contactUri) {
        // The vCard is read through the contact's lookup key, so the contact URI is first resolved
        // to that key.
        Cursor c = cr.query(contactUri, new String[] {ContactsContract.Contacts.LOOKUP_KEY}, null, null, null);
        String lookupKey = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    lookupKey = c.getString(0);
                }
            } finally {
                c.close();
            }
        }
        // No cursor, no row or a null key all give null without opening anything.
        if (lookupKey == null) {
            return null;
        }
        Uri vcardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        // The descriptor is closed by try-with-resources on every path. The stream is copied in
        // 1024-byte chunks until read gives no more bytes, then decoded as UTF-8. Only IOException
        // is caught here; other exceptions reach the caller.
        try (AssetFileDescriptor fd = cr.openAssetFileDescriptor(vcardUri, "r")) {
            if (fd == null) {
                return null;
            }
            InputStream in = fd.createInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            return new String(out.toByteArray(), StringUtils.UTF8);
        } catch (IOException e) {
            if (logger.isActivated()) {
                logger.error("Can't read the vCard of " + contactUri, e);
            }
            return null;
        }
    }

    /**
     * Removes the RCS entries from the native address book
     *
     * @return true when done
     */
    public boolean deleteMimeTypesFromDatabase() {
        // Deletes every Data row of the RCS MIME type, whatever its account, and returns true
        // whatever number of rows was deleted.
        cr.delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.MIMETYPE + " = ?",
                new String[] {getRcsMimeType()});
        return true;
    }

    /**
     * Adds an RCS entry to the native address book for each RCS capable contact, under the RCS
     * account
     *
     * @return true when done
     */
    public boolean restoreMimeTypesIntoDatabase() {
        // Without the RCS account nothing is changed and false is returned.
        Account account = getRcsAccount();
        if (account == null) {
            return false;
        }
        // Old RCS data rows and then all raw contacts of this account are deleted before
        // inserting, so running a restore twice gives no duplicates. CALLER_IS_SYNCADAPTER makes
        // the contacts provider remove the raw contacts at once instead of only marking them
        // deleted.
        deleteMimeTypesFromDatabase();
        Uri rawContacts = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        cr.delete(rawContacts, ContactsContract.RawContacts.ACCOUNT_NAME + " = ? AND "
                + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?", new String[] {account.name, account.type});
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (String contact : getRcsContacts()) {
            // Index of this contact's raw contact insert in ops. The two data inserts use it as a
            // back reference to the new id. For example, the first contact's raw contact is op 0
            // with its data at 1 and 2, and the second contact's raw contact is op 3.
            int rawContactIndex = ops.size();
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                    .build());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact)
                    .build());
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, getRcsMimeType())
                    .withValue(ContactsContract.Data.DATA1, contact)
                    .build());
        }
        // With no capable contacts, the deletes above have already left the account empty and
        // there is nothing to apply.
        if (ops.isEmpty()) {
            return true;
        }
        try {
            // The inserts are applied as one batch. If it throws, false is returned and the
            // deletes above have already run, leaving no RCS entries.
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            if (logger.isActivated()) {
                logger.error("Can't restore the RCS entries", e);
            }
            return false;
        }
    }

    private Account getRcsAccount() {
        String username = ctx.getString(com.brasavik.rcs.R.string.rcs_core_account_username);
        return AuthenticationService.getAccount(ctx, username);
    }

    /**
     * Deletes what is known of the contacts and the RCS entries of the native address book
     */
    public void deleteRCSEntries() {
        // Empties contact_info for every contact, while blacklist and alias rows are kept. Raw
        // contacts are then deleted by account type alone, whatever the account name, unlike
        // restoreMimeTypesIntoDatabase, which matches both name and type.
        cr.delete(contactInfoUri, null, null);
        Uri rawContacts = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        cr.delete(rawContacts, ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?",
                new String[] {AuthenticationService.getAccountType(ctx)});
        if (logger.isActivated()) {
            logger.debug("RCS entries deleted");
        }
    }
}
