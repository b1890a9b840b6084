/*
 * Represents one part of an MMS as its own list row. fromContent picks the row type from the
 * part's MIME type and builds the item with a part-level history ID. Contact, timestamps, state
 * and direction come from the parent MmsItem, which each part keeps and parcels along with itself.
 * The file is found through the MMS attachment store by record ID rather than by content path.
 */
package com.meldalio.joyn.messaging.chat.ui;

import android.os.Parcel;

import com.brasavik.rcs.provider.xms.MmsContent;
import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.messaging.chat.mms.MmsUtils2;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter;
import com.meldalio.rcslib.core.api.messaging.ChatMessageType;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.files.MimeType;
import timber.log.Timber;

import java.io.File;

public class MmsPartItem extends SharingItem {

    private MmsItem     parent;

    public static final Creator<MmsPartItem> CREATOR = new MmsPartItemCreator();

    private MmsPartItem(final Parcel in) {

        super(in);

        // The parent follows SharingItem's fields, matching the order writeToParcel writes them.
        parent = in.readParcelable(MmsItem.class.getClassLoader());
    }

    // Used by the creator to reach the private parcel constructor
    MmsPartItem(Parcel in, byte unused) {
        this(in);
    }

    private MmsPartItem(MmsItem     parent,
                        HistoryId   historyId,
                        String      peer,
                        long        localTimestamp,
                        long        serverTimestamp,
                        String      data,
                        int         type) {

        // State and direction are copied once from the parent; later changes to the parent do not
        // reach this part.
        super(historyId, peer, localTimestamp, serverTimestamp, data, parent.getState(), parent.getDirection(), type);

        this.parent = parent;

        if (isText()) {
            spannedText = ChatTextFormatter.formatText(data);
        }
    }

    public static MmsPartItem fromContent(MmsItem parent, MmsContent content) {

        if (content == null) {

            Timber.d("Error parsing mms content as mms part item. Invalid mms content.");
            return null;
        }

        // The part ID takes the parent's direction: MMS_PART_IN for an incoming parent,
        // MMS_PART_OUT otherwise.
        ChatMessageType partType = parent.isIncoming() ?
                ChatMessageType.MMS_PART_IN :
                ChatMessageType.MMS_PART_OUT;

        MimeType mimeType = MimeType.fromMimeType(content.getMimeType());

        // Type 5 (TYPE_FILE) is the default for any MIME type not matched below. text/plain is
        // tested first, then image, video, audio and vCard, giving 1, 6, 12, 13 and 8.
        int type = 5;

        if (mimeType.isTextPlain()) {
            type = 1;
        } else if (mimeType.isImage()) {
            type = 6;
        } else if (mimeType.isVideo()) {
            type = 12;
        } else if (mimeType.isAudio()) {
            type = 13;
        } else if (mimeType.isVCard()) {
            type = 8;
        }

        HistoryId id = HistoryId.of(partType, content.getId());
        return new MmsPartItem(
                parent,
                id,
                parent.getContact(),
                parent.getLocalTimestamp(),
                parent.getServerTimestamp(),
                content.getData(),
                type);
    }

    @Override
    public final File getFile() {

        // Unlike ChatItem.getFile, this does not depend on hasMediaContent, which is false here.
        // It also runs from ChatItem's constructor, through updateDisplayText for downloaded vCard
        // parts, before parent is set, so it must not use parent.
        if (isIncoming() && !isDownloaded()) {
            return null;
        }

        // The resolved file is cached in the inherited file field after the first call.
        if (file == null) {
            file = MmsUtils2.getMmsAttachmentFile(
                    RcsApplication.getInstance(), getHistoryId().getRecordId());
        }
        return file;
    }

    public final MmsItem getParent() {

        return parent;
    }

    @Override
    public final boolean isMmsPart() {

        return true;
    }

    @Override
    public final boolean hasMediaContent() {

        return false;
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {

        super.writeToParcel(dest, flags);
        dest.writeParcelable(parent, flags);
    }
}
