/*
 * Incoming shared map session for the pre-crane variant. It runs the terminating flow of
 * TerminatingSharedMapSession but reports the PreCraneSharedMapSession feature tags, service
 * header and MIME types and uses the pre-crane handshake and actions version. It aborts on media
 * session failure without the reconnect attempt of the base class, and it returns false for action
 * send retries.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.map;

import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.callshare.MediaSessionHandshake;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.ActionsVersion;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;

public class PreCraneTerminatingSharedMapSession extends TerminatingSharedMapSession {

    public PreCraneTerminatingSharedMapSession(EnrichedCallingService enrichedCallingService, SipRequest invite, EnrichedCallLog.LogEntry infosCallHistoryEntry) {
        super(enrichedCallingService, invite, infosCallHistoryEntry);
        // This runs after the base constructors have set the shared map document type, so the
        // text/plain list is applied last.
        setAcceptTypes(PreCraneSharedMapSession.ACCEPT_TYPES);
    }

    @Override
    protected MediaSessionHandshake createMediaSessionHandshake() {
        return new MediaSessionHandshake.PreCraneMediaSessionHandshake(this, this);
    }

    @Override
    public String[] getAcceptContactTags() {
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
        // Aborting with TERMINATION_BY_SYSTEM here replaces the reconnect attempt that
        // SharedMapSession makes for accepted sessions.
        abortSession(TERMINATION_BY_SYSTEM);
    }

    @Override
    protected boolean processSendActionsRetry() {
        return false;
    }

}
