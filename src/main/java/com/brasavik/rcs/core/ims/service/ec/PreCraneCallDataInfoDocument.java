package com.brasavik.rcs.core.ims.service.ec;

import android.net.Uri;

import com.brasavik.rcs.utils.StringUtils;

/**
 * Call data document whose root carries the reason of the data, for example "setup" or
 * "callunanswered", and whose files are described by file-info elements.
 */
public abstract class PreCraneCallDataInfoDocument extends CallDataInfoDocument {

	/**
	 * Reason attribute of the root
	 */
	private final String reason;

	protected PreCraneCallDataInfoDocument(String reason) {
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}

	@Override
	protected String buildRootAttributes() {
		return " reason=\"" + reason + "\"";
	}

	/**
	 * A file the document points at: its type, size, name, MIME type and where and until when
	 * it can be fetched.
	 */
	public static abstract class FileInfo {
		private String fileMimeType;
		private long fileSize;
		private String fileName;
		private Uri dataUrl;
		private long dataUntil;

		protected FileInfo() {
		}

		protected FileInfo(String fileMimeType, long fileSize, String fileName, Uri dataUrl) {
			this.fileMimeType = fileMimeType;
			this.fileSize = fileSize;
			this.fileName = fileName;
			this.dataUrl = dataUrl;
		}

		/**
		 * Value of the type attribute, for example "picture"
		 */
		public abstract String getTypeName();

		public String getFileMimeType() {
			return fileMimeType;
		}

		public void setFileMimeType(String fileMimeType) {
			this.fileMimeType = fileMimeType;
		}

		public long getFileSize() {
			return fileSize;
		}

		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public Uri getDataUrl() {
			return dataUrl;
		}

		public void setDataUrl(Uri dataUrl) {
			this.dataUrl = dataUrl;
		}

		/**
		 * Time in milliseconds until which the file can be fetched
		 */
		public long getDataUntil() {
			return dataUntil;
		}

		public void setDataUntil(long dataUntil) {
			this.dataUntil = dataUntil;
		}

		/**
		 * The file-info element. Fields that aren't set are left out.
		 */
		@Override
		public String toString() {
			StringBuilder info = new StringBuilder();
			info.append("<file-info type=\"").append(getTypeName()).append("\">");
			if (fileSize > 0) {
				info.append("<file-size>").append(fileSize).append("</file-size>");
			}
			if (fileName != null) {
				info.append("<file-name>").append(StringUtils.encodeXML(fileName)).append("</file-name>");
			}
			if (fileMimeType != null) {
				info.append("<content-type>").append(fileMimeType).append("</content-type>");
			}
			if (dataUrl != null) {
				info.append("<data");
				if (dataUntil > 0) {
					info.append(" until=\"").append(dataUntil).append("\"");
				}
				info.append(" url=\"").append(StringUtils.encodeXML(dataUrl.toString())).append("\"/>");
			}
			info.append("</file-info>");
			return info.toString();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}
			FileInfo other = (FileInfo) o;
			return fileSize == other.fileSize && dataUntil == other.dataUntil
					&& (fileMimeType != null ? fileMimeType.equals(other.fileMimeType) : other.fileMimeType == null)
					&& (fileName != null ? fileName.equals(other.fileName) : other.fileName == null)
					&& (dataUrl != null ? dataUrl.equals(other.dataUrl) : other.dataUrl == null);
		}

		@Override
		public int hashCode() {
			int result = fileMimeType != null ? fileMimeType.hashCode() : 0;
			result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
			result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
			result = 31 * result + (dataUrl != null ? dataUrl.hashCode() : 0);
			return result;
		}
	}

	/**
	 * SAX handler base for the documents that carry a reason
	 */
	public static abstract class Parser<T> extends CallDataInfoDocument.Parser<T> {
		public Parser(byte[] data) {
			super(data);
		}
	}
}
