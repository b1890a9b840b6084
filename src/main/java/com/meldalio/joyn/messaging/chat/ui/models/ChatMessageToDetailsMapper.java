/*
 * Converts each filtered chat message into a GroupMediaItem for the group details screen, starting
 * from the message's content, MIME type and local timestamp. Stickers are treated as location
 * shares: their content becomes coordinates and they get a Location. Every other message keeps its
 * content and takes the message thumbnail.
 */
package com.meldalio.joyn.messaging.chat.ui.models;

import android.location.Location;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.meldalio.rcslib.core.api.messaging.ChatMessage;
import com.meldalio.rcslib.core.api.messaging.GeolocParser;
import com.meldalio.rcslib.core.files.MimeType;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ChatMessageToDetailsMapper extends Lambda implements Function1 {
    public static final ChatMessageToDetailsMapper INSTANCE = new ChatMessageToDetailsMapper();

    ChatMessageToDetailsMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        ChatMessage message = (ChatMessage)obj;
        Intrinsics.checkExpressionValueIsNotNull(message, "it");
        GroupChatDetailsViewModel.GroupMediaItem detailsItem = new GroupChatDetailsViewModel.GroupMediaItem(message.getContent(), message.getMimeType(), message.getLocalTimestamp());
        if (message.isSticker()) {
            GeolocPush geolocInfo = GeolocParser.parse(message.getContent());
            // Fails fast if parsing returned null; under SharedMediaLoader the text filter has
            // already rejected stickers that do not parse.
            Intrinsics.checkExpressionValueIsNotNull(geolocInfo, "geoloc");
            // Coordinates are joined with "; ", so latitude 48.1 and longitude 11.5 give "48.1;
            // 11.5".
            detailsItem.setContent(geolocInfo.getLatitude() + "; " + geolocInfo.getLongitude());
            MimeType mimeType = MimeType.fromMimeType("application/vnd.gsma.rcspushlocation+xml");
            Intrinsics.checkExpressionValueIsNotNull(mimeType, "MimeType.valueOf(GeolocInfoDocument.MIME_TYPE)");
            detailsItem.setMimeType(mimeType);
            // The geolocation label becomes the Location's provider string.
            Location location = new Location(geolocInfo.getLabel());
            location.setLatitude(geolocInfo.getLatitude());
            location.setLongitude(geolocInfo.getLongitude());
            detailsItem.setLocation(location);
        } else {
            detailsItem.setThumbnail(message.getThumbnail());
        }

        return detailsItem;
    }
}
