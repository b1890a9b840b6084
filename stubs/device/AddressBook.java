/*
 * Keeps contacts, raw contacts and data rows in a SQLite file and answers the contacts URIs the
 * app uses from two views over them; name and phone rows copy their values onto the contact row
 * when inserted, and each write notifies the contacts URI.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.OpenableColumns;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stands in for the phone's address book (ContactsContract, authority com.android.contacts), in SQLite: raw contacts
 * each make one contact, their name and phone rows are data rows, and the contacts, data (and a single data row),
 * phones, phone lookup and photo URIs the app reads answer from them; a contact's starred flag marks a favourite, and
 * its vCard URI (as_vcard) gives its name and numbers as a vCard file.
 */
public final class AddressBook extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACT = 2;
    private static final int CONTACT_PHOTO = 3;
    private static final int LOOKUP = 4;
    private static final int RAW_CONTACTS = 5;
    private static final int DATA = 6;
    private static final int PHONES = 7;
    private static final int PHONE_LOOKUP = 8;
    private static final int DATA_ROW = 9;
    private static final int VCARD = 10;

    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = ContactsContract.AUTHORITY;
        URIS.addURI(authority, "contacts", CONTACTS);
        URIS.addURI(authority, "contacts/#", CONTACT);
        URIS.addURI(authority, "contacts/#/photo", CONTACT_PHOTO);
        URIS.addURI(authority, "contacts/lookup/*", LOOKUP);
        URIS.addURI(authority, "contacts/lookup/*/#", LOOKUP);
        URIS.addURI(authority, "raw_contacts", RAW_CONTACTS);
        URIS.addURI(authority, "data", DATA);
        URIS.addURI(authority, "data/phones", PHONES);
        URIS.addURI(authority, "data/#", DATA_ROW);
        URIS.addURI(authority, "phone_lookup/*", PHONE_LOOKUP);
        URIS.addURI(authority, "contacts/as_vcard/*", VCARD);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "device-contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " display_name_alt TEXT, starred INTEGER NOT NULL DEFAULT 0, lookup TEXT, photo_id INTEGER,"
                        + " photo_uri TEXT, photo_thumb_uri TEXT, has_phone_number INTEGER NOT NULL DEFAULT 0,"
                        + " in_visible_group INTEGER NOT NULL DEFAULT 1)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
                StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER NOT NULL DEFAULT 0,"
                        + " is_super_primary INTEGER NOT NULL DEFAULT 0");
                for (int i = 1; i <= 14; i++) {
                    data.append(", data").append(i).append(" TEXT");
                }
                db.execSQL(data.append(", data15 BLOB)").toString());
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, contact_id, account_name, account_type,"
                        + " display_name, display_name_alt, starred, lookup, photo_id, photo_uri, photo_thumb_uri,"
                        + " has_phone_number, in_visible_group FROM data JOIN raw_contacts ON raw_contacts._id ="
                        + " raw_contact_id JOIN contacts ON contacts._id = contact_id WHERE deleted = 0");
                db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, display_name, starred, lookup,"
                        + " photo_id, photo_uri, photo_thumb_uri, has_phone_number, in_visible_group, data1 AS number,"
                        + " data2 AS type, data3 AS label, data4 AS normalized_number, _id AS data_id FROM view_data"
                        + " WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String table;
        switch (URIS.match(uri)) {
            case VCARD:
                MatrixCursor file = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
                file.addRow(new Object[] {vCardName(uri) + ".vcf", null});
                return file;
            case CONTACTS:
                table = "contacts";
                break;
            case CONTACT:
                table = "contacts";
                selection = where("_id = " + ContentUris.parseId(uri), selection);
                break;
            case LOOKUP:
                table = "contacts";
                selection = where("lookup = " + android.database.DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)),
                        selection);
                break;
            case CONTACT_PHOTO:
                table = "view_data";
                selection = where("contact_id = " + Long.parseLong(uri.getPathSegments().get(1)) + " AND _id = photo_id",
                        selection);
                break;
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case DATA:
                table = "view_data";
                break;
            case DATA_ROW:
                table = "view_data";
                selection = where("_id = ?", selection);
                selectionArgs = prepend(selectionArgs, String.valueOf(ContentUris.parseId(uri)));
                break;
            case PHONES:
                table = "view_data";
                selection = where("mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'", selection);
                break;
            case PHONE_LOOKUP:
                table = "view_phone_lookup";
                String number = PhoneNumberUtils.normalizeNumber(uri.getLastPathSegment());
                selection = where("normalized_number = ? OR PHONE_NUMBERS_EQUAL(number, ?)", selection);
                selectionArgs = prepend(selectionArgs, number, number);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        switch (URIS.match(uri)) {
            case RAW_CONTACTS:
                db.beginTransaction();
                try {
                    // Each raw contact gets a new contact of its own here, whereas the platform's
                    // provider may join raw contacts it matches into one contact.
                    long contact = db.insert("contacts", "display_name", new ContentValues());
                    ContentValues lookup = new ContentValues();
                    lookup.put("lookup", "lookup" + contact);
                    db.update("contacts", lookup, "_id = " + contact, null);
                    ContentValues raw = new ContentValues(values);
                    raw.put("contact_id", contact);
                    id = db.insert("raw_contacts", null, raw);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case DATA:
                id = insertData(db, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    /** A data row; a name names its contact, a phone number gives it a number (and a name while it has none) */
    private long insertData(SQLiteDatabase db, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String mimetype = values.getAsString("mimetype");
        String contact = "_id = (SELECT contact_id FROM raw_contacts WHERE _id = " + values.getAsLong("raw_contact_id") + ")";
        ContentValues update = new ContentValues();
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
            String given = values.getAsString(StructuredName.GIVEN_NAME);
            String family = values.getAsString(StructuredName.FAMILY_NAME);
            String name = values.getAsString(StructuredName.DISPLAY_NAME);
            if (name == null) {
                name = given == null ? family : family == null ? given : given + " " + family;
                row.put(StructuredName.DISPLAY_NAME, name);
            }
            update.put("display_name", name);
            update.put("display_name_alt", given != null && family != null ? family + ", " + given : name);
            db.update("contacts", update, contact, null);
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
            row.put(Phone.NORMALIZED_NUMBER, PhoneNumberUtils.normalizeNumber(values.getAsString(Phone.NUMBER)));
            update.put("has_phone_number", 1);
            db.update("contacts", update, contact, null);
            update.put("display_name", values.getAsString(Phone.NUMBER));
            update.put("display_name_alt", values.getAsString(Phone.NUMBER));
            db.update("contacts", update, contact + " AND display_name IS NULL", null);
        }
        return db.insert("data", null, row);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (URIS.match(uri)) {
            case CONTACTS:
                count = db.update("contacts", values, selection, selectionArgs);
                break;
            case CONTACT:
                count = db.update("contacts", values, where("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
                break;
            case DATA:
                // Changing a name or number row here leaves the contact's display name and the
                // row's normalized number as they were; the platform's provider recomputes both.
                count = db.update("data", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (URIS.match(uri)) {
            case RAW_CONTACTS:
                db.beginTransaction();
                try {
                    // Rows leave at once here; the platform's provider, for a caller that is not a
                    // sync adapter, only sets deleted to 1 and keeps them until the sync adapter
                    // removes them.
                    String raw = "SELECT _id FROM raw_contacts" + (selection == null ? "" : " WHERE " + selection);
                    db.execSQL("DELETE FROM data WHERE raw_contact_id IN (" + raw + ")", args(selectionArgs));
                    count = db.delete("raw_contacts", selection, selectionArgs);
                    db.execSQL("DELETE FROM contacts WHERE _id NOT IN (SELECT contact_id FROM raw_contacts)");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case DATA:
                // As with updates, removing a name or phone row leaves the contact's display name
                // and has_phone_number unchanged, unlike the platform's provider.
                count = db.delete("data", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        changed();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI has no type in this stub, whereas the platform's provider returns MIME types
        // such as the contact directory and item types.
        return null;
    }

    /** The contact's vCard (its name and phone numbers), as the address book exports it */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (URIS.match(uri) != VCARD) {
            throw new FileNotFoundException("No file at " + uri);
        }
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:").append(vCardName(uri)).append("\r\n");
        try (Cursor phones = helper.getReadableDatabase().query("view_data", new String[] {Phone.NUMBER},
                "lookup = ? AND mimetype = ?", new String[] {uri.getLastPathSegment(), Phone.CONTENT_ITEM_TYPE},
                null, null, null)) {
            while (phones.moveToNext()) {
                card.append("TEL;TYPE=CELL:").append(phones.getString(0)).append("\r\n");
            }
        }
        File file = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".vcf");
        try {
            Files.write(file.toPath(), card.append("END:VCARD\r\n").toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private String vCardName(Uri uri) {
        try (Cursor contact = helper.getReadableDatabase().query("contacts", new String[] {"display_name"}, "lookup = ?",
                new String[] {uri.getLastPathSegment()}, null, null, null)) {
            return contact.moveToFirst() ? contact.getString(0) : "Contact";
        }
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    static String where(String own, String selection) {
        return selection == null || selection.isEmpty() ? own : "(" + own + ") AND (" + selection + ")";
    }

    static String[] prepend(String[] args, String... own) {
        String[] all = new String[own.length + (args == null ? 0 : args.length)];
        System.arraycopy(own, 0, all, 0, own.length);
        if (args != null) {
            System.arraycopy(args, 0, all, own.length, args.length);
        }
        return all;
    }

    static Object[] args(String[] selectionArgs) {
        return selectionArgs == null ? new Object[0] : selectionArgs;
    }
}
