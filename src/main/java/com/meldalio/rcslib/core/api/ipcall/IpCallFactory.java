/*
 * Starts outgoing audio or video IP calls through the core IP call service, records each new call
 * in the IPCall store under the session ID the service assigned, and wraps the live session in an
 * IpCallSessionImpl. getSession finds an already running session by ID instead of creating one.
 * Every entry point checks its arguments first, then that the core instance exists, and the create
 * methods also require an IMS connection; a CoreException from the service is rethrown as an
 * ApiException carrying only its message.
 */
package com.meldalio.rcslib.core.api.ipcall;

import android.text.TextUtils;

import timber.log.Timber;
import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.CoreException;
import com.brasavik.rcs.core.ims.service.ipcall.IIPCallOfferSettings;
import com.brasavik.rcs.core.ims.service.ipcall.IPCallStreamingSession;
import com.brasavik.rcs.provider.ipcall.IPCall;
import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.api.ClientApi;
import com.meldalio.rcslib.core.api.CoreUnavailableException;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * IP call service API
 *
 */
public final class IpCallFactory extends ClientApi {

    /**
     * Initiate a IP call
     *
     * @param contact   Contact ID
     * @param audioOfferSettings Audio offer settings
     * @return IP call session
     * @throws ApiException
     */
    public static CallSession createAudioCall(PhoneNumber contact, IIPCallOfferSettings audioOfferSettings)
            throws ApiException {
        // A null or non-mobile contact is a caller error and raises an unchecked
        // IllegalArgumentException with no message, unlike the ApiException used for missing
        // settings or core state.
        if (contact == null || !contact.isMobile()) {
            throw new IllegalArgumentException();
        }
        if (audioOfferSettings == null) {
            throw new ApiException("Missing audio recorder or player");
        }

        // Checked before isImsConnected and before any getInstance() call below, since those would
        // fail on a missing core.
        if (Core.getInstance() == null) {
            throw new CoreUnavailableException();
        }

        if (!Core.isImsConnected()) {
            throw new ApiException("Core is not connected to IMS");
        }

        Timber.d("Initiate an IP Video call session with %s", contact);

        // The session is initiated before the store record is written, so if initiation throws a
        // CoreException no record is added.
        try {
            IPCallStreamingSession session = Core.getInstance().getIPCallService()
                    .initiateIPAudioCallSession(contact.getNumber(), audioOfferSettings);
            // Add session in the database
            IPCall.getInstance().addCall(contact.getNumber(), session.getSessionID(), 17,
                    session.getAudioContent(), session.getVideoContent(), 0, 0, 1, 0, 0);
            // The returned wrapper has no listener yet; call addEventListener to receive ringing,
            // start and error events.
            return new IpCallSessionImpl(session);
        } catch (CoreException e) {
            // Only the message survives; the original exception and its cause are not attached.
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Initiate a IP video call
     *
     * @param contact            Contact ID
     * @param audioOfferSettings Audio offer settings
     * @param videoOfferSettings Video offer settings
     * @return IP video call session
     * @throws ApiException
     */
    public static CallSession createVideoCall(PhoneNumber contact, IIPCallOfferSettings audioOfferSettings,
            IIPCallOfferSettings videoOfferSettings)
            throws ApiException {
        // Same contact rule as createAudioCall.
        if (contact == null || !contact.isMobile()) {
            throw new IllegalArgumentException();
        }
        // Both settings are required here, whereas accept on an incoming call allows null video
        // settings.
        if (audioOfferSettings == null || videoOfferSettings == null) {
            throw new ApiException("Missing audio/video recorder or player");
        }

        if (Core.getInstance() == null) {
            throw new CoreUnavailableException();
        }

        if (!Core.isImsConnected()) {
            throw new ApiException("Core is not connected to IMS");
        }

        Timber.d("Initiate an IP Video call session with %s", contact);

        try {
            // Differs from the audio path only in passing video settings and in the ninth addCall
            // argument, which is 1 here and 0 for audio calls.
            IPCallStreamingSession session = Core.getInstance().getIPCallService()
                    .initiateIPVideoCallSession(contact.getNumber(), audioOfferSettings, videoOfferSettings);
            // Add session in the database
            IPCall.getInstance().addCall(contact.getNumber(), session.getSessionID(), 17,
                    session.getAudioContent(), session.getVideoContent(), 0, 0, 1, 1, 0);
            return new IpCallSessionImpl(session);
        } catch (CoreException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Returns a current IP call session
     *
     * @param sessionId Session ID
     * @return IP call session
     * @throws ApiException
     */
    public static CallSession getSession(String sessionId) throws ApiException {
        // Null and empty IDs are both rejected, because TextUtils.isEmpty is true for either.
        if (TextUtils.isEmpty(sessionId)) {
            throw new IllegalArgumentException();
        }

        if (Core.getInstance() == null) {
            throw new CoreUnavailableException();
        }

        // Linear scan of the service's current sessions; the first one whose ID equals sessionId
        // wins. Unlike the create methods, no IMS connection is required.
        IPCallStreamingSession mSession = null;
        for (IPCallStreamingSession session : Core.getInstance().getIPCallService().getIPCallSessions()) {
            if (sessionId.equals(session.getSessionID())) {
                mSession = session;
                break;
            }
        }
        if (mSession != null) {
            // A new wrapper is built on every lookup, so a listener set on a wrapper returned
            // earlier is not seen by this one.
            return new IpCallSessionImpl(mSession);
        } else {
            // Ended or unknown sessions are no longer in the service's list and end up here.
            throw new ApiException("Session " + sessionId + " not found.");
        }
    }
    
}
