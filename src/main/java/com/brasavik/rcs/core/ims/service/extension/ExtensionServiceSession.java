package com.brasavik.rcs.core.ims.service.extension;

import com.brasavik.rcs.core.ims.network.sip.FeatureTags;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.service.ImsService;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.capability.CapabilityUtils;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * Generic extension service session
 * 
 */
public abstract class ExtensionServiceSession extends ImsServiceSession<ExtensionServiceSessionListener> {

    /**
     * Service identifier
     */
    private static final String SERVICE_HEADER_VALUE = "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.rcs.extension";

	/**
	 * The ICSI reference is built once from the service value. It is sent alongside the
	 * per-extension tag.
	 */
	private static final String FEATURE_TAG = FeatureTags.asIcsiRef(SERVICE_HEADER_VALUE);

    /**
     * Extension feature tag
     */
    private String featureTag;
    /**
     * Wrapped types
     */
    private String[] wrappedTypes;

    /**
     * Accept types
     */
    private String[] acceptTypes;

    /**
	 * The logger
	 */
	private Logger logger = Logger.getLogger(this.getClass().getName());
	
	
    /**
     * Constructor
     * 
     * @param parent IMS service
     * @param contact Remote contact Id
     * @param tag The feature tag for this service
     */
    public ExtensionServiceSession(ImsService parent, String contact, String tag) {
        super(parent, contact);
        this.featureTag = tag;
    }
    
    /**
     * The answer uses the local SDP already stored in the dialog path, so that content must be set
     * before this is called.
     */
    protected SipResponse create200OKResponse() throws SipException {
    	return SipMessageFactory.create200OkInviteResponse(
    			getDialogPath(), 
				new String[] {getFeatureTag(), FEATURE_TAG},
        		getDialogPath().getLocalContent());
    }
    
    @Override
    public SipRequest createInvite() throws SipException {
        // The INVITE carries the same two feature tags as the 200 OK, plus the raw service value
        // as its service header.
        return SipMessageFactory.createInvite(
                getDialogPath(), 
				new String[] {getFeatureTag(), FEATURE_TAG},
                getDialogPath().getLocalContent(), SERVICE_HEADER_VALUE);
    }

    /**
     * Returns the list of accepted types
     * 
     * @return list of accepted types, or null if none was set
     */
    public String[] getAcceptTypes() {
    	// This returns the stored array itself, or null if setAcceptTypes was never called.
    	return acceptTypes;
    }

    /**
     * Direction
     * 
     * @return Session direction
     */
    public abstract String getDirection();

    /**
     * Extension feature tag
     * 
     * @return Feature tag
     */
    public String getFeatureTag() {
        return featureTag;
    }

    /**
     * Get service Id
     * 
     * @return Service Id extracted from the feature tag
     */
    public String getServiceId() {
        // The service id is derived from the tag given at construction.
        return CapabilityUtils.extractServiceId(featureTag);
    }

    /**
     * Largest MSRP message of an extension, from the settings
     *
     * @return Size in bytes, 0 for no limit
     */
    public int getMaxMessageSize() {
        return RcsSettings.getInstance().getMaxMsrpLengthForExtensions();
    }

    /**
     * Returns the list of wrapped types
     * 
     * @return list of wrapped types, or null if none was set
     */
    public String[] getWrappedTypes() {
        return wrappedTypes;
    }

    /**
     * Unexpected error
     * 
     * @param error Error
     */
    @Override
    public void handleError(ImsServiceError error) {
        // End session
        if (isSessionInterrupted()) {
            // An interrupted session is not closed or reported a second time.
            return;
        }
        if (logger.isActivated()) {
            logger.info("Session error: " + error.getErrorCode() + ", reason=" + error.getMessage());
        }

        // Close media session
        closeMediaSession();

        // Remove the current session
        getImsService().removeSession(this);

        // Notify listeners
        for (int j = 0; j < getListeners().size(); j++) {
            getListeners().get(j).handleSessionError(new ExtensionServiceSessionError(
                    error));
        }
    }

    @Override
	public void receiveBye(SipRequest bye) {
		// Call the super method
		super.receiveBye(bye);
		
		// Request new capabilities to the remote
		getImsService().getImsModule().getCapabilityService().requestContactCapabilities(getRemoteContact());
	}
    
	/**
     * Sets the list of accepted types
     * 
     * @param acceptTypes list of accepted types
     */
    public void setAcceptTypes(String... acceptTypes) {
    	// Calling with no arguments stores an empty array, not null.
    	this.acceptTypes = acceptTypes;
    }

    /**
     * Sets the list of wrapped types
     * 
     * @param wrappedTypes list of wrapped types
     */
    public void setWrappedTypes(String... wrappedTypes) {
        this.wrappedTypes = wrappedTypes;
    }

}
