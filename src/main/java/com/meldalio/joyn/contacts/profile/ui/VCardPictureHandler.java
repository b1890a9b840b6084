/*
 * Answers Picasso requests for vcard_picture URIs whose single path segment is a vCard file path.
 * load parses that file and returns, in this order, a generic avatar when it holds several cards,
 * the single card's embedded or linked photo, or an initials avatar built from the extracted
 * contact. It returns null when the file yields no cards, or when the card has no photo and no
 * contact list can be extracted.
 */
package com.meldalio.joyn.contacts.profile.ui;

import android.content.Context;
import android.content.UriMatcher;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Pair;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.meldalio.joyn.R;
import com.meldalio.rcslib.utils.vcard.VCard;
import com.meldalio.rcslib.utils.vcard.VCardUtils;
import com.meldalio.rcslib.utils.vcard.model.Photo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Loads contact pictures for vcard_picture URIs.
 */
public class VCardPictureHandler extends RequestHandler {

    private static final UriMatcher vCardUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // "*" matches exactly one segment, so the whole file path has to fit into one segment.
        vCardUriMatcher.addURI("vcard_picture", "*", 1);
    }

    private Context mContext;

    public VCardPictureHandler(Context context) {
        mContext = context;
    }

    public static Uri buildUri(String vcardPath) {
        // appendPath percent-encodes slashes, so /sdcard/a.vcf becomes the single segment
        // %2Fsdcard%2Fa.vcf, and getPathSegments in load decodes it back.
        return new Uri.Builder().authority("vcard_picture").appendPath(vcardPath).build();
    }

    @Override
    public final boolean canHandleRequest(Request request) {
        return vCardUriMatcher.match(request.uri) > 0;
    }

    @Override
    public final RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
        final String fileName = request.uri.getPathSegments().get(0);

        final List<VCard> vCardList = VCardUtils.parseFile(fileName);

        Bitmap bitmap;

        if (vCardList != null && vCardList.size() > 0) {
            ContactAvatarDrawable.ContactAvatarBuilder avatarBuilder;
            if (vCardList.size() > 1) {
                // With several cards, no display name is set, so the avatar shows the placeholder
                // icon on the colour chosen for a null key.
                bitmap = ContactAvatarDrawable.builder(mContext, null).setTextSize(R.dimen.round_profile_view_textSize).build().getAvatar();
                return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
            }

            final VCard vCard = vCardList.get(0);

            if (vCard.getPhoto() != null) {
                InputStream in;
    
                // BASE64 data is decoded in memory with default flags; any other encoding is
                // treated as a URL string to fetch.
                final boolean isBase64Encoded = vCard.getPhoto().getEncoding() == Photo.VCardPhotoEncoding.BASE64;
    
                if (isBase64Encoded) {
                    byte[] dataBytes = Base64.decode(vCard.getPhoto().getData(), 0);
                    bitmap = BitmapFactory.decodeByteArray(dataBytes, 0, dataBytes.length);
                } else {
                    URL url = new URL(vCard.getPhoto().getData());
                    String protocol = url.getProtocol();
                    // Only http and https links are fetched; any other scheme raises IOException,
                    // which propagates out of load.
                    if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
                        throw new IOException("Unsupported photo URL scheme: " + protocol);
                    }
                    URLConnection connection = url.openConnection();
                    in = connection.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
    
                return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
            } else {
                final List<Pair<String, String>> contacts = VCardUtils.extractContacts(fileName);
                if (contacts != null) {
                    String avatarText = null;
                    // For exactly one extracted contact, the second value keys the colour and the
                    // first becomes the initials; for any other count the avatar has no name and
                    // shows the placeholder icon.
                    avatarBuilder = contacts.size() == 1 ? ContactAvatarDrawable.builder(mContext, contacts.get(0).second).setDisplayName(contacts.get(0).first) : ContactAvatarDrawable.builder(mContext, avatarText);
                    bitmap = avatarBuilder.setTextSize(R.dimen.round_profile_view_textSize).build().getAvatar();
                    return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
                }
            }
        }

        return null;
    }
}
