/*
 * Reads from and writes to the device address book through ContentResolver queries on
 * ContactsContract. It covers photos, display names, phone numbers, MIME types and the starred
 * flag. Number-based lookups all pass through queryContactIds, which checks permissions and number
 * format before querying PhoneLookup. getUniqueContactIds then removes duplicates for hasContact
 * and getContactId, and getDisplayNameForNumber builds on getContactId and lookupDisplayName.
 * Cursors are closed by the method that opens them, and most methods turn failures into a null, -1
 * or empty result instead of throwing. Starring is the only write, and it is handed to
 * StarContactTask on a background executor.
 */
package com.meldalio.rcslib.core.api.contacts;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.brasavik.rcs.utils.AppUtils;
import com.brasavik.rcs.utils.CloseableUtils;
import com.brasavik.rcs.utils.ImageResizeUtils;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import timber.log.Timber;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ContactUtils {
    /**
     * DETAIL_PROJECTION and DETAIL_PROJECTION_BACKUP list the same five phone columns in the same
     * order.
     */
    public static final String[] DETAIL_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.LABEL
    };
    public static final String[] DETAIL_PROJECTION_BACKUP = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.LABEL
    };
    /**
     * Same phone columns as above minus LABEL, with NUMBER placed before DISPLAY_NAME, so any
     * index-based read must follow this order.
     */
    public static final String[] NUMBER_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
    };

    /**
     * Decodes the contact's photo scaled down toward targetWidth x targetHeight. It returns null
     * when id is -1, the contact has no photo or decoding fails. It decodes twice: a bounds-only
     * pass to learn the image size, then a full pass with the sample size derived from it.
     */
    public static Bitmap loadContactPhoto(Context context, long id, int targetWidth, int targetHeight) {
        if (-1L == id) return null;

        InputStream is = null;

        try {
            final Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            is = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri, true);

            if (null == is) return null;

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
            // allocates no pixels, so its return value is ignored.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);

            // BitmapFactory divides each dimension by inSampleSize, so a value of 4 decodes a
            // 2000x2000 photo as 500x500.
            options.inSampleSize = ImageResizeUtils.calculateInSampleSize(options, targetWidth, targetHeight, 0);
            options.inJustDecodeBounds = false;

            // The bounds pass has consumed the stream, which cannot be rewound, so it is closed
            // and the photo is opened again for the real decode.
            is.close();

            is = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri, true);

            return BitmapFactory.decodeStream(is, null, options);

        } catch (final Exception e) {
            // Any failure is logged at debug level and falls through to the null return below.
            Timber.d("Unable to get Contact Photo for ID: %1$s.", id);

        } finally {
            // Closes whichever stream is current; the first one was already closed above.
            CloseableUtils.close(is);
        }
        return null;
    }

    /**
     * Obtain a PhoneNumber object from a given URI.
     */
    public static PhoneNumber getPhoneNumberFromUri(final Uri uri, final Context context) {

        // Only the NUMBER column of the first row is read. A missing row or a query error leaves
        // number null, which is still handed to PhoneNumber.parse.
        final String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor c = null;
        String number = null;
        try {
            c = context.getContentResolver().query(uri, projection, null, null, null);
            if ((c != null) && c.moveToFirst()) {
                number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
        } catch (final Exception e) {
            Timber.e(e, "Error in getting phone number: ");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return PhoneNumber.parse(number);
    }

    /**
     * Returns the display name of the contact with this _ID, choosing DISPLAY_NAME_ALTERNATIVE
     * when systemAlternativeContacts is set. Any failure, a null cursor included, is logged and
     * yields null, as does a missing row.
     */
    private static String lookupDisplayName(long id, Context context, boolean systemAlternativeContacts) {
        String result = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]
                            {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE},
                    ContactsContract.Contacts._ID + " = ?", new String[]{Long.toString(id)}, null);
            if (cursor.moveToFirst()) {
                result = cursor.getString(systemAlternativeContacts ? cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE)
                        : cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            }
        } catch (final Exception ex) {
            Timber.e(ex, "error in searching for display name ");
        } finally {
            CloseableUtils.close(cursor);
        }

        return result;
    }

    /**
     * Resolves the number to a contact and returns its name. With no matching contact, or a
     * contact whose chosen name is null, it returns number.getNumber() unchanged.
     */
    public static String getDisplayNameForNumber(@NonNull PhoneNumber number, Context context, boolean systemAlternativeContacts) {
        String name = null;
        long id = getContactId(number.getNumber(), context);
        if (id != -1) {
            name = lookupDisplayName(id, context, systemAlternativeContacts);
        }
        return name != null ? name : number.getNumber();
    }

    /**
     * Lists one NativeContactInfo per phone row, so a contact with two numbers appears twice with
     * the same contactId. Every column, TYPE and STARRED included, is read as a string. A null
     * cursor gives an empty list; an error partway through is logged and the rows read so far are
     * returned.
     */
    public static ArrayList<NativeContactInfo> getAllContacts(Context context) {
        Cursor cursor = null;
        final ArrayList<NativeContactInfo> contacts = new ArrayList<>(0);
        try {
            cursor = context.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.STARRED
                    }, null, null, null);

            if (cursor == null) {
                return contacts;
            }

            while (cursor.moveToNext()) {
                final String contactId = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                final String displayName = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                final String displayNameAlt = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE));
                final String number = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                final String numberType = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                final String starred = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));

                contacts.add(new NativeContactInfo(contactId, number, numberType, displayName, displayNameAlt, starred));
            }
        } catch (final Exception ex) {
            Timber.e(ex, "error get all contacts");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Returns at once; the update runs later on AsyncTask's shared thread pool and its outcome is
     * not reported back.
     */
    public static void setStarred(Context context, final Contact contact, boolean isStarred) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new StarContactTask(isStarred, context, contact));

    }

    /**
     * Answers true as soon as the contact's photo subdirectory yields a row, without reading the
     * PHOTO value itself. A null cursor means false, and query exceptions are not caught here.
     */
    public static boolean hasContactPhoto(Context context, final long id) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            if (cursor.moveToFirst()) {
                return true;
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    /**
     * True when the number matches at least one contact; a null list from a failed lookup counts
     * as no contact.
     */
    public static boolean hasContact(String number, Context context) {
        List<Long> contactIds = getUniqueContactIds(number, context);
        return contactIds != null && !contactIds.isEmpty();
    }

    /**
     * Returns one contact ID for the number, or -1 when none is found or the lookup fails. With
     * several matches it takes the first element of a list built from a HashSet, so which ID wins
     * is not tied to cursor order.
     */
    public static long getContactId(String number, Context context) {
        List<Long> contactIds = getUniqueContactIds(number, context);
        if (contactIds != null && !contactIds.isEmpty()) {
            return contactIds.get(0);
        } else {
            return -1;
        }
    }

    /**
     * Reads the MIMETYPE column from the first row that uri points to; returns null for a null
     * uri, a null cursor or an empty result.
     */
    public static String getMimeType(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }

        Cursor cursor = context.getContentResolver().query(uri,
                null, null, null, null);

        String mime = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE);
                mime = cursor.getString(index);
            }
            cursor.close();
        }

        return mime;
    }

    /**
     * Null means the number was null or the query threw; an empty list means missing permission,
     * an unsearchable number or no match. Copying through a HashSet removes duplicates but drops
     * the order queryContactIds produced.
     */
    @Nullable
    private static List<Long> getUniqueContactIds(String number, Context context) {

        if (number == null) {
            return null;
        }
        final List<Long> rawContactIds = queryContactIds(number, context);
        if (rawContactIds == null) {
            return null;
        }
        final Set<Long> uniqueContactIds = new HashSet<>(rawContactIds);
        return new ArrayList<>(uniqueContactIds);
    }

    /**
     * Looks the number up through ContactsContract.PhoneLookup and returns the matching _IDs
     * sorted ascending, without repeats.
     */
    private static List<Long> queryContactIds(String number, Context context) {
        List<Long> contactIds = new ArrayList<>(0);
        if (number == null) {
            return contactIds;
        }
        // Without the contacts permissions no query is made, and an empty list comes back rather
        // than null.
        if (!AppUtils.hasPermissions(context, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
            Timber.i("Can't find contacts IDs by senders number, missing permission");
            return contactIds;
        }
        Cursor cursor = null;
        try {
            // only numbers made of digits, spaces, punctuation and '+' are looked up
            boolean canSearch;
            if (number != null && !number.equals("")) {
                // For example, "+1 (555) 010-0199" strips to "" and is searched, while "abc123"
                // leaves "abc" and is skipped.
                String num = number.replaceAll("[\\p{Space},\\p{Punct},\\p{Digit},+]", "");
                canSearch = num == null || num.equals("");
            } else {
                canSearch = false;
            }

            if (canSearch) {
                // The trimmed number is URI-encoded before it is appended to the filter URI, so
                // '+' and spaces survive as part of the path.
                final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number.trim()));
                final String[] projection = {ContactsContract.PhoneLookup._ID};

                cursor = context.getContentResolver().query(uri, projection, null, null, ContactsContract.PhoneLookup._ID);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final long rawContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        // The contains check keeps the list free of repeats even if PhoneLookup
                        // returns the same _ID more than once.
                        if (!contactIds.contains(rawContactId)) {
                            contactIds.add(rawContactId);
                        }
                    }
                }
            }
        } catch (final Exception e) {
            Timber.e(e, "Error in searching person id ");
            // Errors return null rather than the partial list, and callers read null as a failed
            // lookup.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactIds;
    }
}
