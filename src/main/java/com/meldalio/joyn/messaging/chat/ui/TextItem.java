package com.meldalio.joyn.messaging.chat.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.TextUtils;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.provider.xms.SmsMetadata;
import com.meldalio.joyn.common.IntentLauncher;
import com.meldalio.joyn.messaging.chat.ui.widget.ChatTextFormatter;
import com.meldalio.rcslib.core.api.messaging.ContentTypeChecks;
import com.meldalio.rcslib.core.api.messaging.FileTransferUtils;
import com.meldalio.rcslib.core.api.messaging.GeolocParser;
import com.meldalio.rcslib.core.api.messaging.HistoryId;
import com.meldalio.rcslib.core.api.messaging.LinkMessageParser;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.utils.StringUtils2;
import com.meldalio.rcslib.utils.web.WebLinkMetadata;

import java.io.File;
import timber.log.Timber;

/**
 * Chat item for text-like messages. The constructor can replace the given contentType and content
 * based on what the message holds, so callers should read them back from the item rather than
 * assume what they passed in.
 */
public class TextItem extends ChatItem {

    /**
     * Flag used to determine if this item, being a SMS
     * item, should be treated as a File Transfer via SMS
     * (MT MO) or as a regular SMS.
     */
    private boolean smsFallback;

    private int contentType;

    @Nullable
    private WebLinkMetadata linkMetadata;

    /**
     * Reads in the same order writeToParcel writes: superclass state, then contentType, then
     * linkMetadata. Both sides must change together. smsFallback is not parceled, so a restored
     * item reports false.
     */
    private TextItem(Parcel in) {
        super(in);
        this.contentType = in.readInt();
        this.linkMetadata = in.readParcelable(WebLinkMetadata.class.getClassLoader());
    }

    // Used by the creator to reach the private parcel constructor
    TextItem(Parcel in, byte unused) {
        this(in);
    }

    public static final Parcelable.Creator<TextItem> CREATOR = new TextItemCreator();

    TextItem(HistoryId historyId,
             String contact,
             long localTimestamp,
             long serverTimestamp,
             String content,
             int status,
             int direction,
             boolean read,
             int contentType,
             WebLinkMetadata linkMetadata) {

        super(historyId, contact, localTimestamp, serverTimestamp, content, status, direction, read, contentType);
        this.linkMetadata = linkMetadata;
        // Fallback handling applies only when isLocation() holds and one of these is true: the
        // record is already flagged as fallback, the content is a link message, or the content is
        // a file-transfer SMS.
        smsFallback = isLocation() && (SmsMetadata.isSmsFallback(historyId.getRecordId())
                || LinkMessageParser.isGeolocMessage(content) || FileTransferUtils.isFileTransferSms(content));

        if (smsFallback) {
            if (!SmsMetadata.isSmsFallback(historyId.getRecordId())) {
                Timber.d("SMS not marked as fallback yet...");
                // Flags the record so later lookups through isSmsFallback find it without
                // repeating the content checks.
                SmsMetadata.addAsSmsFallback(historyId.getRecordId(), 0L);
            }

            // The link check runs before the file-transfer check, so content that passes both is
            // shown as a link.
            if (LinkMessageParser.isGeolocMessage(content)) {
                // SMS fallback and Link shared
                text = buildSpannedLabel(content);
                this.contentType = 4;
            } else if ((FileTransferUtils.isFileTransferSms(content) && isOutgoing())
                    || (SmsMetadata.readSmsFallbackContent(historyId.getRecordId()) != null
                        && new File(SmsMetadata.readSmsFallbackContent(historyId.getRecordId())).isFile())) {
                // SMS fallback and Rich content shared
                String url = SmsMetadata.readSmsFallbackContent(historyId.getRecordId());
                MimeType mimeType = ContentTypeChecks.getMimeType(content);
                if (!mimeType.hasMimeType()) {
                    // When the content gives no known MIME type, the type is taken from the stored
                    // fallback file instead.
                    mimeType = MimeType.fromFile(new File(url));
                }
                // The checks run image, audio, video, sketch. ChatItemFactory.toContentType tests
                // sketch before video, so a type that answers true to both maps differently in the
                // two places.
                if (mimeType.isImage()) {
                    this.contentType = 6;
                } else if (mimeType.isAudio()) {
                    this.contentType = 12;
                } else if (mimeType.isVideo()) {
                    this.contentType = 8;
                } else if (mimeType.isSketch()) {
                    this.contentType = 13;
                } else {
                    this.contentType = 5;
                }
                // A blank stored path becomes null content, never an empty string.
                if (StringUtils2.isBlank((CharSequence) url)) {
                    super.setContent(null);
                } else {
                    super.setContent(url);
                }
                if (isOutgoing()) {
                    long recordId = historyId.getRecordId();
                    int stateIndex = SmsMetadata.readSmsFallbackContentState(recordId);
                    FileTransferUtils.TransferState state = null;
                    // A value of -1 means no readable state. The item state is then left as the
                    // superclass had it.
                    if (stateIndex == -1) {
                        Timber.w("readSmsFallbackContentState smsId=%s state invalid", recordId);
                    } else {
                        // The stored index is used as an ordinal of TransferState, so reordering
                        // that enum changes how stored states are read.
                        state = FileTransferUtils.TransferState.values()[stateIndex];
                    }
                    if (state != null) {
                        // These calls go straight to ChatItem.setState and skip the remapping in
                        // this class's override. A transfer state not listed below leaves the
                        // state at 0.
                        super.setState(0);
                        switch (state) {
                            case PENDING:
                                super.setState(1);
                                break;
                            case PROGRESS:
                                super.setState(3);
                                break;
                            case DOWNLOADED:
                                super.setState(8);
                                break;
                            case FAILED:
                                super.setState(12);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // The display text still comes from the raw SMS content, while content now holds
                // the file path.
                text = ChatTextFormatter.format(content);
            } else {
                // SMS fallback and Text
                this.contentType = 1;
                text = ChatTextFormatter.format(content);
            }
        } else if (contentType == 11 || contentType == 10) {
            text = null;
        } else if (contentType == 4) {
            text = buildSpannedLabel(content);
        } else {
            // For a YouTube URL, content becomes the video id and contentType becomes 2. The early
            // return leaves text unset, and getLinkUrl rebuilds the link from the id.
            if (StringUtils2.isWebUrl(content) || (StringUtils2.containsSingleUrl(content))) {
                String youTubeId = StringUtils2.extractYoutubeId(content);
                if (youTubeId != null) {
                    this.contentType = 2;
                    this.content = youTubeId;
                    return;
                } else {
                    this.contentType = 1;
                }
            }
            text = ChatTextFormatter.format(content);
        }
    }

    /**
     * Because && binds tighter than ||, this is true when the description is non-blank, or when
     * the title is non-blank and differs from the site name.
     */
    public static boolean hasWebLinkInfo(@NonNull WebLinkMetadata webLinkMetadata) {
        return !StringUtils2.isBlank((CharSequence) webLinkMetadata.getDescription()) ||
                !StringUtils2.isBlank((CharSequence) webLinkMetadata.getTitle())
                        && !webLinkMetadata.getTitle().equals(webLinkMetadata.getSiteName());
    }

    /**
     * Builds a human-readable label (Spanned) for either a location push or a
     * link message that can be shown in the UI.
     * @param content the message content
     * @return a human readable label that represents this content. May be {@code null} if no metadata was found.
     */
    @Nullable
    private static Spanned buildSpannedLabel(String content) {
        String label;
        if (LinkMessageParser.isGeolocMessage(content)) {
            // It's a URL
            label = LinkMessageParser.extractLabel(content);
        } else {
            // Maybe a location?
            GeolocPush geoloc = GeolocParser.parse(content);
            if (geoloc != null && !TextUtils.isEmpty(geoloc.getLabel())) {
                // Read label from geoloc metadata
                label = geoloc.getLabel();
            } else {
                // No metadata available.
                label = null;
            }
        }
        if (StringUtils2.isBlank((CharSequence) label)) {
            return null;
        } else {
            return ChatTextFormatter.format(label);
        }
    }

    @Override
    public final boolean isForwardable() {
        return contentType == 5;
    }

    @Override
    public final boolean isResendable() {
        return contentType == 6;
    }

    @Override
    public final boolean isContactCard() {
        return contentType == 14;
    }

    @Override
    public final boolean isCancellable() {
        return contentType == 12;
    }

    @Override
    public final boolean isEditable() {
        return contentType == 13;
    }

    @Override
    public final boolean isGroupInvite() {
        return contentType == 8;
    }

    /**
     * True for content types 5, 6, 8, 12, 13 and 14. That is every value toContentType can return,
     * plus 14.
     */
    @Override
    public final boolean isStarred() {
        return isContactCard() || isResendable() || isCancellable() || isEditable() || isGroupInvite() || isForwardable();
    }

    @Override
    public final boolean isSticker() {
        // isSticker, isLocation and isRecording test the superclass field type, not contentType.
        return type == 4 || isQuotable();
    }

    @Override
    public final boolean isQuotable() {
        return contentType == 4;
    }

    @Override
    public final boolean isLocation() {
        return type == 2 || type == 3;
    }

    @Override
    public final boolean isPinnable() {
        return contentType == 2;
    }

    @Override
    public final boolean isRecording() {
        return type == 3;
    }

    @Override
    public final boolean isDeletable() {
        return contentType == 1;
    }

    /**
     * Does nothing without a metadata URL. If no activity can handle the URL, the exception is
     * caught and the call returns normally.
     */
    public final void openLink(@NonNull Activity activity) {
        if (linkMetadata == null || linkMetadata.getUrl() == null) {
            return;
        }
        try {
            IntentLauncher.openUrl(activity, linkMetadata.getUrl());
        } catch (ActivityNotFoundException e) {
            Timber.d(e, "Error opening URL <%s>", linkMetadata.getUrl());
        }
    }

    public final void setLinkMetadata(WebLinkMetadata linkMetadata) {
        this.linkMetadata = linkMetadata;
    }

    /**
     * Returns the current metadata only and changes nothing.
     */
    public final WebLinkMetadata updateDisplayText() {
        return linkMetadata;
    }

    public final boolean getSmsFallback() {
        return smsFallback;
    }

    public final String getLinkUrl() {
        return linkMetadata == null
                ? String.format("https://youtu.be/%s", content)
                : linkMetadata.getUrl();
    }

    /**
     * Maps incoming status codes to item states before storing them. For example, 13 and 14 both
     * become 8, 15 is kept as it is, and any unlisted value becomes 0.
     */
    @Override
    public final void setState(int state) {
        switch (state) {
            case -1:
            case 16:
            case 21:
                state = 10;
                break;
            case 0:
            case 10:
                state = 1;
                break;
            case 11:
                state = 5;
                break;
            case 12:
                state = 6;
                break;
            case 13:
            case 14:
                state = 8;
                break;
            case 15:
                // Don't change
                break;
            case 17:
                state = 2;
                break;
            case 18:
                state = 7;
                break;
            case 19:
                state = 11;
                break;
            case 20:
                state = 4;
                break;
            case 22:
                state = 9;
                break;
            case 23:
                state = 16;
                break;
            default:
                state = 0;
                break;
        }
        super.setState(state);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must match the read order in the parcel constructor.
        dest.writeInt(contentType);
        dest.writeParcelable(linkMetadata, flags);
    }
}
