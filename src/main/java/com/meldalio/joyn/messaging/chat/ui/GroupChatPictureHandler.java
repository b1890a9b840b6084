/*
 * Serves group and broadcast chat pictures to Picasso under a custom URI authority. The static
 * builders make URIs of the form group_chat_picture/id/<uuid> or
 * group_chat_picture/broadcast/<uuid>. canHandleRequest accepts them through the shared
 * UriMatcher, and load turns the second path segment into a bitmap. Group IDs use the stored chat
 * icon, or a picture drawn from the participants when there is none. Broadcast IDs get a contact
 * avatar with the broadcast placeholder.
 */
package com.meldalio.joyn.messaging.chat.ui;

import android.content.Context;
import android.content.UriMatcher;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.meldalio.joyn.R;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.contacts.profile.ui.ContactAvatarDrawable;
import com.meldalio.rcslib.core.api.messaging.ChatId;
import com.meldalio.rcslib.core.api.messaging.ChatIdFactory;
import com.meldalio.rcslib.core.api.messaging.MessagingApi;
import timber.log.Timber;

import java.io.IOException;

public class GroupChatPictureHandler extends RequestHandler {

    private static final String AUTHORITY = "group_chat_picture";

    private static final String PATH_ID = "id";

    private static final String PATH_BROADCAST = "broadcast";

    private static final int MATCH_PATH_ID = 1;

    private static final int MATCH_PATH_BROADCAST = 2;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private Context context;

    public GroupChatPictureHandler(Context context) {

        this.context = context;
    }

    static {

        uriMatcher.addURI(AUTHORITY, PATH_ID + "/*", MATCH_PATH_ID);
        uriMatcher.addURI(AUTHORITY, PATH_BROADCAST + "/*", MATCH_PATH_BROADCAST);
    }

    /**
     * For example, buildIdUri("abc") gives the path segments ["id", "abc"], which the matcher maps
     * to MATCH_PATH_ID; load then reads "abc" from index 1.
     */
    public static Uri buildIdUri(String uuid) {

        return new Uri.Builder().authority(AUTHORITY).appendPath(PATH_ID).appendEncodedPath(String.valueOf(uuid)).build();
    }

    public static Uri buildBroadcastUri(String uuid) {

        return new Uri.Builder().authority(AUTHORITY).appendPath(PATH_BROADCAST).appendPath(String.valueOf(uuid)).build();
    }

    public static Uri buildAnyUri() {

        return new Uri.Builder().authority(AUTHORITY).appendPath(".*").build();
    }

    @Override
    public final boolean canHandleRequest(Request request) {

        // UriMatcher.match returns NO_MATCH (-1) for unknown URIs and 1 or 2 for the two
        // registered patterns, so any positive code means one of them.
        return uriMatcher.match(request.uri) > 0;
    }

    @Override
    public final Result load(Request request, int networkPolicy) throws IOException {

        Bitmap bitmap = null;

        // Index 0 holds "id" or "broadcast". Both patterns have exactly one more segment, and that
        // segment is the UUID.
        final String uuid = request.uri.getPathSegments().get(1);

        switch (uriMatcher.match(request.uri)) {
            case MATCH_PATH_ID: {

                final ChatId chatId = ChatIdFactory.groupChatId(uuid);

                RcsApplication.getInstance().startCore();

                final String path = MessagingApi.getIcon(chatId);
                if (path != null) {
                    try {
                        bitmap = BitmapFactory.decodeFile(path);
                    } catch (Exception e) {
                        Timber.d("Not possible load group chat %s icon", chatId);
                        // Rethrown as IOException, the checked type load declares. The request
                        // then fails instead of falling through to the rendered participant
                        // picture.
                        throw new IOException(e.getMessage());
                    }
                }

                // Both a missing icon path and a file that BitmapFactory cannot decode (it returns
                // null) fall back to a picture drawn from the participant list.
                if (bitmap == null) {
                    RcsApplication.getInstance().startCore();
                    bitmap = GroupAvatarDrawable.render(context, MessagingApi.getParticipants(chatId));
                }

                break;
            }
            // Reached for MATCH_PATH_BROADCAST; canHandleRequest admits no other code.
            default: {

                bitmap = ContactAvatarDrawable.builder(context, uuid).setPlaceholder(R.drawable.ic_start_broadcast).build().getAvatar();
                break;
            }
        }
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
