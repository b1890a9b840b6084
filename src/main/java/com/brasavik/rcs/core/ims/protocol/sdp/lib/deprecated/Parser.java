package com.brasavik.rcs.core.ims.protocol.sdp.lib.deprecated;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * SDP parser
 *
 */
class Parser {
	/**
	 * Pushed-back bytes, read ahead of the stream. Index 0 is the next byte served.
	 */
	private Vector<Integer> buffer = new Vector<Integer>();

	/**
	 * Read data from the buffer
	 * 
	 * @param is Input stream
	 * @return Data byte
	 */
	private int readChar(ByteArrayInputStream is) {
		if (buffer.size() > 0) {
			int ch = buffer.elementAt(0).intValue();
			buffer.removeElementAt(0);
			return ch;
		} else {
			return is.read();
		}
	}

	/**
	 * Skip whitespace
	 * 
	 * @param is Input stream
	 */
	private void skipWhitespace(ByteArrayInputStream is) {
		int ch;

		do {
			ch = readChar(is);
		} while ((ch == ' ') || (ch == '\n') || (ch == '\r'));

		// The first non-whitespace value is pushed back, even -1 at end of stream. Tabs are not
		// skipped.
		buffer.insertElementAt(Integer.valueOf(ch), 0);
	}

	/**
	 * Returns the current text to the end of line
	 * 
	 * @param is Input stream
	 * @return Text
	 */
	public String getLine(ByteArrayInputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		if (is.available() > 0) {
			for (;;) {
				int ch = readChar(is);
				// The line terminator is consumed but not returned. After "\r\n", the '\n' ends
				// the next call with an empty line.
				if ((ch == (int) '\n') || (ch == (int) '\r') || (ch == -1)) {
					break;
				} else {
					os.write(ch);
				}
			}
		}

		return new String(os.toByteArray());
	}

	/**
	 * Returns a token of the current line and skip the token
	 * 
	 * @param is Input stream
	 * @param token Expected token
	 * @return Boolean
	 */
	public boolean getToken(ByteArrayInputStream is, String token) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		// Skip spaces
		skipWhitespace(is);

		// Read the token
		if (is.available() > 0) {
			for (;;) {
				int ch = readChar(is);
				// The terminator stays in the result, so the expected token must include it, for
				// example "v=".
				if ((ch == '=') || (ch == (int) '\n') || (ch == (int) '\r') || (ch == -1)) {
					os.write(ch);
					break;
				} else {
					os.write(ch);
				}
			}
		}
		String result = new String(os.toByteArray());

		if (token.equals(result)) {
			return true;
		} else {
			// Only the token text is pushed back. Any whitespace skipped before it is not
			// restored.
			ungetToken(result);
			return false;
		}
	}

	/**
	 * Unget token in the input stream
	 * 
	 * @param tok Token to unget
	 */
	public void ungetToken(String tok) {
		byte[] data = tok.getBytes();

		for (int i = 0; i < data.length; i++) {
			// Inserting from the last byte to the first keeps the original order at the front of
			// the buffer.
			buffer.insertElementAt(Integer.valueOf(data[data.length - i - 1]), 0);
		}
	}
}
