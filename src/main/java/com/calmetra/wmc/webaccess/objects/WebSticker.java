/*
 * Holds one sticker's name, thumbnail and image strings, filled through a chained Builder and
 * copied into the object by build; the result has only getters.
 */
package com.calmetra.wmc.webaccess.objects;

/**
 * Web representation of a sticker
 */
public class WebSticker {

	private String name;
	private String thumbnail;
	private String image;

	public WebSticker(Builder builder) {
		this.name = builder.name;
		this.thumbnail = builder.thumbnail;
		this.image = builder.image;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public static class Builder {
		private String name;
		private String thumbnail;
		private String image;

		/**
		 * Converts a builder object into a valid object of the class @see WebSticker
		 */
		public WebSticker build() {
			// Each call returns a new sticker; values left unset are null.
			return new WebSticker(this);
		}

		public Builder setImage(String image) {
			this.image = image;
			return this;
		}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setThumbnail(String thumbnail) {
			this.thumbnail = thumbnail;
			return this;
		}
	}
}
