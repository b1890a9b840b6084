/*
 * Outgoing shared map session for the pre-crane variant of the service. It keeps the originating
 * call flow but takes its feature tags, service header, accept and message MIME types, handshake
 * and actions version from the PreCraneSharedMapSession values. It aborts at once when the media
 * session fails instead of trying to reconnect, and it answers false when asked about retrying
 * sent actions.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.map;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.callshare.MediaSessionHandshake;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.ActionsVersion;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;

public class PreCraneOriginatingSharedMapSession extends OriginatingSharedMapSession {

    public PreCraneOriginatingSharedMapSession(EnrichedCallingService enrichedCallingService, String participant, EnrichedCallLog.LogEntry infosCallHistoryEntry) {
        super(enrichedCallingService, SipUtils.formatNumberToSipUri(participant), infosCallHistoryEntry);
        // This runs after SharedMapSession's constructor has set the shared map document type, so
        // text/plain is the accept type set last.
        setAcceptTypes(PreCraneSharedMapSession.ACCEPT_TYPES);
    }

    @Override
    protected MediaSessionHandshake createMediaSessionHandshake() {
        return new MediaSessionHandshake.PreCraneMediaSessionHandshake(this, this);
    }

    @Override
    public String[] getAcceptContactTags() {
        // Accept-Contact uses the same list as the feature tags: the IARI tag plus the ICSI tag.
        return getFeatureTags();
    }

    @Override
    public ActionsVersion getActionsVersion() {
        return ActionsVersion.PreCrane;
    }

    @Override
    public String getFeatureTag() {
        return PreCraneSharedMapSession.FEATURE_TAG;
    }

    @Override
    public String[] getFeatureTags() {
        return PreCraneSharedMapSession.FEATURES;
    }

    @Override
    public String getServiceHeader() {
        return PreCraneSharedMapSession.SERVICE_HEADER;
    }

    @Override
    protected String getSessionMessageMimeType() {
        return PreCraneSharedMapSession.MIME_TYPE;
    }

    @Override
    protected void handleMediaSessionFailed() {
        abortSession(TERMINATION_BY_SYSTEM);
    }

    @Override
    protected boolean processSendActionsRetry() {
        return false;
    }

}
