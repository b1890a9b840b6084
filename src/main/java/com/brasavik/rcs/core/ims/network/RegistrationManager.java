package com.brasavik.rcs.core.ims.network;

import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.sip.SipManager;
import com.brasavik.rcs.core.ims.network.sip.SipMessageFactory;
import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.protocol.http.HttpDigestMd5Authentication;
import com.brasavik.rcs.core.ims.protocol.sip.SipDialogPath;
import com.brasavik.rcs.core.ims.protocol.sip.SipException;
import com.brasavik.rcs.core.ims.protocol.sip.SipInterface;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.protocol.sip.SipTransactionContext;
import com.brasavik.rcs.core.ims.service.capability.CapabilityUtils;
import com.brasavik.rcs.core.ims.userprofile.UserProfile;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.sip.header.ContactHeader;

/**
 * Registration of the user with the IMS registrar (REGISTER through the outbound proxy): the
 * digest challenge of the registrar is answered, the service route and the associated URIs of
 * the answer are kept, and the registration is refreshed before it expires
 */
public class RegistrationManager {

    private final Logger logger = Logger.getLogger(RegistrationManager.class.getSimpleName());

    /**
     * Refresh a registration this many seconds before it expires (or at half its time when it
     * is shorter)
     */
    private static final int REFRESH_MARGIN = 600;

    private final ImsModule imsModule;

    /**
     * Digest of the registrar's challenge
     */
    private final HttpDigestMd5Authentication digest = new HttpDigestMd5Authentication();

    /**
     * Dialog path of the registration (one Call-ID while the stack lives)
     */
    private SipDialogPath dialogPath = null;

    private volatile boolean registered = false;

    /**
     * Expire period asked for, and granted by the registrar, in seconds
     */
    private int expirePeriod;

    private Timer refreshTimer = null;

    /**
     * Constructor
     *
     * @param imsModule IMS module
     */
    public RegistrationManager(ImsModule imsModule) {
        this.imsModule = imsModule;
        this.expirePeriod = RcsSettings.getInstance().getRegisterExpirePeriod();
    }

    public boolean isRegistered() {
        return registered;
    }

    public HttpDigestMd5Authentication getDigest() {
        return digest;
    }

    /**
     * Registers (or refreshes the registration)
     *
     * @return true when the registrar accepted the registration
     */
    public synchronized boolean registration() {
        try {
            SipManager sipManager = imsModule.getSipManager();
            SipInterface stack = sipManager.getSipStack();
            UserProfile profile = ImsModule.IMS_USER_PROFILE;
            if (stack == null || profile == null || profile.getPublicUri() == null) {
                logger.warn("Registration not possible: no SIP stack or user profile");
                return false;
            }
            if (dialogPath == null || dialogPath.getSipStack() != stack) {
                String uri = profile.getPublicUri();
                dialogPath = new SipDialogPath(stack, stack.generateCallId(), 1, "sip:" + profile.getHomeDomain(),
                        "<" + uri + ">", "<" + uri + ">", stack.getDefaultRoutePath());
            } else {
                dialogPath.incrementCseq();
            }
            int expires = RcsSettings.getInstance().getRegisterExpirePeriod();
            // The registrar may ask for a longer period (423) within one registration
            for (int attempt = 0; attempt < 4; attempt++) {
                SipRequest register = createRegister(expires);
                SipTransactionContext ctx = sipManager.sendSipMessageAndWait(register);
                int code = ctx.getStatusCode();
                if (code >= 200 && code < 300) {
                    handle200OK(ctx.getSipResponse(), expires);
                    return true;
                } else if (code == 401 || code == 407) {
                    String challenge = ctx.getSipResponse().getHeader(code == 401 ? "WWW-Authenticate"
                            : "Proxy-Authenticate");
                    if (challenge == null || attempt > 0 && digest.isChallenged()
                            && !isStale(challenge)) {
                        logger.warn("Registration refused: " + code);
                        break;
                    }
                    digest.readChallenge(challenge);
                } else if (code == 423) {
                    String minExpires = ctx.getSipResponse().getHeader("Min-Expires");
                    if (minExpires == null) {
                        break;
                    }
                    expires = Integer.parseInt(minExpires.trim());
                } else {
                    logger.warn("Registration failed: " + code + " " + ctx.getReasonPhrase());
                    break;
                }
                dialogPath.incrementCseq();
            }
        } catch (Exception e) {
            logger.error("Registration failed", e);
        }
        registered = false;
        return false;
    }

    /**
     * A challenge marked stale=true asks for new credentials with the same password
     */
    private static boolean isStale(String challenge) {
        return "true".equalsIgnoreCase(HttpDigestMd5Authentication.parseParameters(challenge).get("stale"));
    }

    private SipRequest createRegister(int expires) throws SipException {
        String[] tags = CapabilityUtils.getSupportedFeatureTags(RcsSettings.getInstance().getMyCapabilities());
        SipRequest register = SipMessageFactory.createRegister(dialogPath, tags, expires);
        UserProfile profile = ImsModule.IMS_USER_PROFILE;
        if (digest.isChallenged()) {
            register.setHeader("Authorization", digest.createCredentials(profile.getPrivateID(),
                    profile.getPassword(), register.getMethod(), register.getRequestURI()));
        } else if (profile.getPrivateID() != null) {
            // The first REGISTER names the private ID and realm, without a response
            register.setHeader("Authorization", "Digest username=\"" + profile.getPrivateID() + "\",realm=\""
                    + (profile.getRealm() != null ? profile.getRealm() : profile.getHomeDomain()) + "\",nonce=\"\",uri=\""
                    + register.getRequestURI() + "\",response=\"\"");
        }
        return register;
    }

    private void handle200OK(SipResponse resp, int askedExpires) {
        SipInterface stack = dialogPath.getSipStack();
        // The service route of the answer is the route of the dialogs to come
        Vector<String> serviceRoute = new Vector<>();
        for (String value : resp.getHeaders("Service-Route")) {
            for (String hop : value.split(",")) {
                serviceRoute.addElement(hop.trim());
            }
        }
        stack.setServiceRoutePath(serviceRoute.isEmpty() ? null : serviceRoute);

        List<String> associated = new ArrayList<>();
        for (String value : resp.getHeaders("P-Associated-URI")) {
            for (String uri : value.split(",")) {
                associated.add(SipUtils.extractUri(uri));
            }
        }
        if (!associated.isEmpty()) {
            ImsModule.IMS_USER_PROFILE.setAssociatedUris(associated);
        }

        // The period granted: expires of the own Contact, else the Expires header
        expirePeriod = askedExpires;
        ContactHeader contact = (ContactHeader) resp.getStackMessage().getHeader(ContactHeader.NAME);
        if (contact != null && contact.getExpires() > 0) {
            expirePeriod = contact.getExpires();
        } else if (resp.getHeader("Expires") != null) {
            try {
                expirePeriod = Integer.parseInt(resp.getHeader("Expires").trim());
            } catch (NumberFormatException e) {
                logger.warn("Invalid Expires " + resp.getHeader("Expires"));
            }
        }
        registered = true;
        logger.info("Registered for " + expirePeriod + "s");
        scheduleRefresh();
    }

    private synchronized void scheduleRefresh() {
        cancelRefresh();
        long delay = expirePeriod > 2 * REFRESH_MARGIN ? expirePeriod - REFRESH_MARGIN : expirePeriod / 2;
        refreshTimer = new Timer("RegistrationRefresh");
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (registered && !registration()) {
                    imsModule.getImsConnectionManager().handleRegistrationFailure();
                }
            }
        }, Math.max(delay, 1) * 1000L);
    }

    private synchronized void cancelRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Ends the registration (REGISTER with expires 0)
     */
    public synchronized void unRegistration() {
        cancelRefresh();
        if (!registered) {
            return;
        }
        registered = false;
        try {
            dialogPath.incrementCseq();
            SipRequest register = createRegister(0);
            imsModule.getSipManager().sendSipMessageAndWait(register);
        } catch (Exception e) {
            logger.error("Unregistration failed", e);
        }
    }

    /**
     * Forgets the registration without telling the registrar (the network is gone)
     */
    public synchronized void resetRegistration() {
        cancelRefresh();
        registered = false;
        dialogPath = null;
    }
}
