package com.brasavik.rcs.core.ims.service.richcall;

import com.brasavik.rcs.core.CoreException;
import com.brasavik.rcs.core.content.GeolocContent;
import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.FeatureTags;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.core.ims.service.richcall.geoloc.OriginatingGeolocTransferSession;
import com.brasavik.rcs.core.ims.service.richcall.geoloc.TerminatingGeolocTransferSession;
import com.brasavik.rcs.core.ims.service.richcall.image.OriginatingImageTransferSession;
import com.brasavik.rcs.core.ims.service.richcall.image.TerminatingImageTransferSession;
import com.brasavik.rcs.core.ims.service.richcall.video.OriginatingVideoStreamingSession;
import com.brasavik.rcs.core.ims.service.richcall.video.TerminatingVideoStreamingSession;
import com.brasavik.rcs.platform.media.MediaProvider;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Rich call service: content sharing during a call (live video, image, geolocation).
 */
public class RichcallService extends ImsService {

	private final Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Constructor
	 *
	 * @param parent IMS module
	 * @throws CoreException
	 */
	public RichcallService(ImsModule parent) throws CoreException {
		super(parent, true);
	}

	@Override
	public synchronized void start() {
		if (isServiceStarted()) {
			return;
		}
		setServiceStarted(true);
	}

	@Override
	public synchronized void stop() {
		if (!isServiceStarted()) {
			return;
		}
		setServiceStarted(false);
		abortAllSessions(ImsServiceSession.TERMINATION_BY_SYSTEM);
	}

	@Override
	public void check() {
	}

	/**
	 * Returns the content sharing sessions
	 *
	 * @return Sessions
	 */
	public Vector<ContentSharingSession> getCShSessions() {
		Vector<ContentSharingSession> result = new Vector<ContentSharingSession>();
		Enumeration<ImsServiceSession> list = getSessions();
		while (list.hasMoreElements()) {
			ImsServiceSession session = list.nextElement();
			if (session instanceof ContentSharingSession) {
				result.add((ContentSharingSession) session);
			}
		}
		return result;
	}

	private void checkStarted() throws CoreException {
		if (!isServiceStarted()) {
			throw new CoreException("Rich call service not started");
		}
	}

	/**
	 * Initiates a live video sharing session
	 *
	 * @param contact Remote contact
	 * @param settings Local ports
	 * @return Session
	 * @throws CoreException
	 */
	public OriginatingVideoStreamingSession initiateLiveVideoSharingSession(String contact, IVsOfferSettings settings)
			throws CoreException {
		logger.info("Initiate a live video sharing session with " + contact);
		checkStarted();
		OriginatingVideoStreamingSession session = new OriginatingVideoStreamingSession(this,
				MediaProvider.create().provideVideoCodec(), contact, settings);
		session.startSession();
		return session;
	}

	/**
	 * Initiates an image sharing session
	 *
	 * @param contact Remote contact
	 * @param content Image
	 * @param thumbnail True to send a thumbnail with the offer
	 * @return Session
	 * @throws CoreException
	 */
	public OriginatingImageTransferSession initiateImageSharingSession(String contact, MmContent content,
			boolean thumbnail) throws CoreException {
		logger.info("Initiate an image sharing session with " + contact);
		checkStarted();
		OriginatingImageTransferSession session = new OriginatingImageTransferSession(this, content, contact, thumbnail);
		session.startSession();
		return session;
	}

	/**
	 * Initiates a geolocation sharing session
	 *
	 * @param contact Remote contact
	 * @param content Geolocation document
	 * @param geoloc Geolocation
	 * @return Session
	 * @throws CoreException
	 */
	public OriginatingGeolocTransferSession initiateGeolocSharingSession(String contact, GeolocContent content,
			GeolocPush geoloc) throws CoreException {
		logger.info("Initiate a geolocation sharing session with " + contact);
		checkStarted();
		OriginatingGeolocTransferSession session = new OriginatingGeolocTransferSession(this, content, contact, geoloc);
		session.startSession();
		return session;
	}

	/**
	 * Receives a content sharing invitation: an image share or a geolocation share by its feature
	 * tag, a live video share otherwise (its feature tag is the voice call's)
	 *
	 * @param invite INVITE request
	 */
	public void receiveInvitation(SipRequest invite) {
		if (SipUtils.isFeatureTagPresent(invite, FeatureTags.IARI_IMAGE_SHARE)) {
			receiveImageSharingInvitation(invite);
		} else if (SipUtils.isFeatureTagPresent(invite, FeatureTags.IARI_GEOLOC_PUSH)) {
			receiveGeolocSharingInvitation(invite);
		} else {
			receiveVideoSharingInvitation(invite);
		}
	}

	/**
	 * Receives a live video sharing invitation
	 *
	 * @param invite INVITE request
	 */
	private void receiveVideoSharingInvitation(SipRequest invite) {
		logger.info("Receive a live video sharing invitation");
		TerminatingVideoStreamingSession session;
		try {
			session = new TerminatingVideoStreamingSession(this, invite);
		} catch (Exception e) {
			logger.error("Can't read the offer of the invitation", e);
			sendErrorResponse(invite, 488);
			return;
		}
		getImsModule().getCore().getListener().handleContentSharingStreamingInvitation(session);
		session.startSession();
	}

	/**
	 * Receives an image sharing invitation
	 *
	 * @param invite INVITE request
	 */
	private void receiveImageSharingInvitation(SipRequest invite) {
		logger.info("Receive an image sharing invitation");
		TerminatingImageTransferSession session;
		try {
			session = new TerminatingImageTransferSession(this, invite);
		} catch (Exception e) {
			logger.error("Can't read the offer of the invitation", e);
			sendErrorResponse(invite, 488);
			return;
		}
		getImsModule().getCore().getListener().handleContentSharingTransferInvitation(session);
		session.startSession();
	}

	/**
	 * Receives a geolocation sharing invitation
	 *
	 * @param invite INVITE request
	 */
	private void receiveGeolocSharingInvitation(SipRequest invite) {
		logger.info("Receive a geolocation sharing invitation");
		TerminatingGeolocTransferSession session;
		try {
			session = new TerminatingGeolocTransferSession(this, invite);
		} catch (Exception e) {
			logger.error("Can't read the offer of the invitation", e);
			sendErrorResponse(invite, 488);
			return;
		}
		getImsModule().getCore().getListener().handleContentSharingTransferInvitation(session);
		session.startSession();
	}
}
