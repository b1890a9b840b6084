/*
 * Base for shared map sessions within a call. It binds the drawing session to the GSMA shared map
 * service header and feature tag, share version 1, the shared map XML MIME type and the CPR
 * actions version; the originating, terminating and pre-crane subclasses supply the call flow.
 * When the media session fails, it asks the enriched calling service to reconnect an accepted
 * session and aborts otherwise. Its send methods turn map coordinates into Bounds, Marker, Remove
 * and User actions passed to sendActions.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.map;

import com.brasavik.rcs.core.ims.network.sip.FeatureTags;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.callshare.CallShareDrawingSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.ActionsVersion;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Bounds;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Marker;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Point;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Points;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Remove;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.User;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;

import java.util.UUID;

public abstract class SharedMapSession extends CallShareDrawingSession {

    ///////////////////////////////////////////
    // User Static Constants
    ///////////////////////////////////////////

    public static final int DEFAULT_SHARE_VERSION = 1;

    ////////////////////////////////////////////////
    // GSMA SharedMap Static Constants
    ////////////////////////////////////////////////

    private static final String SERVICE_HEADER_VALUE = "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.sharedmap";
    /**
     * The ICSI feature tag is derived from the same encoded service URN that is sent as the
     * service header, so the two always name one service.
     */
    private static final String FEATURE_TAG = FeatureTags.asIcsiRef(SERVICE_HEADER_VALUE);

    ///////////////////////////////////////////
    // User Constructors
    ///////////////////////////////////////////

    public SharedMapSession(EnrichedCallingService enrichedCallingService, String participant, EnrichedCallLog.LogEntry infosCallHistoryEntry) {
        super(enrichedCallingService, participant, infosCallHistoryEntry, FEATURE_TAG, SERVICE_HEADER_VALUE, DEFAULT_SHARE_VERSION);
        setAcceptTypes(SharedMapInfoDocument.MIME_TYPE);
    }

    ///////////////////////////////////////////
    // User CallSession inherited Methods
    ///////////////////////////////////////////

    @Override
    public ActionsVersion getActionsVersion() {
        return ActionsVersion.CPR;
    }

    @Override
    protected String getSessionMessageMimeType() {
        return SharedMapInfoDocument.MIME_TYPE;
    }

    @Override
    protected void handleMediaSessionFailed() {
        // An interrupted session is left as it is: no reconnect and no abort.
        if (isSessionInterrupted()) {
            return;
        }

        if (logger.isActivated()) {
            logger.debug("Media session failure handling");
        }

        // Only a session whose invitation was accepted is reconnected. The enriched calling
        // service is asked to do the reconnect, and if that throws, the session is aborted by the
        // system instead.
        if (isInvitationAccepted()) {
            if (logger.isActivated()) {
                logger.debug("Initiate a session reconnect.");
            }

            try {

                // Try to reconnect the session
                getImsService().getImsModule().getEnrichedCallingService().reconnectCallSharedMap(this);

            } catch (Exception e) {

                if (logger.isActivated()) {
                    logger.warn("Not possible reconnect. Aborting session.", e);
                }

                // Abort session
                abortSession(TERMINATION_BY_SYSTEM);
            }

        } else {
            // Abort session
            if (logger.isActivated()) {
                logger.debug("Session is not accepted. Aborting session.");
            }
            abortSession(TERMINATION_BY_SYSTEM);
        }
    }

    ///////////////////////////////////////////
    // Sending actions to SharedMap session
    ///////////////////////////////////////////

    public void sendBounds(double nLatitude, double nLongitude, double sLatitude, double sLongitude){
        // The order is fixed: the north pair comes first and the south pair second, e.g. (48.9,
        // 2.4) then (48.8, 2.2).
        Points boundsPoints = new Points();
        boundsPoints.add(new Point(nLatitude, nLongitude));
        boundsPoints.add(new Point(sLatitude, sLongitude));

        sendActions(new Bounds(boundsPoints));
    }

    /**
     * Each marker gets a fresh random UUID as its ID, which is returned so the caller can refer to
     * the marker later. The provider string travels as the marker snippet.
     */
    public String sendMarker(double latitude, double longitude, String title, String provider){
        Marker marker = new Marker();
        // Generate random ID
        marker.setId(UUID.randomUUID().toString());
        marker.setPoint(new Point(latitude, longitude));
        marker.setTitle(title);
        marker.setSnippet(provider);
        sendActions(marker);

        return marker.getId();
    }

    /**
     * Sends a Remove action naming the given element ID; this method does not check that such an
     * element was ever sent.
     */
    public void sendRemove(String leid){
        sendActions(new Remove(leid));
    }

    public void sendUser(double latitude, double longitude){
        sendActions(new User((new Point(latitude, longitude))));
    }

}
