/*
 * Holds one MMS row of the chat and its parts. setContent decodes the encoded MMS, and
 * loadContents reads the stored parts. Both pass the parts through splitContents, which sorts them
 * into non-blank plain-text parts with their formatted spans, and every other part as media.
 * getParts turns those lists into MmsPartItem rows with media first. getUri points at the decoded
 * MMS, or else at its entry in the platform's MMS provider.
 */
package com.meldalio.joyn.messaging.chat.ui;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.text.Spanned;

import com.brasavik.rcs.provider.xms.Mms;
import com.brasavik.rcs.provider.xms.MmsContent;
import com.brasavik.rcs.provider.xms.MmsEncoder;
import com.brasavik.rcs.provider.xms.XMS;
import com.meldalio.joyn.messaging.chat.mms.MmsUtils2;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.CollectionUtils;
import com.meldalio.rcslib.utils.StringUtils2;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

public class MmsItem extends ChatItem {

    private Mms 				mms;
    private long 				expiryDate;

    /**
     * textSpans and textContents are filled together, so index i of one list matches index i of
     * the other.
     */
    private List<Spanned> 		textSpans = new ArrayList<Spanned>();
    private List<MmsContent> 	textContents = new ArrayList<MmsContent>();
    private List<MmsContent> 	mediaContents = new ArrayList<MmsContent>();

    public static final Creator<MmsItem> CREATOR = new MmsItemCreator();

    /**
     * Reads the two lists after ChatItem's fields, in the same order writeToParcel writes them.
     */
    protected MmsItem(final Parcel in) {

        super(in);

        in.readTypedList(textContents, MmsContent.CREATOR);
        in.readTypedList(mediaContents, MmsContent.CREATOR);
    }

    public MmsItem(HistoryId  historyId,
                   String     peer,
                   long       localTimestamp,
                   long       serverTimestamp,
                   String     content,
                   int        state,
                   int        direction,
                   boolean    read) {

        // Type 9 is TYPE_MMS. The content is stored as given here and is decoded only when
        // setContent is called.
        super(historyId, peer, localTimestamp, serverTimestamp, content, state, direction, read, 9);
    }

    /**
     * Clears all three lists first, so a null or empty list leaves the item with no parts. For
     * example, a text/plain part holding only spaces is dropped. A text/plain part with words adds
     * both a span and a text content. An image part goes to mediaContents.
     */
    private void splitContents(List<MmsContent> contents) {

        textSpans.clear();
        textContents.clear();
        mediaContents.clear();

        if (CollectionUtils.isNotEmpty(contents)) {
            for (MmsContent mmsContent: contents) {
                MimeType mimeType = MimeType.fromMimeType(mmsContent.getMimeType());
                if (mimeType.isTextPlain()) {
                    if (StringUtils2.isBlank(mmsContent.getData())) {
                        Timber.d("MMS content (text) ignored. Empty text.");
                    } else {
                        textContents.add(mmsContent);
                        textSpans.add(ChatTextFormatter.formatText(mmsContent.getData()));
                    }
                } else {
                    mediaContents.add(mmsContent);
                }
            }
        }
    }

    private boolean hasTextParts() {

        return !textSpans.isEmpty();
    }

    private boolean hasMediaParts() {

        return !mediaContents.isEmpty();
    }

    @Override
    public final void setContent(String value) {

        super.setContent(value);

        // Clears the parts of any earlier content, so a value that does not decode leaves no old
        // parts behind.
        splitContents(null);

        mms = MmsEncoder.decode(value);

        // When decoding fails, mms stays null and expiryDate keeps its earlier value.
        if (mms == null) {
            return;
        }

        splitContents(mms.getContents());
        expiryDate = mms.getExpiryDate();
    }

    public final boolean loadContents() {

        // Returns false without touching the lists while the item is in states 1 to 4.
        if (!isDownloaded()) {
            return false;
        }

        List<MmsContent> contents = XMS.getInstance().getMmsContents(getHistoryId().getRecordId());
        splitContents(contents);

        return true;
    }
    public final boolean hasContent() {
        return hasTextParts() || hasMediaParts();
    }

    public final long getExpiryDate() {

        return expiryDate;
    }

    @Override
    public final boolean hasMediaContent() {

        // The MMS row itself reports no file, so ChatItem.getFile returns null for it; files are
        // reached through its parts.
        return false;
    }

    public final void setExpiryDate(long expiryDate) {

        this.expiryDate = expiryDate;
    }

    public final Uri getUri() {

        if (mms != null) {
            return MmsUtils2.getMmsUri(mms);
        }
        // Without a decoded MMS, the URI is built by appending the record ID to the platform's MMS
        // content URI.
        return ContentUris.withAppendedId(
                android.provider.Telephony.Mms.CONTENT_URI, getHistoryId().getRecordId());
    }

    public final MmsPartItem[] getParts() {

        List<MmsPartItem> list = new ArrayList<MmsPartItem>();
        MmsPartItem item;

        // Media parts come first, then text parts; an image with a caption gives [image part, text
        // part]. fromContent returns null only for a null content, and such entries are skipped.
        if (hasMediaParts()) {
            for (MmsContent content: mediaContents) {
                item = MmsPartItem.fromContent(this, content);

                if (item != null) {
                    list.add(item);
                }
            }
        }

        if (hasTextParts()) {
            for (MmsContent content: textContents) {
                item = MmsPartItem.fromContent(this, content);

                if (item != null) {
                    list.add(item);
                }
            }
        }

        MmsPartItem[] array = new MmsPartItem[list.size()];
        return list.toArray(array);
    }

    @Override
    public void writeToParcel(final Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        // Written after ChatItem's fields, in the order the parcel constructor reads them back.
        dest.writeTypedList(textContents);
        dest.writeTypedList(mediaContents);
    }
}
