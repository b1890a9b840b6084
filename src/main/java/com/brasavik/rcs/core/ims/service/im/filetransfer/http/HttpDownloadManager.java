package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

import com.brasavik.rcs.core.content.ContentManager;
import com.brasavik.rcs.core.content.MmContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a file from the content server to a local file. A broken download is resumed with a
 * range request from the bytes already on disk.
 */
public class HttpDownloadManager extends HttpTransferManager {

	private final MmContent content;

	/**
	 * Local path the file is written to
	 */
	private final String localUrl;

	/**
	 * Constructor: the file goes to the folder of its MIME type, under its own name
	 *
	 * @param content Remote file: its URL, MIME type, size and name
	 * @param listener Transfer events listener, or null
	 */
	public HttpDownloadManager(MmContent content, HttpTransferEventListener listener) {
		this(content, listener, ContentManager.getPathFromMime(content.getEncoding()) + fileName(content));
	}

	/**
	 * Constructor
	 *
	 * @param content Remote file
	 * @param listener Transfer events listener, or null
	 * @param localPath Local path to write to
	 */
	public HttpDownloadManager(MmContent content, HttpTransferEventListener listener, String localPath) {
		super(listener);
		this.content = content;
		this.localUrl = localPath;
	}

	private static String fileName(MmContent content) {
		if (content.getName() != null && content.getName().length() > 0) {
			return new File(content.getName()).getName();
		}
		String url = content.getUrl();
		int query = url.indexOf('?');
		String path = query >= 0 ? url.substring(0, query) : url;
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public MmContent getContent() {
		return content;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	/**
	 * Downloads the whole file
	 *
	 * @return true when the file is on disk
	 */
	public boolean downloadFile() {
		File file = new File(localUrl);
		if (file.exists() && !file.delete() && logger.isActivated()) {
			logger.warn("Can't replace " + localUrl);
		}
		return download(0);
	}

	/**
	 * Downloads what is missing of a broken download
	 *
	 * @return true when the file is on disk
	 */
	public boolean resumeDownload() {
		File file = new File(localUrl);
		long have = file.exists() ? file.length() : 0;
		if (getListener() != null) {
			getListener().httpTransferResumed();
		}
		if (content.getSize() > 0 && have >= content.getSize()) {
			return true;
		}
		return download(have);
	}

	private boolean download(long from) {
		try {
			File file = new File(localUrl);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists() && !parent.mkdirs() && logger.isActivated()) {
				logger.warn("Can't create " + parent);
			}
			HttpURLConnection c = executeWithAuthentication(content.getUrl(), "GET", from > 0 ? "Range" : null,
					"bytes=" + from + "-");
			int code = c.getResponseCode();
			boolean append = from > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			if (code != HttpURLConnection.HTTP_OK && !append) {
				if (logger.isActivated()) {
					logger.warn("Download of " + content.getUrl() + " failed: " + code);
				}
				c.disconnect();
				return false;
			}
			if (getListener() != null) {
				getListener().httpTransferStarted();
			}
			long total = content.getSize() > 0 ? content.getSize() : (append ? from : 0) + c.getContentLength();
			long received = append ? from : 0;
			InputStream in = null;
			OutputStream out = null;
			try {
				in = c.getInputStream();
				out = new FileOutputStream(file, append);
				byte[] buffer = new byte[CHUNK_SIZE];
				int n;
				while ((n = in.read(buffer)) > 0) {
					if (isCancelled() || isPaused()) {
						throw new IOException("Download stopped");
					}
					out.write(buffer, 0, n);
					received += n;
					if (getListener() != null) {
						getListener().httpTransferProgress(received, total);
					}
				}
			} finally {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				c.disconnect();
			}
			if (isCancelled() || isPaused()) {
				throw new IOException("Download stopped");
			}
			return content.getSize() <= 0 || received >= content.getSize();
		} catch (IOException e) {
			if (isPaused()) {
				if (getListener() != null) {
					getListener().httpTransferPaused();
				}
			} else {
				if (logger.isActivated()) {
					logger.error("Download failed", e);
				}
				if (isCancelled()) {
					new File(localUrl).delete();
				}
			}
			return false;
		}
	}
}
