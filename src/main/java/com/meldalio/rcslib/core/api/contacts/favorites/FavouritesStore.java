/*
 * Keeps the user's order of favourites in a local SQLite table of contact id and position.
 * getFavourites first reads that table into a map. It then asks the contacts provider for the
 * phone rows of starred contacts and folds them into one Favourite per contact, giving each
 * contact its stored position. Finally it sorts the list. saveOrder writes positions back, one row
 * per contact, inside one transaction.
 */
package com.meldalio.rcslib.core.api.contacts.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.ContactsContract;
import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The favourites are the address book's starred contacts; the user's order of them is kept here,
 * one position per contact id.
 */
public final class FavouritesStore extends SQLiteOpenHelper {

    private static final String DATABASE = "favourites.db";
    private static final String TABLE = "favourites";
    private static final String KEY_CONTACT_ID = "contact_id";
    private static final String KEY_POSITION = "position";

    private final Context context;

    FavouritesStore(Context context) {
        // Version 1; onUpgrade drops the table, so any version bump loses every stored position.
        super(context, DATABASE, null, 1);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // contact_id is the primary key, which is what lets saveOrder's CONFLICT_REPLACE overwrite
        // a contact's earlier position.
        db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_CONTACT_ID + " INTEGER PRIMARY KEY, "
                + KEY_POSITION + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Stores the position of each favourite.
     */
    public final void saveOrder(List<Favourite> favourites) {
        SQLiteDatabase db = getWritableDatabase();
        // All positions are written or none; endTransaction rolls back unless
        // setTransactionSuccessful was reached.
        db.beginTransaction();
        try {
            for (Favourite favourite : favourites) {
                ContentValues values = new ContentValues();
                values.put(KEY_CONTACT_ID, favourite.getId());
                values.put(KEY_POSITION, favourite.getPosition());
                // Only contacts in the list are written; rows for other contacts keep their old
                // positions.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The starred contacts with their phones, in the user's order; those never placed follow, by
     * name.
     */
    final List<Favourite> getFavourites() {
        LongSparseArray<Integer> positions = new LongSparseArray<>();
        Cursor order = getReadableDatabase().query(TABLE, new String[]{KEY_CONTACT_ID, KEY_POSITION},
                null, null, null, null, null);
        try {
            while (order.moveToNext()) {
                // Column 0 is the contact id and column 1 its position, in the projection's order.
                positions.put(order.getLong(0), order.getInt(1));
            }
        } finally {
            order.close();
        }

        LongSparseArray<Favourite> byId = new LongSparseArray<>();
        List<Favourite> favourites = new ArrayList<>();
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE},
                ContactsContract.CommonDataKinds.Phone.STARRED + " = ?", new String[]{"1"}, null);
        if (phones != null) {
            try {
                while (phones.moveToNext()) {
                    long id = phones.getLong(0);
                    // The phone table has one row per number, so a contact with two numbers comes
                    // twice. byId merges both rows into one Favourite, whose names come from the
                    // first row.
                    Favourite favourite = byId.get(id);
                    if (favourite == null) {
                        // A contact with no stored row gets position 0, so it counts as never
                        // placed.
                        favourite = new Favourite(id, phones.getString(1), positions.get(id, 0));
                        favourite.setAlternateName(phones.getString(2));
                        favourite.setStarred(true);
                        byId.put(id, favourite);
                        favourites.add(favourite);
                    }
                    // Rows without a number still create the Favourite but add no phone.
                    if (phones.getString(3) != null) {
                        favourite.addPhone(phones.getString(3), phones.getInt(4));
                    }
                }
            } finally {
                phones.close();
            }
        }
        Collections.sort(favourites, new Comparator<Favourite>() {
            @Override
            public int compare(Favourite a, Favourite b) {
                if (a.getPosition() != b.getPosition()) {
                    // Position 0 sorts after every placed contact. For example, positions 2, 0 and
                    // 1 sort as 1, 2, 0.
                    if (a.getPosition() == 0 || b.getPosition() == 0) {
                        return a.getPosition() == 0 ? 1 : -1;
                    }
                    return a.getPosition() < b.getPosition() ? -1 : 1;
                }
                // Equal positions, such as two unplaced contacts, are ordered by display name,
                // ignoring case.
                return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
            }
        });
        return favourites;
    }
}
