package com.brasavik.rcs.core.ims.service.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;

import java.util.Date;

/**
 * A chat message: its ID, the remote contact, the text and how it is to be reported.
 */
public class InstantMessage implements Parcelable {

	/**
	 * MIME type of text messages
	 */
	public static final String MIME_TYPE = "text/plain";

	/**
	 * MIME type of the content, written first in a parcel so MessageFactory can pick the class
	 */
	protected String mimeType = MIME_TYPE;

	private String msgId;
	private final String remote;
	private final String textMessage;

	/**
	 * Whether a display report is asked for
	 */
	private final boolean imdnDisplayedRequested;

	private final boolean isSpam;

	/**
	 * Date the message was sent, as given by the server, or null
	 */
	private final Date serverDate;

	private final String displayName;

	/**
	 * Additional attribute of the message
	 */
	private final String extra;

	/**
	 * Constructor
	 *
	 * @param id Message ID
	 * @param remote Remote contact
	 * @param message Text
	 * @param imdnDisplayedRequested Whether a display report is asked for
	 * @param displayName Display name of the sender
	 */
	public InstantMessage(String id, String remote, String message, boolean imdnDisplayedRequested, String displayName) {
		this(id, remote, message, imdnDisplayedRequested, null, displayName, null);
	}

	public InstantMessage(String id, String remote, String message, boolean imdnDisplayedRequested, Date serverDate,
			String displayName, String extra) {
		this(id, remote, message, imdnDisplayedRequested, false, serverDate, displayName, extra);
	}

	public InstantMessage(String id, String remote, String message, boolean imdnDisplayedRequested, boolean isSpam,
			Date serverDate, String displayName, String extra) {
		this.msgId = id;
		this.remote = remote;
		this.textMessage = message;
		this.imdnDisplayedRequested = imdnDisplayedRequested;
		this.isSpam = isSpam;
		this.serverDate = serverDate;
		this.displayName = displayName;
		this.extra = extra;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them
	 */
	public InstantMessage(Parcel source) {
		this.mimeType = source.readString();
		this.msgId = source.readString();
		this.remote = source.readString();
		this.textMessage = source.readString();
		this.imdnDisplayedRequested = source.readInt() != 0;
		this.isSpam = source.readInt() != 0;
		long date = source.readLong();
		this.serverDate = date >= 0 ? new Date(date) : null;
		this.displayName = source.readString();
		this.extra = source.readString();
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getMessageId() {
		return msgId;
	}

	public void setMessageId(String msgId) {
		this.msgId = msgId;
	}

	public String getRemote() {
		return remote;
	}

	public String getTextMessage() {
		return textMessage;
	}

	/**
	 * Has the message any text
	 */
	public boolean hasContent() {
		return textMessage != null && textMessage.length() > 0;
	}

	public boolean isImdnDisplayedRequested() {
		return imdnDisplayedRequested;
	}

	public boolean isSpam() {
		return isSpam;
	}

	public Date getServerDate() {
		return serverDate;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getExtra() {
		return extra;
	}

	/**
	 * Kind of MSRP message that carries this message
	 */
	public MsrpSession.TypeMsrpChunk getMsrpChunkType() {
		return MsrpSession.TypeMsrpChunk.TextMessage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mimeType);
		dest.writeString(msgId);
		dest.writeString(remote);
		dest.writeString(textMessage);
		dest.writeInt(imdnDisplayedRequested ? 1 : 0);
		dest.writeInt(isSpam ? 1 : 0);
		dest.writeLong(serverDate != null ? serverDate.getTime() : -1);
		dest.writeString(displayName);
		dest.writeString(extra);
	}

	public static final Parcelable.Creator<InstantMessage> CREATOR = new Parcelable.Creator<InstantMessage>() {
		@Override
		public InstantMessage createFromParcel(Parcel source) {
			return MessageFactory.createMessage(source);
		}

		@Override
		public InstantMessage[] newArray(int size) {
			return new InstantMessage[size];
		}
	};

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [msgId=" + msgId + ", remote=" + remote + ", mimeType=" + mimeType + "]";
	}
}
