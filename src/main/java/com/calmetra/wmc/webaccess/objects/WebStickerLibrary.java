/*
 * Holds one sticker library: id, order, version, path, title, two thumbnails, a hidden flag and
 * its list of WebSticker items. A chained Builder collects the values and build passes it to the
 * constructor, which copies each field, sharing the sticker list by reference. The built object
 * has only getters.
 */
package com.calmetra.wmc.webaccess.objects;

import java.util.List;

/**
 * Web representation of a library that contains stickers
 */
public class WebStickerLibrary {

	private String id;
	/**
	 * Boxed Integer, unlike the String order of WebEntry; null when the builder never set it.
	 */
	private Integer order;
	private String version;
	private String path;
	private String title;
	private String thumbnailNormal;
	private String thumbnailActive;
	/**
	 * Stored as given by the builder, so adding to or removing from that list later also changes
	 * this library's stickers.
	 */
	private List<WebSticker> stickers;
	private Boolean hidden;

	public WebStickerLibrary(Builder builder) {
		this.id = builder.id;
		this.order = builder.order;
		this.version = builder.version;
		this.path = builder.path;
		this.title = builder.title;
		this.thumbnailNormal = builder.thumbnailNormal;
		this.thumbnailActive = builder.thumbnailActive;
		this.stickers = builder.stickers;
		this.hidden = builder.hidden;
	}

	public String getId() {
		return id;
	}

	public Integer getOrder() {
		return order;
	}

	public String getPath() {
		return path;
	}

	public List<WebSticker> getStickers() {
		return stickers;
	}

	public String getThumbnailActive() {
		return thumbnailActive;
	}

	public String getThumbnailNormal() {
		return thumbnailNormal;
	}

	public String getTitle() {
		return title;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Can return null when setHidden was not called, so unboxing it in a condition throws
	 * NullPointerException.
	 */
	public Boolean isHidden() {
		return hidden;
	}

	public static class Builder {
		private String id;
		private Integer order;
		private String version;
		private String path;
		private String title;
		private String thumbnailNormal;
		private String thumbnailActive;
		private List<WebSticker> stickers;
		private Boolean hidden;

		/**
		 * Converts a builder object into a valid object of the class @see WebStickerLibrary
		 */
		public WebStickerLibrary build() {
			// Creates a new library on each call from the builder's current values.
			return new WebStickerLibrary(this);
		}

		public Builder setHidden(Boolean hidden) {
			this.hidden = hidden;
			return this;
		}

		public Builder setId(String id) {
			this.id = id;
			return this;
		}

		public Builder setOrder(Integer order) {
			this.order = order;
			return this;
		}

		public Builder setPath(String path) {
			this.path = path;
			return this;
		}

		public Builder setStickers(List<WebSticker> stickers) {
			this.stickers = stickers;
			return this;
		}

		public Builder setThumbnailActive(String thumbnailActive) {
			this.thumbnailActive = thumbnailActive;
			return this;
		}

		public Builder setThumbnailNormal(String thumbnailNormal) {
			this.thumbnailNormal = thumbnailNormal;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setVersion(String version) {
			this.version = version;
			return this;
		}
	}
}
