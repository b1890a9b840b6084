package com.brasavik.rcs.core.ims.protocol.msrp;

/**
 * Events of an MSRP session, delivered on the connection's reader thread.
 */
public interface MsrpEventListener {

	/**
	 * All chunks of an outgoing message have been accepted by the remote
	 *
	 * @param msgId Message ID
	 */
	void msrpDataTransfered(String msgId);

	/**
	 * A whole incoming message has been received
	 *
	 * @param msgId Message ID
	 * @param data Received data
	 * @param mimeType Data MIME type
	 */
	void msrpDataReceived(String msgId, byte[] data, String mimeType);

	/**
	 * Progress of a transfer
	 *
	 * @param currentSize Bytes transferred so far
	 * @param totalSize Total size in bytes, -1 when unknown
	 */
	void msrpTransferProgress(long currentSize, long totalSize);

	/**
	 * An incoming chunk. Returns true when the listener has taken the data itself, so the
	 * session does not keep it for msrpDataReceived.
	 *
	 * @param currentSize Bytes received so far
	 * @param totalSize Total size in bytes, -1 when unknown
	 * @param data Data of this chunk
	 * @return true if the data was consumed here
	 */
	boolean msrpTransferProgress(long currentSize, long totalSize, byte[] data);

	/**
	 * The remote aborted an incoming message
	 */
	void msrpTransferAborted();

	/**
	 * An outgoing message failed
	 *
	 * @param msgId Message ID, or null when unknown
	 * @param error Error text
	 * @param typeMsrpChunk Kind of the message that failed
	 */
	void msrpTransferError(String msgId, String error, MsrpSession.TypeMsrpChunk typeMsrpChunk);
}
