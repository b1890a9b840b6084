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
 * Chat item for text-like messages: chat and SMS texts, locations and group events. The content
 * decides how the text is shown (its kind): plain, as a link preview, as a web video, or by a
 * label. An SMS that carried a file (SMS fallback) is shown as that file; its content then becomes
 * the file path, so callers should read content back from the item rather than assume what they
 * passed in.
 */
public class TextItem extends ChatItem {

    private static final int KIND_TEXT = 0;
    private static final int KIND_LINK = 1;
    private static final int KIND_WEB_VIDEO = 2;
    private static final int KIND_LABEL = 3;

    /**
     * Flag used to determine if this item, being a SMS
     * item, should be treated as a File Transfer via SMS
     * (MT MO) or as a regular SMS.
     */
    private boolean smsFallback;

    private int kind = KIND_TEXT;

    /**
     * The content type of the file an SMS fallback carried, 0 for none.
     */
    private int fallbackType;

    @Nullable
    private WebLinkMetadata linkMetadata;

    /**
     * Reads in the same order writeToParcel writes: superclass state, then kind, fallback type and
     * linkMetadata. Both sides must change together. smsFallback is not parceled, so a restored
     * item reports false.
     */
    private TextItem(Parcel in) {
        super(in);
        this.kind = in.readInt();
        this.fallbackType = in.readInt();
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
        // Fallback handling applies only to SMS, and only when the record is already flagged as
        // fallback, the content is a link message, or the content is a file-transfer SMS.
        smsFallback = isSms() && (SmsMetadata.isSmsFallback(historyId.getRecordId())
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
                spannedText = buildSpannedLabel(content);
                this.kind = KIND_LABEL;
            } else if ((FileTransferUtils.isFileTransferSms(content) && isIncoming())
                    || (SmsMetadata.readSmsFallbackContent(historyId.getRecordId()) != null
                        && new File(SmsMetadata.readSmsFallbackContent(historyId.getRecordId())).isFile())) {
                // SMS fallback and Rich content shared
                String url = SmsMetadata.readSmsFallbackContent(historyId.getRecordId());
                MimeType mimeType = ContentTypeChecks.getMimeType(content);
                if (!mimeType.hasMimeType() && url != null) {
                    // When the content gives no known MIME type, the type is taken from the stored
                    // fallback file instead, if one is stored.
                    mimeType = MimeType.fromFile(new File(url));
                }
                this.fallbackType = ChatItemFactory.toContentType(mimeType);
                // A blank stored path becomes null content, never an empty string.
                if (StringUtils2.isBlank((CharSequence) url)) {
                    super.setContent(null);
                } else {
                    super.setContent(url);
                }
                if (isIncoming()) {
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
                                super.setState(STATE_PENDING);
                                break;
                            case PROGRESS:
                                super.setState(STATE_SENDING);
                                break;
                            case DOWNLOADED:
                                super.setState(STATE_DISPLAYED);
                                break;
                            case FAILED:
                                super.setState(STATE_FAILED_PROCESSING);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // The display text still comes from the raw SMS content, while content now holds
                // the file path.
                spannedText = ChatTextFormatter.formatText(content);
            } else {
                // SMS fallback and Text
                spannedText = ChatTextFormatter.formatText(content);
            }
        } else if (contentType == TYPE_GROUP_LEFT || contentType == TYPE_GROUP_JOINED) {
            spannedText = null;
        } else if (contentType == TYPE_LOCATION) {
            this.kind = KIND_LABEL;
            spannedText = buildSpannedLabel(content);
        } else {
            // For a YouTube URL, content becomes the video id. The early return leaves the text
            // unset, and getLinkUrl rebuilds the link from the id.
            if (StringUtils2.isWebUrl(content) || (StringUtils2.containsSingleUrl(content))) {
                String youTubeId = StringUtils2.extractYoutubeId(content);
                if (youTubeId != null) {
                    this.kind = KIND_WEB_VIDEO;
                    this.content = youTubeId;
                    return;
                } else {
                    this.kind = KIND_LINK;
                }
            }
            spannedText = ChatTextFormatter.formatText(content);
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
            return ChatTextFormatter.formatText(label);
        }
    }

    /**
     * An SMS that carried a file reports that file's type; a text shown by its label reports a
     * location.
     */
    @Override
    public final int getContentType() {
        if (fallbackType != 0) {
            return fallbackType;
        }
        if (kind == KIND_LABEL) {
            return TYPE_LOCATION;
        }
        return super.getContentType();
    }

    @Override
    public final boolean isFallbackFile() {
        return fallbackType != 0;
    }

    @Override
    public final boolean hasUrl() {
        return kind == KIND_LINK;
    }

    @Override
    public final boolean isWebVideo() {
        return kind == KIND_WEB_VIDEO;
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

    @Nullable
    public final WebLinkMetadata getLinkMetadata() {
        return linkMetadata;
    }

    public final boolean getSmsFallback() {
        return smsFallback;
    }

    /**
     * The link this text stands for: the previewed URL, the web video's address, or else the
     * content itself.
     */
    public final String getLinkUrl() {
        if (linkMetadata != null && linkMetadata.getUrl() != null) {
            return linkMetadata.getUrl();
        }
        return kind == KIND_WEB_VIDEO ? String.format("https://youtu.be/%s", content) : content;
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
                state = STATE_FAILED;
                break;
            case 0:
            case 10:
                state = STATE_PENDING;
                break;
            case 11:
                state = STATE_SENT;
                break;
            case 12:
                state = STATE_DELIVERED;
                break;
            case 13:
            case 14:
                state = STATE_DISPLAYED;
                break;
            case 15:
                // Don't change
                break;
            case 17:
                state = STATE_QUEUED;
                break;
            case 18:
                state = STATE_ALL_DELIVERED;
                break;
            case 19:
                state = STATE_REJECTED;
                break;
            case 20:
                state = STATE_PAUSED;
                break;
            case 22:
                state = STATE_ALL_DISPLAYED;
                break;
            case 23:
                state = STATE_SENT_AS_MMS;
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
        dest.writeInt(kind);
        dest.writeInt(fallbackType);
        dest.writeParcelable(linkMetadata, flags);
    }
}
