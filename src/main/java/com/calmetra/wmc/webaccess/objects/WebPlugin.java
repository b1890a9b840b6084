/*
 * Holds one plugin's id, install flag, version, path and MIME type. A Builder collects the values
 * through chained setters and build passes it to the constructor, which copies each field; the
 * built object has only getters.
 */
package com.calmetra.wmc.webaccess.objects;

/**
 * Web representation of a plugin
 */
public class WebPlugin {

	private String id;
	private Boolean installed;
	private String version;
	private String path;
	private String mimetype;


	public WebPlugin(Builder builder) {
		this.id = builder.id;
		this.installed = builder.installed;
		this.version = builder.version;
		this.path = builder.path;
		this.mimetype = builder.mimetype;
	}

	public String getId() {
		return id;
	}

	/**
	 * Boxed Boolean, so it is null when setInstalled was never called or was called with null.
	 */
	public Boolean getInstalled() {
		return installed;
	}

	public String getMimetype() {
		return mimetype;
	}

	public String getPath() {
		return path;
	}

	public String getVersion() {
		return version;
	}

	public static class Builder {
		private String id;
		private Boolean installed;
		private String version;
		private String path;
		private String mimetype;

		/**
		 * Converts a builder object into a valid object of the class @see WebPlugin
		 */
		public WebPlugin build() {
			// Makes a new plugin from the builder's current values on every call.
			return new WebPlugin(this);
		}

		public Builder setId(String id) {
			this.id = id;
			return this;
		}

		public Builder setInstalled(Boolean installed) {
			this.installed = installed;
			return this;
		}

		public Builder setMimetype(String mimetype) {
			this.mimetype = mimetype;
			return this;
		}

		public Builder setPath(String path) {
			this.path = path;
			return this;
		}

		public Builder setVersion(String version) {
			this.version = version;
			return this;
		}
	}
}
