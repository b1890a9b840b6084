/*
 * Answers Picasso requests for contact_picture URIs with a device contact's photo, or with a
 * generated avatar when there is none. load parses a number or id and an optional size from the
 * path, finds the contact through the contacts service, and then opens its photo through the
 * platform contacts provider. When a size is given, the photo is decoded at reduced size, and a
 * missing photo or contact is replaced by an initials or icon avatar. Without a size, the raw
 * stream is returned and no placeholder is made. The static builders produce the URI forms that
 * load parses.
 */
package com.meldalio.joyn.contacts.profile.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.UriMatcher;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.contacts.profile.ui.BaseAvatarDrawable.AvatarSize;
import com.meldalio.joyn.preferences.JoynPreferences;
import com.meldalio.rcslib.core.api.contacts.Contact;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.ViewUtils;
import timber.log.Timber;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads contact pictures for contact_picture URIs.
 */
public class ContactPictureHandler extends RequestHandler {

    private Context mContext;

    /**
     * Maps platform contacts URIs to how their photo stream is opened: 1 for lookup URIs, 2 and 4
     * for direct photo URIs, 3 for a plain contact id.
     */
    private static final UriMatcher contactUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        contactUriMatcher.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", 1);
        contactUriMatcher.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", 1);
        contactUriMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", 2);
        contactUriMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#", 3);
        contactUriMatcher.addURI(ContactsContract.AUTHORITY, "display_photo/#", 4);
    }

    /**
     * The forms are number/<number>/<size>, id/<id>/<size>, number/<size> and id/<id>, with sizes
     * given as AvatarSize names. Every code is positive and NO_MATCH is -1, which is why
     * canHandleRequest tests for > 0.
     */
    private static final UriMatcher pictureUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        pictureUriMatcher.addURI("contact_picture", "number/*/*", 1);
        pictureUriMatcher.addURI("contact_picture", "id/*/*", 2);
        pictureUriMatcher.addURI("contact_picture", "number/*", 3);
        pictureUriMatcher.addURI("contact_picture", "id/*", 4);
    }

    public ContactPictureHandler(Context context) {
        mContext = context;
    }

    @Override
    public final boolean canHandleRequest(Request request) {
        boolean result = pictureUriMatcher.match(request.uri) > 0;
        Timber.d("canHandleRequest? {uri: %1$s, result: %2$s}", request.uri, result);
        return result;
    }

    @Override
    public final RequestHandler.Result load(Request request, int networkPolicy) {

        Uri uri = request.uri;

        Timber.d("loading uri=%s", uri);

        ContactsApi2 contactsApi = RcsApplication.getRcsComponent().getContactsService();

        // Uri parameters
        Contact contact = null;
        PhoneNumber number = null;
        AvatarSize avatarSize = null;
        // Any value other than false or 0 turns this on, and then only a real contact photo is
        // wanted, so each placeholder path returns null instead.
        boolean contactPhoto = uri.getBooleanQueryParameter("onlyContactPhoto", false);

        switch (pictureUriMatcher.match(uri)) {
        case 1:
            // Path segments come back decoded, so index 1 is the number and index 2 the size name;
            // an unknown size name makes valueOf throw IllegalArgumentException.
            number = PhoneNumber.parse(uri.getPathSegments().get(1));
            contact = contactsApi.getContactByNumber(number);
            avatarSize = AvatarSize.valueOf(uri.getPathSegments().get(2));
            break;

        case 2:
            contact = contactsApi.getContactById(Long.parseLong(uri.getPathSegments().get(1)));
            number = contact == null ? PhoneNumber.EMPTY : contact.getPrimaryPhoneNumber();
            avatarSize = AvatarSize.valueOf(uri.getPathSegments().get(2));
            break;

        case 3:
            // This form carries no number or id, so no contact is looked up and the result is a
            // placeholder keyed by the empty number.
            number = PhoneNumber.EMPTY;
            avatarSize = AvatarSize.valueOf(uri.getPathSegments().get(1));
            break;

        case 4:
            // parseId reads the last path segment as the id. With no size, a found photo is
            // returned as a raw stream and a missing one yields null.
            contact = contactsApi.getContactById(ContentUris.parseId(uri));
            number = contact == null ? PhoneNumber.EMPTY : contact.getPrimaryPhoneNumber();
            break;

        default:
            Timber.w("Invalid request uri %s", uri);
            return null;
        }

        Bitmap bitmap = null;

        // Return default photo if contact not found
        if (contact == null) {
            if (contactPhoto) {
                // Only the contact's own photo was requested
                return null;
            }
            // An alias known for the number becomes the placeholder's initials; with an empty
            // alias the icon is drawn instead.
            String alias = contactsApi.hasAlias(number) ? contactsApi.getAlias(number) : "";
            Timber.d("Contact not found, alias=%s", alias);
            bitmap = buildPlaceholder(number, alias, avatarSize);
            if (bitmap != null) {
                return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
            }
            return null;
        }

        // Appending the id gives the contacts/<id> form, which contactUriMatcher maps to 3.
        uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId()); // convert to system uri

        try {
            final ContentResolver contentResolver = mContext.getContentResolver();
            InputStream photoStream;

            switch (contactUriMatcher.match(uri)) {
            case 1:
                uri = ContactsContract.Contacts.lookupContact(contentResolver, uri);
                if (uri == null) {
                    photoStream = null;
                    break;
                }
                // passthrough
            case 3:
                // Passing true asks for the high-resolution display photo when one exists; the
                // call returns null when the contact has no photo, which leads to the placeholder
                // below.
                photoStream = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri, true);
                break;

            case 2:
            case 4:
                photoStream = contentResolver.openInputStream(uri);
                break;

            default:
                throw new IllegalStateException("Invalid uri: " + uri);
            }

            if (photoStream != null) {
                try {
                    if (avatarSize != null) {
                        // The stream is read fully into memory and decoded at reduced size before
                        // the finally block closes it.
                        bitmap = createBitmap(photoStream, avatarSize);
                        return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
                    } else {
                        return new RequestHandler.Result(photoStream, Picasso.LoadedFrom.DISK);
                    }
                } finally {
                    // A stream handed back in the result is read and closed by Picasso.
                    if (avatarSize != null) {
                        photoStream.close();
                    }
                }
            }
        } catch (IOException e) {
            // error -> fall back to the placeholder
        }

        if (contactPhoto) {
            return null;
        }

        // Return default photo if contact has no photo
        bitmap = buildPlaceholder(number, contact.getPreferredName(JoynPreferences.isContactsOrderLastName(mContext)), avatarSize);
        if (bitmap != null) {
            return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
        }
        return null;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the target.
     * Example: a 1024x1024 photo with a 120x120 target gives halves of 512; 512, 256 and 128 stay
     * at or above 120 but 64 does not, so 8 is returned and the decode is 128x128. An image
     * already within the target keeps 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {

        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;

        if (height > targetHeight || width > targetWidth) {

            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= targetHeight && (halfWidth / inSampleSize) >= targetWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private Bitmap createBitmap(InputStream inputStream, AvatarSize avatarSize) throws IOException {

        // The whole stream is buffered because it is decoded twice, once for bounds only and once
        // for pixels, but the stream is read only once.
        byte[] data = readAllBytes(inputStream);

        int targetWidth = ViewUtils.dpToPx(mContext, avatarSize.width);
        int targetHeight = ViewUtils.dpToPx(mContext, avatarSize.height);

        // Calculate inSampleSize
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In this mode decoding only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateSampleSize(options, targetWidth, targetHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] readAllBytes(InputStream input) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // Reads in 16 KB chunks until read returns -1, so the result holds the entire photo in
        // memory.
        byte[] data = new byte[16384];
        int nRead;

        while ((nRead = input.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }

        buffer.flush();
        return buffer.toByteArray();
    }

    public static Uri buildIdUri(long id, AvatarSize size, boolean skipAvatar) {
        // The id is appended as digits and the size as its enum name, giving the id/<id>/<size>
        // form that load reads back with valueOf; skipAvatar adds onlyContactPhoto=1.
        Uri.Builder staticUri = new Uri.Builder().authority("contact_picture").appendPath("id").appendEncodedPath(String.valueOf(id)).appendPath(size.toString());
        if (skipAvatar) {
            staticUri.appendQueryParameter("onlyContactPhoto", "1");
        }
        return staticUri.build();
    }

    public static Uri buildNumberUri(String phoneNumber, AvatarSize size) {
        return buildNumberUri(phoneNumber, size, false);
    }

    public static Uri buildNumberUri(String phoneNumber, AvatarSize size, boolean skipAvatar) {
        // appendPath percent-encodes the number, so a leading + becomes %2B, and load gets it back
        // decoded from getPathSegments.
        Uri.Builder staticUri = new Uri.Builder().authority("contact_picture").appendPath("number").appendPath(phoneNumber).appendPath(size.toString());
        if (skipAvatar) {
            staticUri.appendQueryParameter("onlyContactPhoto", "1");
        }
        return staticUri.build();
    }

    public static Uri buildAllNumbersUri() {
        return new Uri.Builder().authority("contact_picture").appendPath(".*").build();
    }

    /**
     * Build placeholder photo
     * 
     * @param alias
     * @return Bitmap, the photo bitmap
     */
    private Bitmap buildPlaceholder(PhoneNumber number, String alias, AvatarSize avatarSize) {
        if (avatarSize == null) {
            // Create placeholder only if we know the size
            return null;
        }

        ContactAvatarDrawable.ContactAvatarBuilder avatarBuilder;
        avatarBuilder = ContactAvatarDrawable.builder(mContext, number.getNumber());
        int textResId;
        // Text size and icon follow the avatar size: NORMAL uses the base dimension, FAVOURITE and
        // VIDEO use the favourites dimension and the large icon, and AVATAR uses the avatars
        // dimension with the standard icon.
        if (avatarSize == AvatarSize.NORMAL) {
            textResId = R.dimen.round_profile_view_textSize;
        } else if (avatarSize == AvatarSize.FAVOURITE || avatarSize == AvatarSize.VIDEO) {
            textResId = R.dimen.round_profile_view_textSize_favourites;
        } else {
            textResId = R.dimen.round_profile_view_textSize_avatars;
        }
        final int placeResId = (avatarSize == AvatarSize.FAVOURITE || avatarSize == AvatarSize.VIDEO) ? R.drawable.ic_profile_unknown_large : R.drawable.ic_profile_unknown;

        return avatarBuilder.setDisplayName(alias).setTextSize(textResId).setPlaceholder(placeResId)
                .setSize(avatarSize).build().getAvatar();
    }
}
