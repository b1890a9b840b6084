/*
 * Carries one prepared composer info payload from sendComposerInfo onto the session's data
 * executor and sends it over MSRP. On success it marks the rich call as sent and notifies each
 * session listener. An MSRP send failure is logged and passed to the session as a session
 * initiation error instead of being thrown.
 */
package com.brasavik.rcs.core.ims.service.ec.callcomposer;

import com.brasavik.rcs.core.ims.protocol.msrp.MsrpException;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;

class SendDataChunksRunnable implements Runnable {
	final PreCraneOriginatingCallComposerSession session;
	final String msgId;
	final byte[] msrpChunkData;
	final String msrpChunkMimeType;

	SendDataChunksRunnable(final PreCraneOriginatingCallComposerSession session,
						   final String msgId,
						   final byte[] msrpChunkData,
						   final String msrpChunkMimeType) {
		this.session = session;
		this.msgId = msgId;
		this.msrpChunkData = msrpChunkData;
		this.msrpChunkMimeType = msrpChunkMimeType;
	}

	@Override
	public void run() {
		try {
			// Sends the whole payload under the caller's msgId, so an IMDN report or chunk failure
			// can be matched to it later.
			session.sendDataChunks(msgId, msrpChunkData, msrpChunkMimeType,
					MsrpSession.TypeMsrpChunk.Unknown);
			// Reached only if sendDataChunks returned without an MsrpException, so the sent status
			// and the listener calls follow a completed send.
			RichCall.getInstance().setStatus(session.getSessionID(), EventLogData.STATUS_SENT);

			for (int i = 0; i < session.getListeners().size(); i++) {
				((CallComposerSessionListener) session.getListeners().get(i)).handleDataTransferred();
			}
		} catch (MsrpException e) {
			if (PreCraneOriginatingCallComposerSession.logger.isActivated()) {
				PreCraneOriginatingCallComposerSession.logger.error("Send composer info has failed", e);
			}
			// Errors are reported through the session, because an exception thrown from an
			// executor task would not reach the caller of sendComposerInfo.
			session.handleError(new ImsServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED, e.getMessage()));
		}
	}
}
