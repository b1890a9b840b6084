package com.brasavik.rcs.core.ims.protocol.cpim;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses a CPIM message: message headers, an empty line, content headers, an empty line, then
 * the content.
 */
public class CpimParser {

	private final CpimMessage cpimMessage;

	/**
	 * Constructor
	 *
	 * @param data CPIM message, UTF-8 encoded
	 * @throws Exception when the data has no header block ended by an empty line
	 */
	public CpimParser(byte[] data) throws Exception {
		this(new String(data, StandardCharsets.UTF_8));
	}

	/**
	 * Constructor
	 *
	 * @param data CPIM message
	 * @throws Exception when the data has no header block ended by an empty line
	 */
	public CpimParser(String data) throws Exception {
		int[] position = {0};
		Map<String, String> headers = readHeaders(data, position);
		Map<String, String> contentHeaders = readHeaders(data, position);
		cpimMessage = new CpimMessage(headers, contentHeaders, data.substring(position[0]));
	}

	/**
	 * Returns the parsed message
	 */
	public CpimMessage getCpimMessage() {
		return cpimMessage;
	}

	/**
	 * Reads "Name: value" lines up to an empty line, and moves the position past it
	 */
	private static Map<String, String> readHeaders(String data, int[] position) throws Exception {
		Map<String, String> headers = new LinkedHashMap<>();
		int pos = position[0];
		while (true) {
			int end = data.indexOf('\n', pos);
			if (end < 0) {
				throw new Exception("Bad CPIM message: header block without end");
			}
			String line = data.substring(pos, end);
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			pos = end + 1;
			if (line.isEmpty()) {
				break;
			}
			int colon = line.indexOf(':');
			if (colon <= 0) {
				throw new Exception("Bad CPIM header: " + line);
			}
			headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		position[0] = pos;
		return headers;
	}
}
