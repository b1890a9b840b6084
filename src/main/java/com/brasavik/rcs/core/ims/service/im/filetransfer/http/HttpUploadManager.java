/*
 * Uploads a file, with an optional JPEG thumbnail, to the content server address taken from the
 * settings, and returns the server's answer body or null. uploadFile first sends an empty POST
 * only to learn the server's challenge, keeps it, tells the listener the upload started, then
 * sendFile posts one multipart body whose total length is computed in advance. resumeUpload reuses
 * the same tid and kept challenge: it asks get_upload_info for the byte range the server holds,
 * PUTs the remaining bytes, then asks get_download_info. Any IOException ends in stopped, which
 * reports it as a pause when pauseTransfer caused it.
 */
package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

import android.net.Uri;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.platform.AndroidFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.xml.parsers.SAXParserFactory;

/**
 * Uploads a file, and its thumbnail, to the content server: an empty POST gets the
 * authentication challenge, then a multipart POST carries the transaction ID, the thumbnail and
 * the file. The server answers with the file transfer info document. A broken upload can be
 * resumed from where the server says it stopped.
 */
public class HttpUploadManager extends HttpTransferManager {

	/**
	 * Written in the Content-Type header, before each part and in the closing delimiter of the
	 * body.
	 */
	private static final String BOUNDARY = "boundary1";
	private static final String CRLF = "\r\n";

	private final MmContent content;
	private final byte[] thumbnail;

	/**
	 * Transaction ID naming the upload on the server
	 */
	private String tid;

	/**
	 * Challenge of the server, kept to resume the upload
	 */
	private String authenticateHeader;

	/**
	 * Constructor
	 *
	 * @param content File to upload
	 * @param thumbnail JPEG thumbnail, or null
	 * @param listener Upload events listener, or null
	 */
	public HttpUploadManager(MmContent content, byte[] thumbnail, HttpUploadTransferEventListener listener) {
		super(listener);
		this.content = content;
		this.thumbnail = thumbnail;
	}

	public MmContent getContent() {
		return content;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getAuthenticateHeader() {
		return authenticateHeader;
	}

	public void setAuthenticateHeader(String authenticateHeader) {
		this.authenticateHeader = authenticateHeader;
	}

	/**
	 * Uploads the file
	 *
	 * @return File transfer info document of the server, or null when the upload failed or was
	 *         stopped
	 */
	public byte[] uploadFile() {
		try {
			String server = getHttpServerAddr();
			// A tid already set, as by setTid, is kept so the upload keeps its name on the server;
			// otherwise a random UUID names it.
			if (tid == null) {
				tid = UUID.randomUUID().toString();
			}
			if (logger.isActivated()) {
				logger.debug("Upload " + content.getUrl() + " to " + server + " (tid " + tid + ")");
			}

			// This POST carries no body. A 401 gives the challenge kept for sendFile and for a
			// later resume; any other status of 300 or more ends the upload with null. A 2xx
			// leaves authenticateHeader as it was, and buildAuthorization then returns null when
			// it is still unset, so no Authorization header is sent.
			HttpURLConnection first = openConnection(server, "POST");
			first.setDoOutput(true);
			first.setFixedLengthStreamingMode(0);
			first.getOutputStream().close();
			int code = first.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
				authenticateHeader = first.getHeaderField("WWW-Authenticate");
			} else if (code >= 300) {
				if (logger.isActivated()) {
					logger.warn("Upload refused by the content server: " + code);
				}
				first.disconnect();
				return null;
			}
			first.disconnect();

			// uploadStarted exists only on the upload listener interface, which is the type the
			// constructor takes, hence the cast.
			if (getListener() != null) {
				((HttpUploadTransferEventListener) getListener()).uploadStarted();
			}
			return sendFile(server);
		} catch (IOException e) {
			return stopped(e);
		}
	}

	private byte[] sendFile(String server) throws IOException {
		// The part's Content-Length is the character count of tid; for a UUID made above this
		// equals its byte count, as the text is ASCII.
		byte[] head = (partHeader("tid", null, "text/plain", tid.length()) + tid + CRLF).getBytes(StandardCharsets.UTF_8);
		byte[] thumbPart = new byte[0];
		if (thumbnail != null) {
			thumbPart = concat(partHeader("Thumbnail", "thumb_" + fileName(), "image/jpeg", thumbnail.length)
					.getBytes(StandardCharsets.UTF_8), thumbnail, CRLF.getBytes(StandardCharsets.UTF_8));
		}
		// content.getSize() drives the file part's length; writeFile then sends exactly that many
		// bytes or throws an IOException if the stream ends sooner.
		long size = content.getSize();
		byte[] fileHead = partHeader("File", fileName(), content.getEncoding(), size).getBytes(StandardCharsets.UTF_8);
		byte[] tail = (CRLF + "--" + BOUNDARY + "--" + CRLF).getBytes(StandardCharsets.UTF_8);

		HttpURLConnection c = openConnection(server, "POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		String authorization = buildAuthorization(authenticateHeader, "POST", server);
		if (authorization != null) {
			c.setRequestProperty("Authorization", authorization);
		}
		// Fixed-length streaming needs the exact total. With a 100-byte tid part, no thumbnail, a
		// 150-byte file header, a 10000-byte file and the 17-byte tail, the length is 10267.
		c.setFixedLengthStreamingMode(head.length + thumbPart.length + fileHead.length + size + tail.length);
		OutputStream out = c.getOutputStream();
		try {
			out.write(head);
			out.write(thumbPart);
			out.write(fileHead);
			writeFile(out, 0, size);
			out.write(tail);
			out.close();
		} catch (IOException e) {
			try {
				out.close();
			} catch (IOException ignored) {
			}
			c.disconnect();
			throw e;
		}

		int code = c.getResponseCode();
		// readBody reads the error stream for statuses of 400 or more; only a 200 body is
		// returned.
		byte[] body = readBody(c);
		c.disconnect();
		if (code != HttpURLConnection.HTTP_OK) {
			if (logger.isActivated()) {
				logger.warn("Upload failed: " + code);
			}
			return null;
		}
		return body;
	}

	/**
	 * Resumes a broken upload: asks the server how much it holds, sends the rest and fetches the
	 * file transfer info document
	 *
	 * @return File transfer info document, or null when the upload failed or was stopped
	 */
	public byte[] resumeUpload() {
		try {
			String server = getHttpServerAddr();
			// Adds the tid with & when the server address already has a query, else with ?.
			String query = (server.contains("?") ? "&" : "?") + "tid=" + URLEncoder.encode(tid, "UTF-8");
			HttpURLConnection info = executeWithAuthentication(server + query + "&get_upload_info", "GET", null, null);
			if (info.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (logger.isActivated()) {
					logger.warn("No upload info for " + tid + ": " + info.getResponseCode());
				}
				info.disconnect();
				return null;
			}
			ResumeInfo resume = ResumeInfo.parse(readBody(info));
			info.disconnect();
			if (getListener() != null) {
				getListener().httpTransferResumed();
			}

			long size = content.getSize();
			// end is the last byte the server holds, inclusive: with end 4095 and size 10000, the
			// PUT carries bytes 4096-9999/10000, 5904 bytes. When the server holds everything or
			// names no url, the PUT is skipped and only the download info is fetched.
			long from = resume.getEnd() + 1L;
			if (resume.getUrl() != null && from < size) {
				HttpURLConnection put = openConnection(resume.getUrl(), "PUT");
				put.setDoOutput(true);
				put.setRequestProperty("Content-Type", content.getEncoding());
				put.setRequestProperty("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
				String authorization = buildAuthorization(authenticateHeader, "PUT", resume.getUrl());
				if (authorization != null) {
					put.setRequestProperty("Authorization", authorization);
				}
				put.setFixedLengthStreamingMode(size - from);
				OutputStream out = put.getOutputStream();
				try {
					writeFile(out, from, size);
					out.close();
				} catch (IOException e) {
					put.disconnect();
					throw e;
				}
				int code = put.getResponseCode();
				put.disconnect();
				if (code >= 300) {
					if (logger.isActivated()) {
						logger.warn("Resumed upload failed: " + code);
					}
					return null;
				}
			}

			// The body is read before the status is checked; a status other than 200 gives null.
			HttpURLConnection download = executeWithAuthentication(server + query + "&get_download_info", "GET", null, null);
			byte[] body = readBody(download);
			int code = download.getResponseCode();
			download.disconnect();
			return code == HttpURLConnection.HTTP_OK ? body : null;
		} catch (IOException e) {
			return stopped(e);
		}
	}

	/**
	 * pauseTransfer closes the connection, so the IOException that follows becomes a pause event
	 * for the listener; any other cause, an interrupt included, is logged as an error. Each case
	 * returns null.
	 */
	private byte[] stopped(IOException e) {
		if (isPaused()) {
			if (getListener() != null) {
				getListener().httpTransferPaused();
			}
		} else if (logger.isActivated()) {
			logger.error("Upload failed", e);
		}
		return null;
	}

	/**
	 * Writes the file from an offset, reporting progress
	 */
	private void writeFile(OutputStream out, long from, long size) throws IOException {
		InputStream in = openContent();
		try {
			long skipped = 0;
			// skip may move less than asked, so it loops; a result of zero or less means the
			// stream ended before the offset.
			while (skipped < from) {
				long n = in.skip(from - skipped);
				if (n <= 0) {
					throw new IOException("File shorter than expected");
				}
				skipped += n;
			}
			byte[] buffer = new byte[CHUNK_SIZE];
			long sent = from;
			int n;
			// Each read is capped at the bytes still due, so a longer file stops at size. The stop
			// flags are checked after each read, before writing. Progress counts from the file's
			// start: resuming at 4096 with size 10000, the first read is capped at 5904 and
			// reports 10000 of 10000.
			while (sent < size && (n = in.read(buffer, 0, (int) Math.min(buffer.length, size - sent))) > 0) {
				if (isCancelled() || isPaused()) {
					throw new IOException("Upload stopped");
				}
				out.write(buffer, 0, n);
				sent += n;
				if (getListener() != null) {
					getListener().httpTransferProgress(sent, size);
				}
			}
			if (sent < size) {
				throw new IOException("File shorter than expected");
			}
		} finally {
			in.close();
		}
	}

	private InputStream openContent() throws IOException {
		String url = content.getUrl();
		// Data held in memory is used before the url.
		if (content.getData() != null) {
			return new ByteArrayInputStream(content.getData());
		}
		if (url.startsWith("content://")) {
			InputStream in = AndroidFactory.getApplicationContext().getContentResolver().openInputStream(Uri.parse(url));
			if (in == null) {
				throw new IOException("Can't read " + url);
			}
			return in;
		}
		return new FileInputStream(url.startsWith("file://") ? Uri.parse(url).getPath() : url);
	}

	private String fileName() {
		if (content.getName() != null) {
			return content.getName();
		}
		String url = content.getUrl();
		// Without a name, the text after the last '/' of the url; with no slash, the whole url.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private static String partHeader(String name, String fileName, String type, long length) {
		StringBuilder header = new StringBuilder("--").append(BOUNDARY).append(CRLF);
		header.append("Content-Disposition: form-data; name=\"").append(name).append("\"");
		if (fileName != null) {
			// Quotes are dropped so the name cannot close the quoted value early.
			header.append("; filename=\"").append(fileName.replace("\"", "")).append("\"");
		}
		header.append(CRLF).append("Content-Type: ").append(type).append(CRLF);
		header.append("Content-Length: ").append(length).append(CRLF).append(CRLF);
		return header.toString();
	}

	private static byte[] concat(byte[]... parts) {
		int length = 0;
		for (byte[] part : parts) {
			length += part.length;
		}
		byte[] result = new byte[length];
		int offset = 0;
		for (byte[] part : parts) {
			System.arraycopy(part, 0, result, offset, part.length);
			offset += part.length;
		}
		return result;
	}

	/**
	 * Reads the server's file-resume-info document: the byte range it holds and where to send
	 * the rest
	 */
	private static final class ResumeInfo extends FileTransferHttpResumeInfo {

		/**
		 * Parser errors are wrapped in an IOException, so resumeUpload ends through stopped.
		 */
		static ResumeInfo parse(byte[] xml) throws IOException {
			ResumeInfo info = new ResumeInfo();
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new ByteArrayInputStream(xml)), info);
			} catch (Exception e) {
				throw new IOException("Bad upload info: " + e.getMessage());
			}
			return info;
		}

		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Without namespace awareness the parser may give an empty localName, hence the
			// fallback to qName.
			String name = (localName == null || localName.length() == 0) ? qName : localName;
			if ("file-range".equals(name)) {
				// The held range comes from the start and end attributes of file-range, and the
				// target of the PUT from the url attribute of data.
				setStart(Integer.parseInt(attributes.getValue("start").trim()));
				setEnd(Integer.parseInt(attributes.getValue("end").trim()));
			} else if ("data".equals(name)) {
				setUrl(attributes.getValue("url"));
			}
		}
	}
}
