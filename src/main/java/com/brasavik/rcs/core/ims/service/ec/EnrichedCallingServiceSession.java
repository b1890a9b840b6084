package com.brasavik.rcs.core.ims.service.ec;

import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.protocol.msrp.MsrpEventListener;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;

/**
 * Base of the enriched calling sessions (call composer, shared map and sketch, call unanswered):
 * one service, identified by its feature tag and service header, whose data goes over MSRP.
 */
public abstract class EnrichedCallingServiceSession<T extends EnrichedCallingServiceSessionListener>
		extends ImsServiceSession<T> implements MsrpEventListener {

	/**
	 * Feature tag of the service
	 */
	private final String featureTag;

	/**
	 * Service written in the P-Preferred-Service header
	 */
	private final String serviceHeader;

	/**
	 * MIME types accepted, advertised in the SDP
	 */
	private String[] acceptTypes = new String[0];

	/**
	 * MIME types accepted inside CPIM, advertised in the SDP
	 */
	private String[] wrappedTypes = new String[0];

	/**
	 * Constructor
	 *
	 * @param parent Enriched calling service
	 * @param contact Remote contact
	 * @param featureTag Feature tag of the service
	 * @param serviceHeader Service of the P-Preferred-Service header
	 */
	public EnrichedCallingServiceSession(EnrichedCallingService parent, String contact, String featureTag, String serviceHeader) {
		super(parent, contact);
		this.featureTag = featureTag;
		this.serviceHeader = serviceHeader;
	}

	public String getFeatureTag() {
		return featureTag;
	}

	public String getServiceHeader() {
		return serviceHeader;
	}

	/**
	 * Feature tags of the Contact header
	 */
	public String[] getFeatureTags() {
		return new String[] {getFeatureTag()};
	}

	/**
	 * Feature tags of the Accept-Contact header
	 */
	public String[] getAcceptContactTags() {
		return new String[] {getFeatureTag()};
	}

	public String[] getAcceptTypes() {
		return acceptTypes;
	}

	public void setAcceptTypes(String... acceptTypes) {
		this.acceptTypes = acceptTypes;
	}

	public String[] getWrappedTypes() {
		return wrappedTypes;
	}

	public void setWrappedTypes(String... wrappedTypes) {
		this.wrappedTypes = wrappedTypes;
	}

	/**
	 * Direction written in the SDP
	 */
	public abstract String getDirection();

	/**
	 * The INVITE carries the feature tag, the local SDP and the service header
	 */
	@Override
	public SipRequest createInvite() throws SipException {
		return SipMessageFactory.createInvite(getDialogPath(), getFeatureTags(), getAcceptContactTags(),
				getDialogPath().getLocalContent(), getServiceHeader());
	}

	/**
	 * The 200 OK answers with the feature tag and the local SDP already in the dialog path
	 */
	protected SipResponse create200OKResponse() throws SipException {
		return SipMessageFactory.create200OkInviteResponse(getDialogPath(), getFeatureTags(),
				getDialogPath().getLocalContent());
	}

	/**
	 * Closes the media, removes the session and tells the listeners, unless the session was
	 * interrupted
	 */
	@Override
	public void handleError(ImsServiceError error) {
		if (isSessionInterrupted()) {
			return;
		}
		if (logger.isActivated()) {
			logger.info("Session error: " + error.getErrorCode() + ", reason=" + error.getMessage());
		}

		closeMediaSession();

		getImsService().removeSession(this);

		for (int i = 0; i < getListeners().size(); i++) {
			getListeners().get(i).handleSessionError(error);
		}
	}

	/**
	 * After the remote ends the session its capabilities are asked again
	 */
	@Override
	public void receiveBye(SipRequest bye) {
		super.receiveBye(bye);

		getImsService().getImsModule().getCapabilityService().requestContactCapabilities(getRemoteContact());
	}
}
