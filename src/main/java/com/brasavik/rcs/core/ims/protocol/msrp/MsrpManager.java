package com.brasavik.rcs.core.ims.protocol.msrp;

import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Sets up the MSRP session of one IMS session: the local port and path written in the local
 * SDP, and the connection to the host, port and path that the remote SDP names.
 */
public class MsrpManager {

	private final Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Local address written in the MSRP path
	 */
	private final String localMsrpAddress;

	/**
	 * Session ID part of the local path
	 */
	private final String sessionId = MsrpSession.generateId(12);

	/**
	 * Listening socket of the passive side, bound when the local port is first asked for
	 */
	private ServerSocket serverSocket;

	private MsrpSession msrpSession;

	private MsrpConstants.Setup localSetup;

	private boolean secured = false;

	/**
	 * Constructor
	 *
	 * @param parent IMS service, whose SIP stack gives the local address
	 */
	public MsrpManager(ImsService parent) {
		this(parent.getImsModule().getSipManager().getSipStack().getLocalIpAddress());
	}

	/**
	 * Constructor
	 *
	 * @param localMsrpAddress Local IP address
	 */
	public MsrpManager(String localMsrpAddress) {
		this.localMsrpAddress = localMsrpAddress;
	}

	/**
	 * Local port for the SDP. The side that connects writes the discard port 9; otherwise a
	 * listening socket is bound and its port returned, or 0 (media refused) if it can't be bound.
	 *
	 * @param setup Local setup role
	 * @return Port
	 */
	public synchronized int getLocalMsrpPort(MsrpConstants.Setup setup) {
		localSetup = setup;
		if (setup != null && setup.isActive()) {
			return MsrpConstants.ACTIVE_SETUP_PORT;
		}
		try {
			return bindServerSocket().getLocalPort();
		} catch (IOException e) {
			if (logger.isActivated()) {
				logger.error("Can't bind the MSRP port", e);
			}
			return 0;
		}
	}

	private ServerSocket bindServerSocket() throws IOException {
		if (serverSocket == null || serverSocket.isClosed()) {
			InetAddress address = InetAddress.getByName(localMsrpAddress);
			serverSocket = secured
					? SSLServerSocketFactory.getDefault().createServerSocket(0, 1, address)
					: new ServerSocket(0, 1, address);
		}
		return serverSocket;
	}

	/**
	 * Transport protocol of the SDP media line
	 */
	public String getLocalSocketProtocol() {
		return secured ? MsrpConstants.SOCKET_MSRP_SECURED_PROTOCOL : MsrpConstants.SOCKET_MSRP_PROTOCOL;
	}

	/**
	 * Local MSRP path, for example msrp://10.0.0.1:40000/abc123;tcp
	 */
	public synchronized String getLocalMsrpPath() {
		int port = (serverSocket != null && !serverSocket.isClosed()) ? serverSocket.getLocalPort()
				: MsrpConstants.ACTIVE_SETUP_PORT;
		String host = localMsrpAddress.contains(":") ? "[" + localMsrpAddress + "]" : localMsrpAddress;
		return (secured ? MsrpConstants.MSRP_SECURED_PROTOCOL : MsrpConstants.MSRP_PROTOCOL) + "://" + host + ":" + port
				+ "/" + sessionId + ";tcp";
	}

	/**
	 * Uses TLS when the remote SDP media line asks for it
	 *
	 * @param protocol Transport protocol of the remote media line
	 */
	public void setSecured(String protocol) {
		secured = protocol != null && protocol.toUpperCase().contains("TLS");
	}

	public MsrpSession getMsrpSession() {
		return msrpSession;
	}

	/**
	 * Creates the MSRP session towards the remote SDP. The local side connects when its setup is
	 * active, or when it offered actpass and the remote answered passive or nothing; otherwise it
	 * waits on its listening socket.
	 *
	 * @param remoteSdp Remote SDP
	 * @param listener Session events listener
	 * @return MSRP session
	 */
	public synchronized MsrpSession createMsrpSession(byte[] remoteSdp, MsrpEventListener listener) {
		RemoteMedia remote = RemoteMedia.parse(new String(remoteSdp, StandardCharsets.UTF_8));
		if (remote.protocol != null) {
			setSecured(remote.protocol);
		}

		boolean active;
		if (localSetup == MsrpConstants.Setup.ACTIVE) {
			active = true;
		} else if (localSetup == MsrpConstants.Setup.PASSIVE) {
			active = false;
		} else {
			active = remote.setup != MsrpConstants.Setup.ACTIVE;
		}

		msrpSession = new MsrpSession();
		msrpSession.setTo(remote.path);
		msrpSession.addMsrpEventListener(listener);
		if (active) {
			msrpSession.setFrom(getLocalMsrpPath());
			msrpSession.setConnection(new MsrpConnection(msrpSession, remote.host, remote.port, secured));
		} else {
			try {
				bindServerSocket();
			} catch (IOException e) {
				if (logger.isActivated()) {
					logger.error("Can't bind the MSRP port", e);
				}
			}
			msrpSession.setFrom(getLocalMsrpPath());
			msrpSession.setConnection(new MsrpConnection(msrpSession, serverSocket));
		}
		if (logger.isActivated()) {
			logger.debug("MSRP session created (" + (active ? "active" : "passive") + ") to " + remote.path);
		}
		return msrpSession;
	}

	/**
	 * Opens the connection of the session created last: connects and binds it, or waits for
	 * the remote to connect.
	 *
	 * @throws IOException when the connection can't be made
	 */
	public void openMsrpSession() throws IOException {
		MsrpSession session = msrpSession;
		if (session == null || session.getConnection() == null) {
			throw new IOException("No MSRP session to open");
		}
		MsrpConnection connection = session.getConnection();
		connection.open();
		if (connection.isActive()) {
			try {
				session.sendEmptyChunk();
			} catch (MsrpException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Sends data over the session
	 *
	 * @throws MsrpException when there is no session or connection
	 */
	public void sendChunks(InputStream inputStream, String msgId, String contentType, long totalSize,
			MsrpSession.TypeMsrpChunk typeMsrpChunk) throws MsrpException {
		MsrpSession session = msrpSession;
		if (session == null) {
			throw new MsrpException("No MSRP session");
		}
		session.sendChunks(inputStream, msgId, contentType, totalSize, typeMsrpChunk);
	}

	/**
	 * Closes the session and the listening socket
	 */
	public synchronized void closeSession() {
		if (msrpSession != null) {
			msrpSession.close();
			msrpSession = null;
		}
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				// Already closed
			}
			serverSocket = null;
		}
	}

	/**
	 * What the remote SDP says about its MSRP end: the first "message" media line, its
	 * connection address, path and setup.
	 */
	static final class RemoteMedia {
		String host;
		int port;
		String protocol;
		String path;
		MsrpConstants.Setup setup;

		static RemoteMedia parse(String sdp) {
			RemoteMedia media = new RemoteMedia();
			boolean inMessage = false;
			boolean seenMedia = false;
			boolean seenMessage = false;
			for (String raw : sdp.split("\r?\n")) {
				String line = raw.trim();
				if (line.length() < 2 || line.charAt(1) != '=') {
					continue;
				}
				String value = line.substring(2).trim();
				switch (line.charAt(0)) {
					case 'm':
						seenMedia = true;
						inMessage = !seenMessage && value.startsWith("message ");
						if (inMessage) {
							seenMessage = true;
							String[] parts = value.split(" ");
							media.port = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
							media.protocol = parts.length > 2 ? parts[2] : null;
						}
						break;
					case 'c':
						// A media-level address replaces the session-level one
						if (inMessage || !seenMedia) {
							String[] parts = value.split(" ");
							media.host = parts[parts.length - 1];
						}
						break;
					case 'a':
						if (inMessage) {
							if (value.startsWith("path:")) {
								media.path = value.substring(5).trim();
							} else if (value.startsWith("setup:")) {
								media.setup = MsrpConstants.Setup.parse(value.substring(6));
							}
						}
						break;
					default:
						break;
				}
			}
			return media;
		}
	}
}
