package com.brasavik.rcs.core.ims.service.sip;

import com.brasavik.rcs.core.ims.network.sip.FeatureTags;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;
import com.brasavik.rcs.core.ims.service.ImsSessionBasedServiceError;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSession;
import com.brasavik.rcs.utils.logger.Logger;

/**
 * SIP session of an RCS extension, invited by the remote. The stack negotiates it: the
 * application answers the invitation (acceptSession after setting the local SDP in the dialog
 * path, or rejectSession) and carries the media itself.
 */
public class GenericSipSession extends ExtensionServiceSession {

    private static final Logger logger = Logger.getLogger(GenericSipSession.class.getSimpleName());

    /**
     * Constructor
     *
     * @param parent SIP service
     * @param invite Received INVITE
     */
    public GenericSipSession(SipService parent, SipRequest invite) {
        super(parent, SipUtils.getAssertedIdentity(invite), getExtensionTag(invite));
        createTerminatingDialogPath(invite);
    }

    /**
     * Returns the feature tag of the extension that the INVITE names
     */
    private static String getExtensionTag(SipRequest invite) {
        for (String tag : invite.getFeatureTags()) {
            if (tag.contains(FeatureTags.IARI_EXTENSION_PREFIX)) {
                return tag;
            }
        }
        return FeatureTags.asIcsiRef(FeatureTags.ICSI_EXTENSION);
    }

    @Override
    public String getDirection() {
        return "incoming";
    }

    /**
     * Rings, waits for the answer of the application, and on acceptance answers 200 OK with the
     * local SDP and waits for the ACK
     */
    @Override
    public void run() {
        try {
            logger.info("Initiate a new generic SIP session as terminating");
            send180Ringing(getDialogPath().getInvite(), getDialogPath().getLocalTag());
            int answer = waitInvitationAnswer();
            if (answer == INVITATION_REJECTED || answer == INVITATION_CANCELED) {
                // The rejection or the CANCEL answered the INVITE already
                getImsService().removeSession(this);
                return;
            }
            if (answer == INVITATION_NOT_ANSWERED) {
                send486Busy(getDialogPath().getInvite(), getDialogPath().getLocalTag());
                getImsService().removeSession(this);
                handleSessionAborted(TERMINATION_BY_TIMEOUT);
                return;
            }
            SipResponse resp = create200OKResponse();
            getDialogPath().sigEstablished();
            SipTransactionContext ctx = getImsService().getImsModule().getSipManager().sendSipMessageAndWait(resp);
            if (ctx.isSipAck()) {
                getDialogPath().sessionEstablished();
                handleSessionStarted();
            } else {
                handleError(new ImsSessionBasedServiceError(ImsSessionBasedServiceError.SESSION_FAILED,
                        "No ACK received"));
            }
        } catch (Exception e) {
            logger.error("Session initiation has failed", e);
            handleError(new ImsSessionBasedServiceError(ImsSessionBasedServiceError.SESSION_INITIATION_FAILED,
                    e.getMessage()));
        }
    }

    /**
     * The media of the session is negotiated for the application, which opens it
     */
    @Override
    public void prepareMediaSession() {
        logger.debug("Media of session " + getSessionID() + " is opened by the application");
    }

    @Override
    public void startMediaSession() {
        logger.debug("Media of session " + getSessionID() + " is started by the application");
    }

    @Override
    public void closeMediaSession() {
        logger.debug("Media of session " + getSessionID() + " is closed by the application");
    }
}
