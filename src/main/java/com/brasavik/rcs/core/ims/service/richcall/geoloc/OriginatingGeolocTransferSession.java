package com.brasavik.rcs.core.ims.service.richcall.geoloc;

import com.brasavik.rcs.core.content.GeolocContent;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.brasavik.rcs.utils.IdGenerator;

import java.io.ByteArrayInputStream;

/**
 * Outgoing geolocation share: offers the document to send only, and sends it once the session is
 * established.
 */
public class OriginatingGeolocTransferSession extends GeolocTransferSession {

	/**
	 * Constructor
	 *
	 * @param parent IMS service
	 * @param content Geolocation document
	 * @param contact Remote contact
	 * @param geoloc Geolocation
	 */
	public OriginatingGeolocTransferSession(ImsService parent, GeolocContent content, String contact, GeolocPush geoloc) {
		super(parent, content, SipUtils.formatNumberToSipUri(contact));
		setGeoloc(geoloc);
		createOriginatingDialogPath();
	}

	@Override
	public void run() {
		try {
			logger.info("Initiate a new geolocation sharing session {" + this + "} as originating");
			getDialogPath().setLocalContent(buildSdp(createMobileToMobileSetupOffer(), "sendonly"));

			logger.info("Send INVITE");
			SipRequest invite = createInvite();
			getAuthenticationAgent().setAuthorizationHeader(invite);
			getDialogPath().setInvite(invite);
			sendInvite(invite);
		} catch (Exception e) {
			logger.error("Session initiation has failed", e);
			handleError(new ContentSharingError(ContentSharingError.SESSION_INITIATION_FAILED, e.getMessage()));
		}
	}

	@Override
	public void prepareMediaSession() throws Exception {
		createMsrpSession();
	}

	/**
	 * Opens the MSRP connection and sends the document
	 */
	@Override
	public void startMediaSession() throws Exception {
		getMsrpMgr().openMsrpSession();
		byte[] data = getContent().getData();
		getMsrpMgr().sendChunks(new ByteArrayInputStream(data), IdGenerator.generateMessageID(),
				getContent().getEncoding(), data.length, MsrpSession.TypeMsrpChunk.GeoLocation);
	}

	/**
	 * The document has been sent: the session ends
	 */
	@Override
	public void msrpDataTransfered(String msgId) {
		logger.info("Geolocation transferred");
		geolocTransfered();
		terminateSession(TERMINATION_BY_SYSTEM);
		closeMediaSession();
		getImsService().removeSession(this);
	}

	@Override
	public void msrpDataReceived(String msgId, byte[] data, String mimeType) {
		logger.debug("Unexpected data received on a sending session");
	}
}
