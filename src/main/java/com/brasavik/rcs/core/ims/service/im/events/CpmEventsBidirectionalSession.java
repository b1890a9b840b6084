package com.brasavik.rcs.core.ims.service.im.events;

import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.utils.IdGenerator;
import com.brasavik.rcs.utils.MimeManager;

/**
 * CPM client specific MSRP session to transport binary message events.
 *
 */
public abstract class CpmEventsBidirectionalSession extends CpmEventsReportingSession {
	protected final String[] wrappedTypes;

	CpmEventsBidirectionalSession(ImsService parent, String contact, String... wrappedTypes) {
		super(parent, contact);
		this.wrappedTypes = wrappedTypes;
	}

	/**
	 * Returns session direction as sendrecv
	 *
	 * @return sendrecv
	 */
	@Override
	public final String getDirection() {
		return "sendrecv";
	}

	/**
	 * A new chunk of data is received in reception
	 *
	 * @param from     Sender Id
	 * @param data     Received data chunk
	 * @param mimeType MIME type
	 */
	@Override
	public final void msrpDataReceived(String from, byte[] data, String mimeType) {
		// The parent handles every chunk first, including empty ones; only event parsing is
		// skipped for empty data.
		super.msrpDataReceived(from, data, mimeType);

		// Check received data
		if ((data == null) || (data.length == 0)) {
			if (logger.isActivated()) {
				logger.debug("By-pass received empty data");
			}
			return;
		}

		CpmEventReportingDataDocument incomingEvent = CpmEventUtils.readEvent(data, mimeType);
		if (incomingEvent != null) {
			// Every registered listener must implement CpmEventReportingSessionListener, or the
			// cast throws.
			for (int i = 0; i < getListeners().size(); i++) {
				getListeners().get(i).handleEventReceived(from, incomingEvent);
			}
		} else if (logger.isActivated()) {
			logger.debug("Not supported content " + mimeType + " in CPM event session");
		}
	}

	/**
	 * Sends an event document in the session
	 *
	 * @param toSend The event document
	 * @return true if the document type is one of the wrapped types
	 */
	public final boolean sendEvent(CpmEventReportingDataDocument toSend) {
		// Returns true whenever the type is allowed, even if sendEventMessage fails. False only
		// means the type is not in wrappedTypes.
		if (MimeManager.contains(toSend.mimeType(), wrappedTypes)) {
			if (sendEventMessage(IdGenerator.generateMessageID(), toSend)) {
				logger.debug("Event " + toSend.mimeType() + " sent.");
			}
			return true;
		}
		return false;
	}

}
