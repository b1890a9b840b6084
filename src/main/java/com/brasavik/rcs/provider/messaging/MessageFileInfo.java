/*
 * Immutable holder of metadata for a file and its thumbnail, created only through the nested
 * Builder because the constructor is private. Each setter stores one value and returns the builder
 * for chaining, and build copies every field into a new object; a field never set stays null. The
 * thumbnail array is stored by reference, so changing its contents after build also changes the
 * built object.
 */
package com.brasavik.rcs.provider.messaging;

public class MessageFileInfo {

    public final String fileUrl;
    /**
     * Numeric fields are boxed, so a missing value is null rather than zero.
     */
    public final Long fileSize;
    public final String fileType;
    public final String fileSubtype;
    public final Long fileValidity;
    public final String filename;
    public final byte[] thumbnail;
    public final String thumbType;
    public final String thumbUrl;
    public final Long thumbValidity;
    public final Integer thumbSize;
    public final String fileBrandedUrl;

    /**
     * The builder stays usable after build; each further call to build gives a new object holding
     * the values set at that moment.
     */
    public static class Builder {
        private Integer thumbSize;

        private String fileSubtype;

        private Long thumbValidity;

        private String filename;

        private String fileUrl;

        private Long fileSize;

        private String thumbType;

        private String thumbUrl;

        private String fileType;

        private String fileBrandedUrl;

        private Long fileValidity;

        private byte[] thumbnail;

        public Builder setThumbSize(Integer thumbSize) {
            this.thumbSize = thumbSize;
            return this;
        }

        public Builder setFileSubtype(String fileSubtype) {
            this.fileSubtype = fileSubtype;
            return this;
        }

        public Builder setThumbValidity(Long thumbValidity) {
            this.thumbValidity = thumbValidity;
            return this;
        }

        public Builder setFilename(String filename) {
            this.filename = filename;
            return this;
        }

        public Builder setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
            return this;
        }

        public Builder setFileSize(Long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder setThumbType(String thumbType) {
            this.thumbType = thumbType;
            return this;
        }

        public Builder setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
            return this;
        }

        public Builder setFileType(String fileType) {
            this.fileType = fileType;
            return this;
        }

        public Builder setFileBrandedUrl(String fileBrandedUrl) {
            this.fileBrandedUrl = fileBrandedUrl;
            return this;
        }

        public Builder setFileValidity(Long fileValidity) {
            this.fileValidity = fileValidity;
            return this;
        }

        public Builder setThumbnail(byte[] thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public MessageFileInfo build() {
            return new MessageFileInfo(this);
        }
    }

    /**
     * Fields are copied one for one from the builder, so a new field must be added to the builder,
     * its setter and this list, or it will stay null.
     */
    private MessageFileInfo(Builder builder) {
        this.fileUrl = builder.fileUrl;
        this.fileSize = builder.fileSize;
        this.fileType = builder.fileType;
        this.fileSubtype = builder.fileSubtype;
        this.fileValidity = builder.fileValidity;
        this.filename = builder.filename;
        this.thumbnail = builder.thumbnail;
        this.thumbUrl = builder.thumbUrl;
        this.thumbSize = builder.thumbSize;
        this.thumbType = builder.thumbType;
        this.thumbValidity = builder.thumbValidity;
        this.fileBrandedUrl = builder.fileBrandedUrl;
    }
}
