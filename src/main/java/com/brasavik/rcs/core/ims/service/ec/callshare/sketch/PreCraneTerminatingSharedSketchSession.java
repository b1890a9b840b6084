/*
 * Terminating counterpart of the pre-crane originating session. The inherited terminating flow
 * answers the INVITE, while this class supplies the pre-crane tags, service header, MIME type and
 * text/plain accept types, the pre-crane media handshake, and an immediate abort on media failure.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.sketch;

import com.brasavik.rcs.core.ims.protocol.sip.SipRequest;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.callshare.MediaSessionHandshake;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.ActionsVersion;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;

public class PreCraneTerminatingSharedSketchSession extends TerminatingSharedSketchSession {

    public PreCraneTerminatingSharedSketchSession(EnrichedCallingService imsService,
                                                  SipRequest invite, EnrichedCallLog.LogEntry callLogEntry) {
        super(imsService, invite, callLogEntry);
        // Overrides the sketch XML accept type that the SharedSketchSession constructor set just
        // before.
        setAcceptTypes(PreCraneSharedSketchSession.ACCEPT_TYPES);
    }

    @Override
    protected MediaSessionHandshake createMediaSessionHandshake() {
        return new MediaSessionHandshake.PreCraneMediaSessionHandshake(this, this);
    }

    @Override
    public String[] getAcceptContactTags() {
        // Reuses the feature tag pair as accept-contact tags.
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
        // Media failure always aborts with TERMINATION_BY_SYSTEM, skipping the reconnect path of
        // the base class.
        abortSession(TERMINATION_BY_SYSTEM);
    }

    @Override
    protected boolean processSendActionsRetry() {
        return false;
    }
}
