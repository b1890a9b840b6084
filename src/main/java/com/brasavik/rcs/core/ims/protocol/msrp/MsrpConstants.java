package com.brasavik.rcs.core.ims.protocol.msrp;

/**
 * MSRP constants: framing, methods, headers and the SDP setup roles of the TCP connection.
 */
public class MsrpConstants {

	/**
	 * Line end of the MSRP framing
	 */
	public static final String NEW_LINE = "\r\n";

	/**
	 * Start of the end line that closes a request or a response: seven dashes, then the transaction ID
	 */
	public static final String END_MSRP_MSG = "-------";

	/**
	 * First word of each request or response line
	 */
	public static final String MSRP_HEADER = "MSRP";

	/**
	 * URI schemes of an MSRP path
	 */
	public static final String MSRP_PROTOCOL = "msrp";
	public static final String MSRP_SECURED_PROTOCOL = "msrps";

	/**
	 * Transport protocols written in the SDP media line
	 */
	public static final String SOCKET_MSRP_PROTOCOL = "TCP/MSRP";
	public static final String SOCKET_MSRP_SECURED_PROTOCOL = "TCP/TLS/MSRP";

	/**
	 * Methods
	 */
	public static final String METHOD_SEND = "SEND";
	public static final String METHOD_REPORT = "REPORT";

	/**
	 * Headers
	 */
	public static final String HEADER_TO_PATH = "To-Path";
	public static final String HEADER_FROM_PATH = "From-Path";
	public static final String HEADER_MESSAGE_ID = "Message-ID";
	public static final String HEADER_BYTE_RANGE = "Byte-Range";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_SUCCESS_REPORT = "Success-Report";
	public static final String HEADER_FAILURE_REPORT = "Failure-Report";
	public static final String HEADER_STATUS = "Status";

	/**
	 * Continuation flags of the end line
	 */
	public static final char FLAG_LAST_CHUNK = '$';
	public static final char FLAG_MORE_CHUNKS = '+';
	public static final char FLAG_ABORT_CHUNK = '#';

	/**
	 * Status codes
	 */
	public static final int STATUS_200_OK = 200;
	public static final int STATUS_400_BAD_REQUEST = 400;
	public static final int STATUS_413_STOP_SENDING = 413;
	public static final int STATUS_481_NO_SESSION = 481;

	/**
	 * Discard port written in the SDP by the side that opens the connection (RFC 4145)
	 */
	public static final int ACTIVE_SETUP_PORT = 9;

	/**
	 * Value of the SDP "setup" attribute: which side opens the TCP connection.
	 */
	public enum Setup {
		ACTIVE("active"), PASSIVE("passive"), ACTPASS("actpass"), HOLDCONN("holdconn");

		private final String value;

		Setup(String value) {
			this.value = value;
		}

		/**
		 * Value as written in the SDP
		 */
		public String value() {
			return value;
		}

		/**
		 * The local side opens the connection
		 */
		public boolean isActive() {
			return this == ACTIVE;
		}

		/**
		 * The local side waits for the remote to open the connection
		 */
		public boolean isPassive() {
			return this == PASSIVE;
		}

		/**
		 * Reads an SDP setup value, ignoring case. Returns null for anything else.
		 */
		public static Setup parse(String value) {
			if (value != null) {
				for (Setup setup : values()) {
					if (setup.value.equalsIgnoreCase(value.trim())) {
						return setup;
					}
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return value;
		}
	}
}
