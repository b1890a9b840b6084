/*
 * Originating shared sketch session for the pre-crane variant. It reuses the base originating flow
 * but takes its feature tags, service header, MIME type and text/plain accept types from the
 * PreCraneSharedSketchSession constants. It also uses the pre-crane media handshake and aborts
 * instead of reconnecting when media fails.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.sketch;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.callshare.MediaSessionHandshake;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.ActionsVersion;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;

public class PreCraneOriginatingSharedSketchSession extends OriginatingSharedSketchSession {

    public PreCraneOriginatingSharedSketchSession(EnrichedCallingService imsService, String contact,
                                                  EnrichedCallLog.LogEntry callLogEntry) {
        super(imsService, SipUtils.formatNumberToSipUri(contact), callLogEntry);
        // Runs after the SharedSketchSession constructor, so it replaces the sketch XML accept
        // type set there with text/plain.
        setAcceptTypes(PreCraneSharedSketchSession.ACCEPT_TYPES);
    }

    @Override
    protected MediaSessionHandshake createMediaSessionHandshake() {
        return new MediaSessionHandshake.PreCraneMediaSessionHandshake(this, this);
    }

    @Override
    public String[] getAcceptContactTags() {
        // Accept-contact tags are the same two tags as the feature tags: the IARI tag and the ICSI
        // service tag.
        return getFeatureTags();
    }

    @Override
    public ActionsVersion getActionsVersion() {
        return ActionsVersion.PreCrane;
    }

    @Override
    public String getFeatureTag() {
        return PreCraneSharedSketchSession.FEATURE_TAG;
    }

    @Override
    public String[] getFeatureTags() {
        return PreCraneSharedSketchSession.FEATURES;
    }

    @Override
    public String getServiceHeader() {
        return PreCraneSharedSketchSession.SERVICE_HEADER;
    }

    @Override
    protected String getSessionMessageMimeType() {
        return PreCraneSharedSketchSession.MIME_TYPE;
    }

    @Override
    protected void handleMediaSessionFailed() {
        // Unlike SharedSketchSession, no reconnect is tried, even after the invitation was
        // accepted.
        abortSession(TERMINATION_BY_SYSTEM);
    }

    @Override
    protected boolean processSendActionsRetry() {
        return false;
    }
}
