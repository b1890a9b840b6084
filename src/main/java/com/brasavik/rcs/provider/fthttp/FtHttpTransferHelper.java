/*
 * Stores and reloads the records that let an HTTP file transfer be resumed, with one table for
 * downloads and one for uploads, each keyed by session ID and reached through the application's
 * content resolver. The insert methods turn a file info document or content object into column
 * values. The get methods read the first matching row back into an FtHttpDownload or FtHttpUpload.
 * While reloading, they also look up the rich messaging row whose chat session ID equals that
 * session ID, which decides whether the transfer is a group one and which chat ID it uses.
 */
package com.brasavik.rcs.provider.fthttp;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpInfoDocument;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.FileTransferHttpThumbnail;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.messaging.RichMessagingData;
import com.brasavik.rcs.utils.logger.Logger;

public class FtHttpTransferHelper {

	/**
	 * Logger
	 */
	private static Logger logger = Logger.getLogger(FtHttpTransferHelper.class.getName());

	// Delete download information record
	public static boolean deleteDownloadInfo(String sessionId) {
		// Returns true when at least one row matched; if several rows share the session ID, all of
		// them are removed.
		int delNb = AndroidFactory.getApplicationContext().getContentResolver()
				.delete(FtHttpDownloadColumns.CONTENT_URI, "session_id = ? " , new String[] { sessionId });
		return (delNb > 0);
	}

	// Delete upload information record
	public static boolean deleteUploadInfo(String sessionId) {
		int delNb = AndroidFactory.getApplicationContext().getContentResolver()
				.delete(FtHttpUploadColumns.CONTENT_URI,
						"session_id = ? " , new String[] { sessionId });
		return (delNb > 0);
	}

	// Get download information record
	public static FtHttpDownload getDownloadInfo(String session) {
		// The column indices read below follow the order of the download table's default
		// projection, so any change to that projection must be matched here.
		Cursor cursor = AndroidFactory.getApplicationContext().getContentResolver()
				.query(FtHttpDownloadColumns.CONTENT_URI,
						FtHttpDownloadColumns.DEFAULT_PROJECTION,
						"session_id = ?", new String[] { session }, null);
		// A missing cursor and a session with no stored row both yield null.
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst() == false) {
				return null;
			}
			String msgId = cursor.getString(0);
			String contact = cursor.getString(1);
			String timestamp = cursor.getString(2);
			String timestampSent = cursor.getString(3);
			String fileName = cursor.getString(4);
			String fileUrl = cursor.getString(5);
			long fileExpiration = cursor.getLong(6);
			String fileType = cursor.getString(7);
			int fileSize = cursor.getInt(8);
			String fileSubtype = cursor.getString(14);
			String fileDisposition = cursor.getString(15);

			// Create file info
			FileTransferHttpInfoDocument info = new FileTransferHttpInfoDocument();
			info.setFilename(fileName);
			info.setFileUrl(fileUrl);
			info.setTransferValidity(fileExpiration);
			info.setFileType(fileType);
			info.setFileSize(fileSize);
			info.setSubtype(fileSubtype);
			info.setFileDisposition(fileDisposition);

			// Create thumbnail
			int thumbDownloaded = cursor.getInt(13);
			// Thumbnail fields are rebuilt only while the stored flag is 0, meaning the thumbnail
			// still has to be fetched; otherwise the info carries no thumbnail.
			if (thumbDownloaded == 0) {
				String thumbUrl = cursor.getString(9);
				long thumbExpiration = cursor.getLong(10);
				String thumbType = cursor.getString(11);
				int thumbSize = cursor.getInt(12);
				FileTransferHttpThumbnail thumb = new FileTransferHttpThumbnail();
				thumb.setThumbnailUrl(thumbUrl);
				thumb.setThumbnailValidity(thumbExpiration);
				thumb.setThumbnailType(thumbType);
				thumb.setThumbnailSize(thumbSize);
				info.setFileThumbnail(thumb);
			}

			// Search if it's a group file transfer (message types 100, 26, 116)
			boolean group = false;
			String chat = null;
			// Only the first rich messaging row for the session is checked; if its type is one of
			// the three incoming group transfer types, the chat ID is taken from that row.
			Cursor c = AndroidFactory.getApplicationContext().getContentResolver().query(
					RichMessagingData.CONTENT_URI,
					new String[] { "type", "chat_id" },
					"chat_session_id = ?", new String[] { session }, null);
			if (c != null) {
				try {
					if (c.moveToFirst()
							&& ((c.getInt(0) == EventLogData.TYPE_INCOMING_GROUP_FILE_TRANSFER)
							|| (c.getInt(0) == EventLogData.TYPE_INCOMING_GROUP_VCARD_TRANSFER)
							|| (c.getInt(0) == EventLogData.TYPE_INCOMING_GROUP_STICKER_TRANSFER))) {
						group = true;
						chat = c.getString(1);
					}
				} finally {
					c.close();
				}
			}
			// A one-to-one transfer uses the contact as its chat ID. A group transfer with a null
			// or empty chat ID gives null after a warning, and the finally block still closes the
			// cursor.
			if (!group) {
				chat = contact;
			} else if (chat == null || chat.length() == 0) {
				logger.warn("Invalid group chat ID.");
				return null;
			}
			return new FtHttpDownload(info, session, chat, msgId, contact,
					timestamp, timestampSent, group);
		} finally {
			cursor.close();
		}
	}

	// Get upload information record
	public static FtHttpUpload getUploadInfo(String session) {
		// Indices follow the upload table's DEFAULT_PROJECTION: message ID, contact, file name,
		// URL, type, size, thumbnail flag, subtype, disposition.
		Cursor cursor = AndroidFactory.getApplicationContext().getContentResolver()
				.query(FtHttpUploadColumns.CONTENT_URI,
						FtHttpUploadColumns.DEFAULT_PROJECTION,
						"session_id = ?", new String[] { session }, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst() == false) {
				return null;
			}
			String msgId = cursor.getString(0);
			String contact = cursor.getString(1);
			String fileName = cursor.getString(2);
			String fileUrl = cursor.getString(3);
			String fileType = cursor.getString(4);
			int fileSize = cursor.getInt(5);
			// Any stored value other than 1 reads as no thumbnail.
			boolean isFileThumb = cursor.getInt(6) == 1 ? true : false;
			String fileSubType = cursor.getString(7);
			String fileDisposition = cursor.getString(8);

			// Search if it's a group file transfer (message types 101, 27, 117)
			boolean group = false;
			String chat = null;
			// This is the same group check as for downloads, but against the three outgoing group
			// transfer types.
			Cursor c = AndroidFactory.getApplicationContext().getContentResolver().query(
					RichMessagingData.CONTENT_URI,
					new String[] { "type", "chat_id" },
					"chat_session_id = ?", new String[] { session }, null);
			if (c != null) {
				try {
					if (c.moveToFirst()
							&& ((c.getInt(0) == EventLogData.TYPE_OUTGOING_GROUP_FILE_TRANSFER)
							|| (c.getInt(0) == EventLogData.TYPE_OUTGOING_GROUP_VCARD_TRANSFER)
							|| (c.getInt(0) == EventLogData.TYPE_OUTGOING_GROUP_STICKER_TRANSFER))) {
						group = true;
						chat = c.getString(1);
					}
				} finally {
					c.close();
				}
			}
			if (!group) {
				chat = contact;
			} else if (chat == null || chat.length() == 0) {
				logger.warn("Invalid group chat ID.");
				return null;
			}
			// The thumbnail bytes are not stored in this table, so the returned upload has none
			// until setFileThumbnail is called.
			return new FtHttpUpload(session, chat, msgId, contact, fileName,
					fileType, fileUrl, fileSize, isFileThumb, group, fileSubType, fileDisposition);
		} finally {
			cursor.close();
		}
	}

	// Insert download information record
	public static boolean insertDownloadInfo(String sessionId, String msgId, String contact, FileTransferHttpInfoDocument info,
			String imdn_router, String remoteInstanceId,
			boolean thumbnailDownloaded) {
		ContentValues values = new ContentValues();

		values.put("session_id", sessionId);
		values.put("message_id", msgId);
		values.put("contact", contact);
		values.put("imdn_record_route", imdn_router);
		values.put("remote_intance_id", remoteInstanceId);
		values.put("file_name", info.getFilename());
		values.put("file_url", info.getFileUrl());
		values.put("file_expires", info.getTransferValidity());
		values.put("file_type", info.getFileType());
		values.put("file_size", info.getFileSize());
		values.put("file_subtype", info.getFileSubtype());

		// Thumbnail columns are written only when a thumbnail exists and has not been downloaded.
		// Otherwise thumb_downloaded is set to 1, which makes getDownloadInfo skip the thumbnail.
		// For example, thumbnailDownloaded false with a null thumbnail still stores the flag as 1.
		if (!thumbnailDownloaded && info.getFileThumbnail() != null) {
			values.put("thumb_url", info.getFileThumbnail().getThumbnailUrl());
			values.put("thumb_expires", info.getFileThumbnail()
					.getThumbnailValidity());
			values.put("thumb_type", info.getFileThumbnail().getThumbnailType());
			values.put("thumb_size", info.getFileThumbnail().getThumbnailSize());
		} else {
			values.put("thumb_downloaded", 1);
		}
		values.put("file_disposition", info.getFileDisposition());

		Uri downloadUri = AndroidFactory.getApplicationContext()
				.getContentResolver().insert(FtHttpDownloadColumns.CONTENT_URI, values);
		// A null URI from the resolver means the row was not inserted.
		return (downloadUri != null);
	}

	// Insert upload information record
	public static boolean insertUploadInfo(String sessionId, String msgId, String contact,
			MmContent file, boolean isFileThumb) {
		// Delegates with a null file disposition.
		return insertUploadInfo(sessionId, msgId, contact, file, isFileThumb, null);
	}

	public static boolean insertUploadInfo(String sessionId, String msgId, String contact,
			MmContent file, boolean isFileThumb, String fileDisposition) {
		ContentValues values = new ContentValues();

		values.put("session_id", sessionId);
		values.put("message_id", msgId);
		values.put("contact", contact);
		values.put("file_name", file.getName());
		// A null content URL is stored as an empty string rather than null.
		values.put("file_url", (file.getUrl() != null) ? file.getUrl() : "");
		values.put("file_type", file.getEncoding());
		values.put("file_size", file.getSize());
		// The flag is stored as 1 or 0, and getUploadInfo treats only 1 as true.
		values.put("file_thumb", isFileThumb ? 1 : 0);
		values.put("file_subtype", file.getSubType());
		values.put("file_disposition", fileDisposition);

		Uri uploadUri = AndroidFactory.getApplicationContext()
				.getContentResolver().insert(FtHttpUploadColumns.CONTENT_URI, values);
		return (uploadUri != null);
	}
}
