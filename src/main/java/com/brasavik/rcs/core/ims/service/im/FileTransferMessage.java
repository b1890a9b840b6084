package com.brasavik.rcs.core.ims.service.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;

import java.util.Date;

/**
 * File Transfer Content
 * 
 */
public class FileTransferMessage extends InstantMessage implements Parcelable {

    /**
     * MIME type of File Transfer messages
     */
    public static final String MIME_TYPE = "text/ftinfo";

	/**
	 * Constructor.
	 *
	 * @param id the message identifier
	 * @param from the remote contact
	 * @param content the message content
	 * @param isgroupChat    Flag to insicate if it's a group chat message
	 * @param displayName the display name
	 */
    public FileTransferMessage(String id, String from, String content, boolean isgroupChat, String displayName) {
        // Delegates with a null date and null extra; the next constructor also sets isSpam to
        // false.
        this(id, from, content, isgroupChat, null, displayName, null);
    }

	/**
	 * Constructor.
	 *
	 * @param id the message ID
	 * @param from the remote contact
	 * @param content the message content
	 * @param isgroupChat    Flag to insicate if it's a group chat message
	 * @param date the date the message was sent
	 * @param displayName the display name
	 * @param extra additional message attribute passed to the base message
	 */
    public FileTransferMessage(String id, String from, String content, boolean isgroupChat, Date date, String displayName, String extra) {
        this(id, from, content, isgroupChat, false, date, displayName, extra);
    }

	/**
	 * Constructor.
	 *
	 * @param id the message ID
     * @param from the remote contact
     * @param content the message content
     *                @param isgroupChat    Flag to insicate if it's a group chat message
	 * @param isSpam    Is spam
	 * @param date the date the message was sent
     * @param displayName the display name
	 * @param extra additional message attribute passed to the base message
	 */
    public FileTransferMessage(String id, String from, String content, boolean isgroupChat, boolean isSpam, Date date, String displayName, String extra) {
        super(id, from, content, isgroupChat, isSpam, date, displayName, extra);

        // Set after super() so this value replaces whatever mime type the base constructor left.
        // MessageFactory picks the subclass from the leading string in a parcel via
        // ChatUtils.isFileTransferMessage.
        mimeType = MIME_TYPE;
    }

    /**
     * Returns the MsrpSession.TypeMsrpChunk associated to this InstantMessage.
     *
     * @return the MsrpSession.TypeMsrpChunk.
     */
    @Override
    public MsrpSession.TypeMsrpChunk getMsrpChunkType() {
        return MsrpSession.TypeMsrpChunk.HttpFileSharing;
    }

    /**
     * Adds no fields of its own, so it reads only what the base parcel holds. Package-private:
     * parcels come in through MessageFactory.
     */
    FileTransferMessage(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<FileTransferMessage> CREATOR = new Parcelable.Creator<FileTransferMessage>() {
        @Override
        public final FileTransferMessage createFromParcel(Parcel source) {
            // MessageFactory chooses the class from the parcel's mime type, so the cast throws
            // ClassCastException if the parcel holds a different message kind.
            return (FileTransferMessage) MessageFactory.createMessage(source);
        }

        @Override
        public final FileTransferMessage[] newArray(int size) {
            return new FileTransferMessage[size];
        }
    };
}
