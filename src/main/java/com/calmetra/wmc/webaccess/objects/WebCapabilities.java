/*
 * Holds one peer's capability snapshot, built in two steps: chained Builder setters collect
 * values, then build passes the builder to the constructor, which copies every field across. The
 * built object has no setters, so a changed capability needs a new Builder. Every flag is a boxed
 * Boolean that stays null until its setter is called, so readers must tell true, false and unset
 * apart.
 */
package com.calmetra.wmc.webaccess.objects;

import android.util.Pair;

import java.util.List;

/**
 * Web representation of a contact capability
 */
public class WebCapabilities {

	private String peer;
	private Boolean imAvailable;
	private Boolean rcs;
	private Long lastActiveTimestamp;
	private Boolean online;
	/**
	 * Name and value pairs with values of any type; the list reference is kept as the builder was
	 * given it, not copied.
	 */
	private List<Pair<String, Object>> extras;
	private Boolean voipCall;
	private Boolean postCall;
	private Boolean fileTransfer;
	private Boolean enrichedCall;
	private Boolean groupShareVCard;
	private Boolean videoOIPCall;
	private Boolean groupIm;
	private Boolean groupFileTransfer;
	private Boolean sharedSketch;
	private Boolean imageShare;
	private Boolean videoShare;
	private Boolean sharedMap;
	private Boolean geoLocationPush;

	/**
	 * Copies references only, so the extras list is shared between the builder, this object and
	 * any later object built from the same builder.
	 */
	public WebCapabilities(Builder builder) {
		this.peer = builder.peer;
		this.imAvailable = builder.imAvailable;
		this.rcs = builder.rcs;
		this.lastActiveTimestamp = builder.lastActiveTimestamp;
		this.online = builder.online;
		this.extras = builder.extras;
		this.enrichedCall = builder.enrichedCall;
		this.fileTransfer = builder.fileTransfer;
		this.geoLocationPush = builder.geoLocationPush;
		this.groupFileTransfer = builder.groupFileTransfer;
		this.groupIm = builder.groupIm;
		this.groupShareVCard = builder.groupShareVCard;
		this.imageShare = builder.imageShare;
		this.postCall = builder.postCall;
		this.sharedMap = builder.sharedMap;
		this.sharedSketch = builder.sharedSketch;
		this.videoOIPCall = builder.videoOIPCall;
		this.videoShare = builder.videoShare;
		this.voipCall = builder.voipCall;
	}

	public List<Pair<String, Object>> getExtras() {
		return extras;
	}

	public Long getLastActiveTimestamp() {
		return lastActiveTimestamp;
	}

	public String getPeer() {
		return peer;
	}

	/**
	 * Each has and is getter returns the boxed field as stored; using one directly in a condition
	 * throws NullPointerException when its setter was never called.
	 */
	public Boolean hasEnrichedCall() {
		return enrichedCall;
	}

	public Boolean hasFileTransfer() {
		return fileTransfer;
	}

	public Boolean hasGeoLocationPush() {
		return geoLocationPush;
	}

	public Boolean hasGroupFileTransfer() {
		return groupFileTransfer;
	}

	public Boolean hasGroupIm() {
		return groupIm;
	}

	public Boolean hasGroupShareVCard() {
		return groupShareVCard;
	}

	public Boolean hasImageShare() {
		return imageShare;
	}

	public Boolean hasPostCall() {
		return postCall;
	}

	public Boolean hasSharedMap() {
		return sharedMap;
	}

	public Boolean hasSharedSketch() {
		return sharedSketch;
	}

	public Boolean hasVOIPCall() {
		return voipCall;
	}

	public Boolean hasVideoOIPCall() {
		return videoOIPCall;
	}

	public Boolean hasVideoShare() {
		return videoShare;
	}

	/**
	 * imAvailable, online and rcs are set through Boolean setters, so they can be null either
	 * because they were never set or because null was passed explicitly.
	 */
	public Boolean isImAvailable() {
		return imAvailable;
	}

	public Boolean isOnline() {
		return online;
	}

	public Boolean isRcs() {
		return rcs;
	}

	/**
	 * A builder can be reused: each build call reads the current field values, so setting one flag
	 * and building again gives a second object that differs only in that flag.
	 */
	public static class Builder {

		private String peer;
		private Boolean imAvailable;
		private Boolean rcs;
		private Long lastActiveTimestamp;
		private Boolean online;
		private List<Pair<String, Object>> extras;
		private Boolean voipCall;
		private Boolean postCall;
		private Boolean fileTransfer;
		private Boolean enrichedCall;
		private Boolean groupShareVCard;
		private Boolean videoOIPCall;
		private Boolean groupIm;
		private Boolean groupFileTransfer;
		private Boolean sharedSketch;
		private Boolean imageShare;
		private Boolean videoShare;
		private Boolean sharedMap;
		private Boolean geoLocationPush;

		/**
		 * Converts a builder object into a valid object of the class @see WebCapabilities
		 */
		public WebCapabilities build() {
			// Returns a new object on every call; the builder itself is not reset.
			return new WebCapabilities(this);
		}

		public Builder setExtras(List<Pair<String, Object>> extras) {
			this.extras = extras;
			return this;
		}

		/**
		 * The capability setters take a primitive boolean that is autoboxed, so once called they
		 * always store true or false and cannot put the field back to null.
		 */
		public Builder setHasEnrichedCall(boolean enrichedCall) {
			this.enrichedCall = enrichedCall;
			return this;
		}

		public Builder setHasFileTransfer(boolean fileTransfer) {
			this.fileTransfer = fileTransfer;
			return this;
		}

		public Builder setHasGeoLocationPush(boolean geoLocationPush) {
			this.geoLocationPush = geoLocationPush;
			return this;
		}

		public Builder setHasGroupFileTransfer(boolean groupFileTransfer) {
			this.groupFileTransfer = groupFileTransfer;
			return this;
		}

		public Builder setHasGroupIm(boolean groupIm) {
			this.groupIm = groupIm;
			return this;
		}

		public Builder setHasGroupShareVCard(boolean groupShareVCard) {
			this.groupShareVCard = groupShareVCard;
			return this;
		}

		public Builder setHasImageShare(boolean imageShare) {
			this.imageShare = imageShare;
			return this;
		}

		public Builder setHasPostCall(boolean postCall) {
			this.postCall = postCall;
			return this;
		}

		public Builder setHasSharedMap(boolean sharedMap) {
			this.sharedMap = sharedMap;
			return this;
		}

		public Builder setHasSharedSketch(boolean sharedSketch) {
			this.sharedSketch = sharedSketch;
			return this;
		}

		public Builder setHasVOIPCall(boolean voipCall) {
			this.voipCall = voipCall;
			return this;
		}

		public Builder setHasVideoOIPCall(boolean videoOIPCall) {
			this.videoOIPCall = videoOIPCall;
			return this;
		}

		public Builder setHasVideoShare(boolean videoShare) {
			this.videoShare = videoShare;
			return this;
		}

		/**
		 * Unlike the capability flags, this setter takes a Boolean and stores null as given.
		 */
		public Builder setImAvailable(Boolean imAvailable) {
			this.imAvailable = imAvailable;
			return this;
		}

		public Builder setIsOnline(Boolean online) {
			this.online = online;
			return this;
		}

		public Builder setIsRcs(Boolean rcs) {
			this.rcs = rcs;
			return this;
		}

		/**
		 * Stored as a boxed Long, so null means no timestamp was set rather than zero.
		 */
		public Builder setLastActiveTimestamp(Long lastActiveTimestamp) {
			this.lastActiveTimestamp = lastActiveTimestamp;
			return this;
		}

		public Builder setPeer(String peer) {
			this.peer = peer;
			return this;
		}
	}
}
