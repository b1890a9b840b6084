package com.calmetra.wmc.webaccess.objects;

import com.calmetra.wmc.webaccess.WebAccess;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Outgoing file sent to the web client in numbered packets of WebAccess's packet size. Packets
 * are zero-based here; at most MAX_UNACKNOWLEDGED_PACKETS may be sent and not yet acknowledged.
 */
public class FileTransfer2 {

	private static final int PACKET_SIZE = 64512;
	private static final int MAX_UNACKNOWLEDGED_PACKETS = 4;

	private final WebAccess webAccess;
	private final String transactionId;
	private final File file;
	private final String commandPrefix;
	private final JSONObject header;

	/**
	 * One flag per packet: sent (and not acknowledged yet), and acknowledged.
	 */
	private final boolean[] sent;
	private final boolean[] acknowledged;

	public FileTransfer2(WebAccess webAccess, String transactionId, File file, String commandPrefix, JSONObject header) {
		this.webAccess = webAccess;
		this.transactionId = transactionId;
		this.file = file;
		this.commandPrefix = commandPrefix;
		this.header = header;

		// An empty file still goes out as one packet with no content.
		int packets = (int) Math.max(1, (file.length() + PACKET_SIZE - 1) / PACKET_SIZE);
		sent = new boolean[packets];
		acknowledged = new boolean[packets];
	}

	public synchronized boolean acknowledgePacket(Integer packetIndex) {
		if (packetIndex == null || packetIndex < 0 || packetIndex >= acknowledged.length) {
			webAccess.debug("Web.FileTransfer", "acknowledgePacket: no packet " + packetIndex + " in transactionId: " + transactionId);
			return false;
		}
		sent[packetIndex] = false;
		acknowledged[packetIndex] = true;
		return true;
	}

	/**
	 * @return true when every index of the list was a packet of this transfer
	 */
	public synchronized boolean acknowledgePackets(List<Integer> packetIndexList) {
		boolean all = true;
		for (Integer packetIndex : packetIndexList) {
			all &= acknowledgePacket(packetIndex);
		}
		return all;
	}

	public synchronized boolean canSendNextPacket() {
		int unacknowledged = 0;
		for (boolean s : sent) {
			if (s) {
				unacknowledged++;
			}
		}
		return unacknowledged < MAX_UNACKNOWLEDGED_PACKETS;
	}

	/**
	 * @return the first packet neither sent nor acknowledged, or null when there is none
	 */
	public synchronized Integer nextPacketIndex() {
		for (int i = 0; i < sent.length; i++) {
			if (!sent[i] && !acknowledged[i]) {
				return i;
			}
		}
		return null;
	}

	public synchronized void markPacketSent(Integer packetIndex) {
		sent[packetIndex] = true;
	}

	public synchronized void markPacketUnsent(Integer packetIndex) {
		sent[packetIndex] = false;
	}

	public String getCommandPrefix() {
		return commandPrefix;
	}

	public File getFile() {
		return file;
	}

	public JSONObject getHeader() {
		return header;
	}
}
