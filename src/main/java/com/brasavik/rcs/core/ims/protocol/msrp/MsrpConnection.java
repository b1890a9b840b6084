package com.brasavik.rcs.core.ims.protocol.msrp;

import com.brasavik.rcs.utils.logger.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * The TCP connection of an MSRP session. The active side connects to the remote host and port,
 * the passive side accepts one connection on its listening socket. A reader thread splits the
 * stream into requests and responses and hands them to the session.
 */
public class MsrpConnection {

	/**
	 * Time allowed to connect, or to wait for the remote to connect
	 */
	static final int CONNECTION_TIMEOUT = 30000;

	private final Logger logger = Logger.getLogger(getClass().getName());

	private final MsrpSession session;
	private final String remoteHost;
	private final int remotePort;
	private final boolean secured;
	private final ServerSocket serverSocket;

	private Socket socket;
	private OutputStream output;
	private Thread reader;
	private volatile boolean closed = false;

	/**
	 * Connection opened by the local side to the remote host and port
	 */
	public MsrpConnection(MsrpSession session, String remoteHost, int remotePort, boolean secured) {
		this.session = session;
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		this.secured = secured;
		this.serverSocket = null;
	}

	/**
	 * Connection accepted on the local listening socket
	 */
	public MsrpConnection(MsrpSession session, ServerSocket serverSocket) {
		this.session = session;
		this.remoteHost = null;
		this.remotePort = -1;
		this.secured = false;
		this.serverSocket = serverSocket;
	}

	/**
	 * Is the local side the one that connects
	 */
	public boolean isActive() {
		return serverSocket == null;
	}

	/**
	 * Opens the connection and starts reading. Blocks until connected or accepted.
	 *
	 * @throws IOException when the connection can't be made in time
	 */
	public void open() throws IOException {
		Socket s;
		if (serverSocket != null) {
			serverSocket.setSoTimeout(CONNECTION_TIMEOUT);
			s = serverSocket.accept();
		} else {
			s = secured ? SSLSocketFactory.getDefault().createSocket() : new Socket();
			s.connect(new InetSocketAddress(remoteHost, remotePort), CONNECTION_TIMEOUT);
		}
		s.setTcpNoDelay(true);
		synchronized (this) {
			if (closed) {
				s.close();
				throw new IOException("MSRP connection closed while opening");
			}
			socket = s;
			output = s.getOutputStream();
		}
		if (logger.isActivated()) {
			logger.debug("MSRP connection opened with " + s.getRemoteSocketAddress());
		}
		reader = new Thread(this::readLoop, "MsrpConnection");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Is the connection open
	 */
	public synchronized boolean isOpened() {
		return socket != null && !closed;
	}

	/**
	 * Writes one whole request or response
	 */
	void send(byte[] frame) throws IOException {
		synchronized (this) {
			if (output == null || closed) {
				throw new IOException("MSRP connection not opened");
			}
			output.write(frame);
			output.flush();
		}
	}

	/**
	 * Closes the connection. Closing stops the reader without reporting an error.
	 */
	public void close() {
		Socket s;
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
			s = socket;
		}
		try {
			if (s != null) {
				s.close();
			}
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			if (logger.isActivated()) {
				logger.debug("Error while closing the MSRP connection: " + e.getMessage());
			}
		}
	}

	private void readLoop() {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			while (!closed) {
				if (!readFrame(in)) {
					break;
				}
			}
		} catch (IOException e) {
			if (!closed && logger.isActivated()) {
				logger.debug("MSRP connection read error: " + e.getMessage());
			}
		}
		boolean byRemote = !closed;
		close();
		if (byRemote) {
			session.connectionLost();
		}
	}

	/**
	 * Reads one request or response. Returns false at the end of the stream.
	 */
	private boolean readFrame(InputStream in) throws IOException {
		String first = readLine(in);
		if (first == null) {
			return false;
		}
		if (first.isEmpty()) {
			return true;
		}
		String[] parts = first.split(" ", 4);
		if (parts.length < 3 || !MsrpConstants.MSRP_HEADER.equals(parts[0])) {
			throw new IOException("Bad MSRP start line: " + first);
		}
		String transactionId = parts[1];
		String endLine = MsrpConstants.END_MSRP_MSG + transactionId;

		Map<String, String> headers = new LinkedHashMap<>();
		byte[] body = null;
		char flag = MsrpConstants.FLAG_LAST_CHUNK;
		while (true) {
			String line = readLine(in);
			if (line == null) {
				return false;
			}
			if (line.startsWith(endLine) && line.length() == endLine.length() + 1) {
				flag = line.charAt(endLine.length());
				break;
			}
			if (line.isEmpty()) {
				// The body runs up to the end line, which is preceded by CRLF
				byte[] terminator = (MsrpConstants.NEW_LINE + endLine).getBytes(StandardCharsets.US_ASCII);
				body = readUntil(in, terminator);
				int f = in.read();
				if (f < 0) {
					return false;
				}
				flag = (char) f;
				readLine(in);
				break;
			}
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}

		if (parts[2].matches("\\d{3}")) {
			session.receiveResponse(transactionId, Integer.parseInt(parts[2]), parts.length > 3 ? parts[3] : "");
		} else {
			session.receiveRequest(parts[2], transactionId, headers, body, flag);
		}
		return true;
	}

	/**
	 * Reads one CRLF-ended line, without the line end. Returns null at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				byte[] b = line.toByteArray();
				int len = (b.length > 0 && b[b.length - 1] == '\r') ? b.length - 1 : b.length;
				return new String(b, 0, len, StandardCharsets.UTF_8);
			}
			line.write(c);
		}
		return line.size() > 0 ? line.toString("UTF-8") : null;
	}

	/**
	 * Reads bytes up to the terminator and returns them without it
	 */
	private static byte[] readUntil(InputStream in, byte[] terminator) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int matched = 0;
		int c;
		while ((c = in.read()) >= 0) {
			data.write(c);
			if (c == (terminator[matched] & 0xff)) {
				matched++;
				if (matched == terminator.length) {
					byte[] all = data.toByteArray();
					byte[] result = new byte[all.length - terminator.length];
					System.arraycopy(all, 0, result, 0, result.length);
					return result;
				}
			} else {
				// Restart the match, the current byte may begin a new one
				matched = (c == (terminator[0] & 0xff)) ? 1 : 0;
			}
		}
		throw new IOException("MSRP connection closed inside a body");
	}
}
