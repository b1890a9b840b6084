package com.brasavik.rcs.core.ims.service.im.filetransfer.http;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the transfers to and from the content server that the settings name: the connection,
 * its authentication and the cancel and pause states.
 */
public abstract class HttpTransferManager {

	/**
	 * Time allowed to connect and between two reads
	 */
	protected static final int HTTP_TIMEOUT = 30000;

	/**
	 * Size of the blocks read and written
	 */
	protected static final int CHUNK_SIZE = 8 * 1024;

	protected final Logger logger = Logger.getLogger(getClass().getName());

	private final HttpTransferEventListener listener;

	private volatile boolean cancelled = false;

	private volatile boolean paused = false;

	/**
	 * Connection in use, closed by interrupt and pause
	 */
	private volatile HttpURLConnection connection;

	/**
	 * Number of requests answered with the same digest nonce
	 */
	private int nonceCount = 0;

	private static final SecureRandom RANDOM = new SecureRandom();

	public HttpTransferManager(HttpTransferEventListener listener) {
		this.listener = listener;
	}

	public HttpTransferEventListener getListener() {
		return listener;
	}

	/**
	 * Stops the transfer for good
	 */
	public void interrupt() {
		cancelled = true;
		disconnect();
	}

	/**
	 * Stops the transfer so it can be resumed
	 */
	public void pauseTransfer() {
		paused = true;
		disconnect();
	}

	/**
	 * Clears the pause and cancel states before a resume
	 */
	public void resetParamForResume() {
		paused = false;
		cancelled = false;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Address of the content server
	 */
	protected String getHttpServerAddr() {
		return RcsSettings.getInstance().getFtHttpServer();
	}

	protected String getHttpServerLogin() {
		return RcsSettings.getInstance().getFtHttpLogin();
	}

	protected String getHttpServerPwd() {
		return RcsSettings.getInstance().getFtHttpPassword();
	}

	/**
	 * Opens a connection, kept so that interrupt and pause can close it
	 */
	protected HttpURLConnection openConnection(String url, String method) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		c.setConnectTimeout(HTTP_TIMEOUT);
		c.setReadTimeout(HTTP_TIMEOUT);
		c.setInstanceFollowRedirects(true);
		c.setUseCaches(false);
		connection = c;
		if (cancelled || paused) {
			c.disconnect();
			throw new IOException("Transfer stopped");
		}
		return c;
	}

	protected void disconnect() {
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	/**
	 * Sends a bodiless request, answering an authentication challenge once
	 *
	 * @return Open connection with the response
	 */
	protected HttpURLConnection executeWithAuthentication(String url, String method, String extraHeader, String extraValue)
			throws IOException {
		HttpURLConnection c = openConnection(url, method);
		if (extraHeader != null) {
			c.setRequestProperty(extraHeader, extraValue);
		}
		if (c.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
			String challenge = c.getHeaderField("WWW-Authenticate");
			c.disconnect();
			c = openConnection(url, method);
			if (extraHeader != null) {
				c.setRequestProperty(extraHeader, extraValue);
			}
			String authorization = buildAuthorization(challenge, method, url);
			if (authorization != null) {
				c.setRequestProperty("Authorization", authorization);
			}
			c.getResponseCode();
		}
		return c;
	}

	/**
	 * Answer to an authentication challenge with the content server credentials: Digest (RFC
	 * 2617) or Basic
	 *
	 * @param challenge WWW-Authenticate value
	 * @param method Request method
	 * @param url Request URL
	 * @return Authorization value, or null when the challenge is missing
	 */
	protected String buildAuthorization(String challenge, String method, String url) {
		if (challenge == null) {
			return null;
		}
		String login = getHttpServerLogin() != null ? getHttpServerLogin() : "";
		String password = getHttpServerPwd() != null ? getHttpServerPwd() : "";
		String trimmed = challenge.trim();
		if (trimmed.toLowerCase(Locale.US).startsWith("basic")) {
			return "Basic " + android.util.Base64.encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8),
					android.util.Base64.NO_WRAP);
		}
		Map<String, String> params = parseChallenge(trimmed.substring(trimmed.indexOf(' ') + 1));
		String realm = params.get("realm");
		String nonce = params.get("nonce");
		String opaque = params.get("opaque");
		String qop = params.get("qop");
		String uri;
		try {
			URL u = new URL(url);
			uri = u.getFile().length() > 0 ? u.getFile() : "/";
		} catch (IOException e) {
			uri = url;
		}
		String ha1 = md5(login + ":" + realm + ":" + password);
		String ha2 = md5(method + ":" + uri);
		StringBuilder header = new StringBuilder("Digest username=\"").append(login).append("\", realm=\"").append(realm)
				.append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri).append("\"");
		String response;
		if (qop != null && qop.contains("auth")) {
			String nc = String.format(Locale.US, "%08x", ++nonceCount);
			String cnonce = Long.toHexString(RANDOM.nextLong());
			response = md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2);
			header.append(", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce).append("\"");
		} else {
			response = md5(ha1 + ":" + nonce + ":" + ha2);
		}
		header.append(", response=\"").append(response).append("\"");
		if (opaque != null) {
			header.append(", opaque=\"").append(opaque).append("\"");
		}
		header.append(", algorithm=MD5");
		return header.toString();
	}

	private static Map<String, String> parseChallenge(String value) {
		Map<String, String> params = new HashMap<String, String>();
		int i = 0;
		while (i < value.length()) {
			int eq = value.indexOf('=', i);
			if (eq < 0) {
				break;
			}
			String name = value.substring(i, eq).trim().toLowerCase(Locale.US);
			int start = eq + 1;
			String v;
			if (start < value.length() && value.charAt(start) == '"') {
				int end = value.indexOf('"', start + 1);
				end = end < 0 ? value.length() : end;
				v = value.substring(start + 1, end);
				i = value.indexOf(',', end);
			} else {
				int end = value.indexOf(',', start);
				v = value.substring(start, end < 0 ? value.length() : end).trim();
				i = end;
			}
			params.put(name, v);
			if (i < 0) {
				break;
			}
			i++;
		}
		return params;
	}

	private static String md5(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads the whole response body, or the error body when the status is an error
	 */
	protected static byte[] readBody(HttpURLConnection c) throws IOException {
		InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			try {
				byte[] buffer = new byte[CHUNK_SIZE];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
		}
		return out.toByteArray();
	}
}
