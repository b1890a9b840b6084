package com.brasavik.rcs.core.ims.service.ipcall;

import com.brasavik.rcs.core.CoreException;
import com.brasavik.rcs.core.content.LiveAudioContent;
import com.brasavik.rcs.core.content.LiveVideoContent;
import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.platform.media.MediaProvider;
import com.brasavik.rcs.platform.media.audio.AmrWbCodec;
import com.brasavik.rcs.platform.media.video.H264Codec;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.Enumeration;
import java.util.Vector;

/**
 * IP call service: voice and video calls over RTP, set up with SIP INVITE.
 */
public class IPCallService extends ImsService {
	/**
	 * Encoding of the video content of a call
	 */
	public static final String VIDEO_ENCODING = "video/H264";

	private final Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Constructor
	 *
	 * @param parent IMS module
	 * @throws CoreException
	 */
	public IPCallService(ImsModule parent) throws CoreException {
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
		// Calls end with the service
		abortAllSessions(ImsServiceSession.TERMINATION_BY_SYSTEM);
	}

	@Override
	public void check() {
	}

	/**
	 * Returns the IP call sessions
	 *
	 * @return Sessions
	 */
	public Vector<IPCallStreamingSession> getIPCallSessions() {
		Vector<IPCallStreamingSession> result = new Vector<IPCallStreamingSession>();
		Enumeration<ImsServiceSession> list = getSessions();
		while (list.hasMoreElements()) {
			ImsServiceSession session = list.nextElement();
			if (session instanceof IPCallStreamingSession) {
				result.add((IPCallStreamingSession) session);
			}
		}
		return result;
	}

	/**
	 * Is there a connected IP call
	 *
	 * @return True once a call has been answered and until it ends
	 */
	public boolean isCallConnected() {
		for (IPCallStreamingSession session : getIPCallSessions()) {
			if (session.isCallConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Is there a connected IP call with a contact
	 *
	 * @param contact Contact number
	 * @return True if a call with the contact is connected
	 */
	public boolean isCallConnectedWith(String contact) {
		String number = SipUtils.extractNumberFromUri(contact);
		for (IPCallStreamingSession session : getIPCallSessions()) {
			if (session.isCallConnected()
					&& number.equals(SipUtils.extractNumberFromUri(session.getRemoteContact()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Initiates an IP voice call
	 *
	 * @param contact Remote contact
	 * @param audioOfferSettings Local audio ports
	 * @return Session
	 * @throws CoreException
	 */
	public IPCallStreamingSession initiateIPAudioCallSession(String contact, IIPCallOfferSettings audioOfferSettings)
			throws CoreException {
		return initiateCall(contact, audioOfferSettings, null);
	}

	/**
	 * Initiates an IP video call
	 *
	 * @param contact Remote contact
	 * @param audioOfferSettings Local audio ports
	 * @param videoOfferSettings Local video ports
	 * @return Session
	 * @throws CoreException
	 */
	public IPCallStreamingSession initiateIPVideoCallSession(String contact, IIPCallOfferSettings audioOfferSettings,
			IIPCallOfferSettings videoOfferSettings) throws CoreException {
		return initiateCall(contact, audioOfferSettings, videoOfferSettings);
	}

	private IPCallStreamingSession initiateCall(String contact, IIPCallOfferSettings audioOfferSettings,
			IIPCallOfferSettings videoOfferSettings) throws CoreException {
		logger.info("Initiate an IP call session with " + contact + (videoOfferSettings != null ? " (video)" : ""));
		if (!isServiceStarted()) {
			throw new CoreException("IP call service not started");
		}
		MediaProvider mediaProvider = MediaProvider.create();
		AmrWbCodec audioCodec = mediaProvider.provideAudioCodec();
		LiveAudioContent audioContent = new LiveAudioContent(audioCodec.mimeType());
		LiveVideoContent videoContent = null;
		if (videoOfferSettings != null) {
			H264Codec videoCodec = mediaProvider.provideVideoCodec();
			videoContent = new LiveVideoContent(VIDEO_ENCODING, videoCodec.getWidth(), videoCodec.getHeight());
		}
		OriginatingIPCallStreamingSession session = new OriginatingIPCallStreamingSession(this, contact,
				audioContent, videoContent);
		session.setAudioOfferSettings(audioOfferSettings);
		session.setVideoOfferSettings(videoOfferSettings);
		session.startSession();
		return session;
	}

	/**
	 * Receives an IP call invitation (an INVITE for MMTel)
	 *
	 * @param invite INVITE request
	 */
	public void receiveInvitation(SipRequest invite) {
		logger.info("Receive an IP call session invitation");
		if (!isServiceStarted()) {
			sendErrorResponse(invite, 480);
			return;
		}
		// Only one call at a time
		if (isCallConnected()) {
			logger.debug("An IP call is already connected: reject the invitation");
			sendErrorResponse(invite, 486);
			return;
		}
		TerminatingIPCallStreamingSession session;
		try {
			session = new TerminatingIPCallStreamingSession(this, invite);
		} catch (Exception e) {
			logger.error("Can't read the offer of the invitation", e);
			sendErrorResponse(invite, 488);
			return;
		}
		// The app looks the session up as it is told of the call
		addSession(session);
		getImsModule().getCore().getListener().handleIPCallInvitation(session);
		session.startSession();
	}
}
