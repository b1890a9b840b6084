package com.brasavik.rcs.core.ims.service;

import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.protocol.http.HttpDigestMd5Authentication;
import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.protocol.sip.SipResponse;
import com.brasavik.rcs.core.ims.userprofile.UserProfile;

/**
 * Authentication agent of the requests that the services send outside the registration: it
 * answers a proxy challenge (407) with Proxy-Authorization, and adds the Authorization of the
 * current registration to the first request of a session
 */
public class SessionAuthenticationAgent {

    /**
     * IMS module
     */
    private final ImsModule imsModule;

    /**
     * Digest of the proxy challenge
     */
    private final HttpDigestMd5Authentication proxyDigest = new HttpDigestMd5Authentication();

    /**
     * Constructor
     *
     * @param imsModule IMS module
     */
    public SessionAuthenticationAgent(ImsModule imsModule) {
        this.imsModule = imsModule;
    }

    /**
     * Reads the challenge of a 407 response
     *
     * @param resp 407 response
     */
    public void readProxyAuthenticateHeader(SipResponse resp) {
        String challenge = resp.getHeader("Proxy-Authenticate");
        if (challenge != null) {
            proxyDigest.readChallenge(challenge);
        }
    }

    /**
     * Adds the Proxy-Authorization that answers the last challenge read
     *
     * @param request Request
     */
    public void setProxyAuthorizationHeader(SipRequest request) {
        UserProfile profile = ImsModule.IMS_USER_PROFILE;
        if (profile == null || !proxyDigest.isChallenged()) {
            return;
        }
        request.setHeader("Proxy-Authorization", proxyDigest.createCredentials(profile.getPrivateID(),
                profile.getPassword(), request.getMethod(), request.getRequestURI()));
    }

    /**
     * Adds the Authorization of the current registration, when the registrar challenged it
     *
     * @param request Request
     */
    public void setAuthorizationHeader(SipRequest request) {
        UserProfile profile = ImsModule.IMS_USER_PROFILE;
        HttpDigestMd5Authentication registrationDigest = imsModule.getImsConnectionManager()
                .getRegistrationManager().getDigest();
        if (profile == null || registrationDigest == null || !registrationDigest.isChallenged()) {
            return;
        }
        request.setHeader("Authorization", registrationDigest.createCredentials(profile.getPrivateID(),
                profile.getPassword(), request.getMethod(), request.getRequestURI()));
    }
}
