/*
 * Represents one message or transfer record whose fields can only be read through getters once it
 * exists. Callers fill the nested Builder with chained setters and call create(), which passes the
 * builder to the private constructor to copy every value. The predicate methods classify a record
 * by comparing its status or type with constants from EventLogData. Status drives the sent,
 * delivered and draft checks, while type drives the group and standalone checks.
 */
package com.brasavik.rcs.provider.messaging;

import com.brasavik.rcs.provider.eventlogs.EventLogData;

public class MessageInfo {

	private String msgId;
	private String chatId;
	private String contact;
	private int type;
	private String sessionId;
	private int status;
	private long id;
	private String data;
	private String data2;
	private String mimeType;
	private long size;
	private long totalSize;
	private String name;
	private long timeStamp;

	/**
	 * Private, so Builder.create() is the only way to get an instance. Each field is copied one by
	 * one, so a new field has to be added here as well as to both classes.
	 */
	private MessageInfo(Builder builder) {
		msgId = builder.msgId;
		chatId = builder.chatId;
		contact = builder.contact;
		type = builder.type;
		sessionId = builder.sessionId;
		status = builder.status;
		id = builder.id;
		data = builder.data;
		data2 = builder.data2;
		mimeType = builder.mimeType;
		size = builder.size;
		totalSize = builder.totalSize;
		name = builder.name;
		timeStamp = builder.timeStamp;
	}

	public String getChatId() {
		return chatId;
	}

	public String getContact() {
		return contact;
	}

	public String getData() {
		return data;
	}

	public String getData2() {
		return data2;
	}

	public long getId() {
		return id;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getName() {
		return name;
	}

	public String getSessionId() {
		return sessionId;
	}

	public long getSize() {
		return size;
	}

	public int getStatus() {
		return status;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public int getType() {
		return type;
	}

	// Status codes that count as delivered
	public boolean isDelivered() {
		// Only delivery and display states, for one recipient or all, plus the SMS and MMS
		// fallbacks, pass here. Plain STATUS_SENT does not, so a message can be sent without yet
		// being delivered.
		return status == EventLogData.STATUS_DELIVERED || status == EventLogData.STATUS_DISPLAYED
				|| status == EventLogData.STATUS_ALL_DELIVERED
				|| status == EventLogData.STATUS_ALL_DISPLAYED || status == EventLogData.STATUS_SENT_AS_SMS
				|| status == EventLogData.STATUS_SENT_AS_MMS;
	}

	// Status codes that count as draft
	public boolean isDraft() {
		// A queued message counts as a draft alongside an explicit draft.
		return status == EventLogData.STATUS_DRAFT || status == EventLogData.STATUS_QUEUED;
	}

	// Message types that belong to a group conversation
	public boolean isGroup() {
		// The group standalone types are not listed here. A group standalone message therefore
		// returns false here while isStandalone returns true for it.
		switch (type) {
			case EventLogData.TYPE_INCOMING_GROUP_CHAT_MESSAGE:
			case EventLogData.TYPE_OUTGOING_GROUP_CHAT_MESSAGE:
			case EventLogData.TYPE_GROUP_CHAT_SYSTEM_MESSAGE:
			case EventLogData.TYPE_INCOMING_GROUP_GEOLOC:
			case EventLogData.TYPE_OUTGOING_GROUP_GEOLOC:
			case EventLogData.TYPE_INCOMING_GROUP_VCARD_TRANSFER:
			case EventLogData.TYPE_OUTGOING_GROUP_VCARD_TRANSFER:
			case EventLogData.TYPE_INCOMING_GROUP_FILE_TRANSFER:
			case EventLogData.TYPE_OUTGOING_GROUP_FILE_TRANSFER:
			case EventLogData.TYPE_INCOMING_GROUP_STICKER_TRANSFER:
			case EventLogData.TYPE_OUTGOING_GROUP_STICKER_TRANSFER:
				return true;
		}
		return false;
	}

	// Status codes that count as sent
	public boolean isSent() {
		// Accepts every status that isDelivered accepts, plus plain STATUS_SENT. Any status that
		// passes isDelivered also passes here.
		return status == EventLogData.STATUS_SENT || status == EventLogData.STATUS_DELIVERED || status == EventLogData.STATUS_DISPLAYED
				|| status == EventLogData.STATUS_ALL_DELIVERED || status == EventLogData.STATUS_ALL_DISPLAYED
				|| status == EventLogData.STATUS_SENT_AS_SMS || status == EventLogData.STATUS_SENT_AS_MMS;
	}

	// Message types that are standalone messages
	public boolean isStandalone() {
		// Covers both one-to-one and group variants of standalone text and multimedia. Unlisted
		// types fall through to false.
		switch (type) {
			case EventLogData.TYPE_INCOMING_STANDALONE_MESSAGE:
			case EventLogData.TYPE_OUTGOING_STANDALONE_MESSAGE:
			case EventLogData.TYPE_INCOMING_GROUP_STANDALONE_MESSAGE:
			case EventLogData.TYPE_OUTGOING_GROUP_STANDALONE_MESSAGE:
			case EventLogData.TYPE_INCOMING_STANDALONE_MULTIMEDIA:
			case EventLogData.TYPE_OUTGOING_STANDALONE_MULTIMEDIA:
			case EventLogData.TYPE_INCOMING_GROUP_STANDALONE_MULTIMEDIA:
			case EventLogData.TYPE_OUTGOING_GROUP_STANDALONE_MULTIMEDIA:
				return true;
		}
		return false;
	}

	/**
	 * Fields never set keep Java defaults, null for strings and 0 for numbers, and create() passes
	 * those defaults through unchanged. For example, a builder given only setType and setStatus
	 * yields a record with a null chat id and a size of 0.
	 */
	public static class Builder {

		private String chatId;
		private String contact;
		private int type;
		private String sessionId;
		private int status;
		private long id;
		private String data;
		private String data2;
		private String mimeType;
		private long size;
		private long totalSize;
		private String name;
		private String msgId;
		private long timeStamp;

		/**
		 * Can be called repeatedly on one builder. Each call yields a separate instance holding
		 * the builder's values at that moment, so later setter calls don't change instances
		 * already created.
		 */
		public MessageInfo create() {
			return new MessageInfo(this);
		}

		public Builder setChatId(String chatId) {
			this.chatId = chatId;
			return this;
		}

		public Builder setContact(String contact) {
			this.contact = contact;
			return this;
		}

		public Builder setData(String data) {
			this.data = data;
			return this;
		}

		public Builder setData2(String data2) {
			this.data2 = data2;
			return this;
		}

		public Builder setId(long id) {
			this.id = id;
			return this;
		}

		public Builder setMimeType(String mimeType) {
			this.mimeType = mimeType;
			return this;
		}

		public Builder setMsgId(String msgId) {
			this.msgId = msgId;
			return this;
		}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setSessionId(String sessionId) {
			this.sessionId = sessionId;
			return this;
		}

		public Builder setSize(long size) {
			this.size = size;
			return this;
		}

		public Builder setStatus(int status) {
			this.status = status;
			return this;
		}

		public Builder setTimeStamp(long timeStamp) {
			this.timeStamp = timeStamp;
			return this;
		}

		public Builder setTotalSize(long totalSize) {
			this.totalSize = totalSize;
			return this;
		}

		public Builder setType(int type) {
			this.type = type;
			return this;
		}
	}
}
