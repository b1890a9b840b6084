package com.brasavik.rcs.core.ims.protocol.msrp;

import com.brasavik.rcs.utils.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One MSRP session: messages cut into SEND chunks towards the remote path, and incoming chunks
 * put back together, over one MsrpConnection (RFC 4975).
 */
public class MsrpSession {

	/**
	 * Kind of content an outgoing message carries, handed back with transfer errors
	 */
	public enum TypeMsrpChunk {
		TextMessage, IsComposing, MessageDeliveredReport, MessageDisplayedReport, OtherMessageDeliveredReportStatus,
		GeoLocation, HttpFileSharing, FileSharing, EventReporting, Unknown
	}

	/**
	 * Largest body of one SEND chunk
	 */
	public static final int MAX_CHUNK_SIZE = 10 * 1024;

	private static final String ID_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Logger logger = Logger.getLogger(getClass().getName());

	private String from;
	private String to;
	private MsrpConnection connection;
	private MsrpEventListener listener;

	private boolean failureReportOption = true;
	private boolean successReportOption = false;

	/**
	 * Sent chunks waiting for their response: transaction ID to chunk
	 */
	private final Map<String, SentChunk> pendingChunks = new HashMap<>();

	/**
	 * Messages sent whose outcome isn't known yet: message ID to kind
	 */
	private final Map<String, TypeMsrpChunk> pendingMessages = new HashMap<>();

	/**
	 * Incoming messages being put together: message ID to data
	 */
	private final Map<String, IncomingMessage> incomingMessages = new HashMap<>();

	private volatile boolean closed = false;

	public MsrpSession() {
	}

	/**
	 * Local path, written as From-Path
	 */
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * Remote path, written as To-Path
	 */
	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public MsrpConnection getConnection() {
		return connection;
	}

	public void setConnection(MsrpConnection connection) {
		this.connection = connection;
	}

	public MsrpEventListener getListener() {
		return listener;
	}

	public void addMsrpEventListener(MsrpEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Whether the remote must answer each chunk (Failure-Report)
	 */
	public void setFailureReportOption(boolean failureReportOption) {
		this.failureReportOption = failureReportOption;
	}

	/**
	 * Whether the remote must send a REPORT once the whole message is received (Success-Report)
	 */
	public void setSuccessReportOption(boolean successReportOption) {
		this.successReportOption = successReportOption;
	}

	/**
	 * Closes the session and its connection. No error is reported for pending messages.
	 */
	public void close() {
		closed = true;
		if (connection != null) {
			connection.close();
		}
		synchronized (this) {
			pendingChunks.clear();
			pendingMessages.clear();
			incomingMessages.clear();
		}
	}

	/**
	 * Sends the active side's first request, an empty SEND, so the passive side can tie the new
	 * connection to this session.
	 *
	 * @throws MsrpException when there is no open connection
	 */
	public void sendEmptyChunk() throws MsrpException {
		String transactionId = generateId(10);
		StringBuilder frame = startRequest(MsrpConstants.METHOD_SEND, transactionId);
		frame.append(MsrpConstants.HEADER_MESSAGE_ID).append(": ").append(generateId(10)).append(MsrpConstants.NEW_LINE);
		frame.append(MsrpConstants.HEADER_BYTE_RANGE).append(": 1-0/0").append(MsrpConstants.NEW_LINE);
		frame.append(MsrpConstants.END_MSRP_MSG).append(transactionId).append(MsrpConstants.FLAG_LAST_CHUNK)
				.append(MsrpConstants.NEW_LINE);
		write(frame.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sends a message in chunks of at most MAX_CHUNK_SIZE bytes. Returns once all chunks are
	 * written; the outcome comes later through msrpDataTransfered or msrpTransferError.
	 *
	 * @param inputStream Data of the message
	 * @param msgId Message ID
	 * @param contentType MIME type
	 * @param totalSize Total size in bytes, negative when unknown
	 * @param typeMsrpChunk Kind of message
	 * @throws MsrpException when there is no open connection or a write fails
	 */
	public void sendChunks(InputStream inputStream, String msgId, String contentType, long totalSize,
			TypeMsrpChunk typeMsrpChunk) throws MsrpException {
		if (connection == null || !connection.isOpened()) {
			throw new MsrpException("No MSRP connection to send message " + msgId);
		}
		synchronized (this) {
			pendingMessages.put(msgId, typeMsrpChunk);
		}
		try {
			long sent = 0;
			byte[] current = readChunk(inputStream);
			boolean last;
			do {
				byte[] next = current.length == MAX_CHUNK_SIZE ? readChunk(inputStream) : new byte[0];
				last = next.length == 0;
				sendChunk(msgId, contentType, current, sent, totalSize < 0 ? -1 : Math.max(totalSize, sent + current.length),
						last, typeMsrpChunk);
				sent += current.length;
				if (listener != null) {
					listener.msrpTransferProgress(sent, totalSize);
				}
				current = next;
			} while (!last && !closed);
		} catch (IOException e) {
			synchronized (this) {
				pendingMessages.remove(msgId);
			}
			throw new MsrpException("Can't send message " + msgId + ": " + e.getMessage(), e);
		}

		// Without responses nor a report to wait for, writing is all there is to know
		if (!failureReportOption && !successReportOption) {
			messageTransferred(msgId);
		}
	}

	private void sendChunk(String msgId, String contentType, byte[] data, long offset, long total, boolean last,
			TypeMsrpChunk type) throws IOException {
		String transactionId = generateId(10);
		StringBuilder header = startRequest(MsrpConstants.METHOD_SEND, transactionId);
		header.append(MsrpConstants.HEADER_MESSAGE_ID).append(": ").append(msgId).append(MsrpConstants.NEW_LINE);
		if (successReportOption) {
			header.append(MsrpConstants.HEADER_SUCCESS_REPORT).append(": yes").append(MsrpConstants.NEW_LINE);
		}
		if (!failureReportOption) {
			header.append(MsrpConstants.HEADER_FAILURE_REPORT).append(": no").append(MsrpConstants.NEW_LINE);
		}
		header.append(MsrpConstants.HEADER_BYTE_RANGE).append(": ").append(offset + 1).append('-')
				.append(offset + data.length).append('/').append(total < 0 ? "*" : String.valueOf(total))
				.append(MsrpConstants.NEW_LINE);
		header.append(MsrpConstants.HEADER_CONTENT_TYPE).append(": ").append(contentType).append(MsrpConstants.NEW_LINE);
		header.append(MsrpConstants.NEW_LINE);

		ByteArrayOutputStream frame = new ByteArrayOutputStream(header.length() + data.length + 32);
		frame.write(header.toString().getBytes(StandardCharsets.UTF_8));
		frame.write(data);
		frame.write((MsrpConstants.NEW_LINE + MsrpConstants.END_MSRP_MSG + transactionId
				+ (last ? MsrpConstants.FLAG_LAST_CHUNK : MsrpConstants.FLAG_MORE_CHUNKS) + MsrpConstants.NEW_LINE)
				.getBytes(StandardCharsets.US_ASCII));

		if (failureReportOption) {
			synchronized (this) {
				pendingChunks.put(transactionId, new SentChunk(msgId, type, last));
			}
		}
		connection.send(frame.toByteArray());
	}

	private StringBuilder startRequest(String method, String transactionId) {
		StringBuilder frame = new StringBuilder();
		frame.append(MsrpConstants.MSRP_HEADER).append(' ').append(transactionId).append(' ').append(method)
				.append(MsrpConstants.NEW_LINE);
		frame.append(MsrpConstants.HEADER_TO_PATH).append(": ").append(to).append(MsrpConstants.NEW_LINE);
		frame.append(MsrpConstants.HEADER_FROM_PATH).append(": ").append(from).append(MsrpConstants.NEW_LINE);
		return frame;
	}

	private void write(byte[] frame) throws MsrpException {
		if (connection == null || !connection.isOpened()) {
			throw new MsrpException("No MSRP connection");
		}
		try {
			connection.send(frame);
		} catch (IOException e) {
			throw new MsrpException("MSRP write failed: " + e.getMessage(), e);
		}
	}

	/**
	 * A response to one of the chunks sent
	 */
	void receiveResponse(String transactionId, int code, String comment) {
		SentChunk chunk;
		synchronized (this) {
			chunk = pendingChunks.remove(transactionId);
		}
		if (chunk == null) {
			return;
		}
		if (code != MsrpConstants.STATUS_200_OK) {
			messageFailed(chunk.msgId, code + " " + comment);
		} else if (chunk.last && !successReportOption) {
			messageTransferred(chunk.msgId);
		}
	}

	/**
	 * A SEND or REPORT from the remote
	 */
	void receiveRequest(String method, String transactionId, Map<String, String> headers, byte[] body, char flag) {
		if (MsrpConstants.METHOD_REPORT.equals(method)) {
			receiveReport(headers);
			return;
		}
		if (!MsrpConstants.METHOD_SEND.equals(method)) {
			sendResponse(transactionId, headers, 501, "Unknown method");
			return;
		}
		if (!isSameSession(headers.get(MsrpConstants.HEADER_TO_PATH), from)) {
			sendResponse(transactionId, headers, MsrpConstants.STATUS_481_NO_SESSION, "Session does not exist");
			return;
		}
		if (!"no".equalsIgnoreCase(headers.get(MsrpConstants.HEADER_FAILURE_REPORT))) {
			sendResponse(transactionId, headers, MsrpConstants.STATUS_200_OK, "OK");
		}
		if (body == null) {
			// An empty SEND only binds the connection
			return;
		}

		String msgId = headers.get(MsrpConstants.HEADER_MESSAGE_ID);
		long[] range = parseByteRange(headers.get(MsrpConstants.HEADER_BYTE_RANGE), body.length);
		IncomingMessage message;
		synchronized (this) {
			message = incomingMessages.get(msgId);
			if (message == null) {
				message = new IncomingMessage(headers.get(MsrpConstants.HEADER_CONTENT_TYPE));
				incomingMessages.put(msgId, message);
			}
			if (flag == MsrpConstants.FLAG_ABORT_CHUNK || flag == MsrpConstants.FLAG_LAST_CHUNK) {
				incomingMessages.remove(msgId);
			}
		}
		if (flag == MsrpConstants.FLAG_ABORT_CHUNK) {
			if (listener != null) {
				listener.msrpTransferAborted();
			}
			return;
		}

		message.received = Math.max(message.received, range[1]);
		boolean consumed = listener != null && listener.msrpTransferProgress(message.received, range[2], body);
		if (!consumed) {
			message.data.write(body, 0, body.length);
		}
		if (flag == MsrpConstants.FLAG_LAST_CHUNK) {
			if ("yes".equalsIgnoreCase(headers.get(MsrpConstants.HEADER_SUCCESS_REPORT))) {
				sendReport(msgId, message.received, headers);
			}
			if (listener != null) {
				listener.msrpDataReceived(msgId, message.data.toByteArray(), message.contentType);
			}
		}
	}

	private void receiveReport(Map<String, String> headers) {
		String msgId = headers.get(MsrpConstants.HEADER_MESSAGE_ID);
		String status = headers.get(MsrpConstants.HEADER_STATUS);
		// Status: namespace code comment, for example "000 200 OK"
		String[] parts = status != null ? status.split(" ", 3) : new String[0];
		if (parts.length >= 2 && String.valueOf(MsrpConstants.STATUS_200_OK).equals(parts[1])) {
			if (successReportOption) {
				messageTransferred(msgId);
			}
		} else {
			messageFailed(msgId, status);
		}
	}

	private void messageTransferred(String msgId) {
		boolean known;
		synchronized (this) {
			known = pendingMessages.remove(msgId) != null;
		}
		if (known && listener != null && !closed) {
			listener.msrpDataTransfered(msgId);
		}
	}

	private void messageFailed(String msgId, String error) {
		TypeMsrpChunk type;
		synchronized (this) {
			type = pendingMessages.remove(msgId);
		}
		if (type != null && listener != null && !closed) {
			listener.msrpTransferError(msgId, error, type);
		}
	}

	/**
	 * The remote closed the connection: each message still in flight has failed, or the session
	 * when none was
	 */
	void connectionLost() {
		if (closed) {
			return;
		}
		List<String> failed;
		synchronized (this) {
			failed = new ArrayList<>(pendingMessages.keySet());
			pendingChunks.clear();
		}
		for (String msgId : failed) {
			messageFailed(msgId, "Connection closed by remote");
		}
		if (failed.isEmpty() && listener != null) {
			// Nothing in flight: the session itself is broken
			listener.msrpTransferError(null, "Connection closed by remote", TypeMsrpChunk.Unknown);
		}
	}

	private void sendResponse(String transactionId, Map<String, String> headers, int code, String comment) {
		StringBuilder frame = new StringBuilder();
		frame.append(MsrpConstants.MSRP_HEADER).append(' ').append(transactionId).append(' ').append(code).append(' ')
				.append(comment).append(MsrpConstants.NEW_LINE);
		// A response goes back along the path the request came from
		frame.append(MsrpConstants.HEADER_TO_PATH).append(": ").append(firstPath(headers.get(MsrpConstants.HEADER_FROM_PATH)))
				.append(MsrpConstants.NEW_LINE);
		frame.append(MsrpConstants.HEADER_FROM_PATH).append(": ").append(from).append(MsrpConstants.NEW_LINE);
		frame.append(MsrpConstants.END_MSRP_MSG).append(transactionId).append(MsrpConstants.FLAG_LAST_CHUNK)
				.append(MsrpConstants.NEW_LINE);
		try {
			write(frame.toString().getBytes(StandardCharsets.UTF_8));
		} catch (MsrpException e) {
			if (logger.isActivated()) {
				logger.debug("Can't send MSRP response: " + e.getMessage());
			}
		}
	}

	private void sendReport(String msgId, long size, Map<String, String> headers) {
		String transactionId = generateId(10);
		StringBuilder frame = new StringBuilder();
		frame.append(MsrpConstants.MSRP_HEADER).append(' ').append(transactionId).append(' ')
				.append(MsrpConstants.METHOD_REPORT).append(MsrpConstants.NEW_LINE);
		frame.append(MsrpConstants.HEADER_TO_PATH).append(": ").append(firstPath(headers.get(MsrpConstants.HEADER_FROM_PATH)))
				.append(MsrpConstants.NEW_LINE);
		frame.append(MsrpConstants.HEADER_FROM_PATH).append(": ").append(from).append(MsrpConstants.NEW_LINE);
		frame.append(MsrpConstants.HEADER_MESSAGE_ID).append(": ").append(msgId).append(MsrpConstants.NEW_LINE);
		frame.append(MsrpConstants.HEADER_BYTE_RANGE).append(": 1-").append(size).append('/').append(size)
				.append(MsrpConstants.NEW_LINE);
		frame.append(MsrpConstants.HEADER_STATUS).append(": 000 200 OK").append(MsrpConstants.NEW_LINE);
		frame.append(MsrpConstants.END_MSRP_MSG).append(transactionId).append(MsrpConstants.FLAG_LAST_CHUNK)
				.append(MsrpConstants.NEW_LINE);
		try {
			write(frame.toString().getBytes(StandardCharsets.UTF_8));
		} catch (MsrpException e) {
			if (logger.isActivated()) {
				logger.debug("Can't send MSRP report: " + e.getMessage());
			}
		}
	}

	/**
	 * Two paths name the same session when their session IDs, the last path segment before
	 * the transport, are equal. Hosts may differ behind address translation.
	 */
	private static boolean isSameSession(String toPath, String localPath) {
		if (toPath == null || localPath == null) {
			return false;
		}
		return sessionIdOf(firstPath(toPath)).equals(sessionIdOf(localPath));
	}

	private static String sessionIdOf(String path) {
		int semicolon = path.indexOf(';');
		String uri = semicolon >= 0 ? path.substring(0, semicolon) : path;
		return uri.substring(uri.lastIndexOf('/') + 1);
	}

	private static String firstPath(String paths) {
		if (paths == null) {
			return "";
		}
		String trimmed = paths.trim();
		int space = trimmed.indexOf(' ');
		return space >= 0 ? trimmed.substring(0, space) : trimmed;
	}

	/**
	 * Byte-Range "start-end/total": returns start, end and total (-1 for "*")
	 */
	private static long[] parseByteRange(String value, int length) {
		long[] range = {1, length, -1};
		if (value == null) {
			return range;
		}
		try {
			int dash = value.indexOf('-');
			int slash = value.indexOf('/');
			range[0] = Long.parseLong(value.substring(0, dash).trim());
			String end = value.substring(dash + 1, slash).trim();
			range[1] = "*".equals(end) ? range[0] + length - 1 : Long.parseLong(end);
			String total = value.substring(slash + 1).trim();
			range[2] = "*".equals(total) ? -1 : Long.parseLong(total);
		} catch (RuntimeException e) {
			// Keeps the values the body gives
		}
		return range;
	}

	private static byte[] readChunk(InputStream in) throws IOException {
		byte[] buffer = new byte[MAX_CHUNK_SIZE];
		int total = 0;
		int n;
		while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) > 0) {
			total += n;
		}
		if (total == buffer.length) {
			return buffer;
		}
		byte[] result = new byte[total];
		System.arraycopy(buffer, 0, result, 0, total);
		return result;
	}

	static String generateId(int length) {
		StringBuilder id = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
		}
		return id.toString();
	}

	private static final class SentChunk {
		final String msgId;
		final TypeMsrpChunk type;
		final boolean last;

		SentChunk(String msgId, TypeMsrpChunk type, boolean last) {
			this.msgId = msgId;
			this.type = type;
			this.last = last;
		}
	}

	private static final class IncomingMessage {
		final String contentType;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		long received = 0;

		IncomingMessage(String contentType) {
			this.contentType = contentType;
		}
	}
}
