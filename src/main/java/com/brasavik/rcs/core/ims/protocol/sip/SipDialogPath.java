package com.brasavik.rcs.core.ims.protocol.sip;

import java.util.Vector;

/**
 * SIP dialog path: the state that requests of one dialog share (Call-ID, CSeq, tags, target,
 * parties and route set), the SDP of both sides and the state of the session it carries.
 */
public class SipDialogPath {

    /**
     * SIP stack interface
     */
    private final SipInterface stack;

    /**
     * Call-ID
     */
    private final String callId;

    /**
     * Local CSeq number
     */
    private long cseq;

    /**
     * Local tag
     */
    private String localTag;

    /**
     * Remote tag
     */
    private String remoteTag = null;

    /**
     * Target URI (request URI of the requests sent in the dialog)
     */
    private String target;

    /**
     * Local party
     */
    private String localParty;

    /**
     * Remote party
     */
    private String remoteParty;

    /**
     * Route set
     */
    private Vector<String> route;

    /**
     * INVITE that opened the session
     */
    private SipRequest invite = null;

    /**
     * Local content (SDP)
     */
    private String localContent = null;

    /**
     * Remote content (SDP)
     */
    private String remoteContent = null;

    /**
     * Session expire time in seconds (session timer)
     */
    private int sessionExpireTime = 0;

    private boolean sigEstablished = false;
    private boolean sessionEstablished = false;
    private boolean sessionCancelled = false;
    private boolean sessionTerminated = false;

    /**
     * Constructor
     *
     * @param stack SIP stack interface
     * @param callId Call-ID
     * @param cseq First CSeq number
     * @param target Target URI
     * @param localParty Local party
     * @param remoteParty Remote party
     * @param route Route set
     */
    public SipDialogPath(SipInterface stack, String callId, long cseq, String target, String localParty,
            String remoteParty, Vector<String> route) {
        this.stack = stack;
        this.callId = callId;
        this.cseq = cseq;
        this.target = target;
        this.localParty = localParty;
        this.remoteParty = remoteParty;
        this.route = route != null ? new Vector<>(route) : new Vector<String>();
        this.localTag = SipInterface.generateTag();
    }

    /**
     * Creates the dialog path of a dialog opened by the local side: CSeq starts at 1 and a new
     * local tag is drawn
     *
     * @param stack SIP stack interface
     * @param callId Call-ID
     * @param target Target URI
     * @param localParty Local party
     * @param remoteParty Remote party
     * @param route Route set
     * @return Dialog path
     */
    public static SipDialogPath createOriginatingDialogPath(SipInterface stack, String callId, String target,
            String localParty, String remoteParty, Vector<String> route) {
        return new SipDialogPath(stack, callId, 1, target, localParty, remoteParty, route);
    }

    /**
     * Creates the dialog path of a dialog opened by a received request: its Call-ID and CSeq,
     * the remote tag of its From, the Contact as target and the Record-Route headers as route
     * set
     *
     * @param stack SIP stack interface
     * @param request Received request (usually the INVITE)
     * @return Dialog path
     */
    public static SipDialogPath createTerminatingDialogPath(SipInterface stack, SipRequest request) {
        String target = request.getContactURI();
        if (target == null) {
            target = request.getFromUri();
        }
        Vector<String> route = new Vector<>(request.getHeaders("Record-Route"));
        SipDialogPath path = new SipDialogPath(stack, request.getCallId(), request.getCSeq(), target,
                request.getToAddress(), request.getFromAddress(), route);
        path.setRemoteTag(request.getFromTag());
        path.setInvite(request);
        return path;
    }

    public SipInterface getSipStack() {
        return stack;
    }

    public String getCallId() {
        return callId;
    }

    public synchronized long getCseq() {
        return cseq;
    }

    /**
     * Increments the local CSeq number for the next request of the dialog
     */
    public synchronized void incrementCseq() {
        cseq++;
    }

    public String getLocalTag() {
        return localTag;
    }

    public void setLocalTag(String tag) {
        this.localTag = tag;
    }

    public String getRemoteTag() {
        return remoteTag;
    }

    public void setRemoteTag(String tag) {
        this.remoteTag = tag;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getLocalParty() {
        return localParty;
    }

    public String getRemoteParty() {
        return remoteParty;
    }

    public Vector<String> getRoute() {
        return route;
    }

    public void setRoute(Vector<String> route) {
        this.route = route;
    }

    public SipRequest getInvite() {
        return invite;
    }

    public void setInvite(SipRequest invite) {
        this.invite = invite;
    }

    public String getLocalContent() {
        return localContent;
    }

    public void setLocalContent(String content) {
        this.localContent = content;
    }

    public String getRemoteContent() {
        return remoteContent;
    }

    public void setRemoteContent(String content) {
        this.remoteContent = content;
    }

    public int getSessionExpireTime() {
        return sessionExpireTime;
    }

    public void setSessionExpireTime(int seconds) {
        this.sessionExpireTime = seconds;
    }

    /**
     * The signalling of the dialog is established (2xx sent or received)
     */
    public void sigEstablished() {
        sigEstablished = true;
    }

    public boolean isSigEstablished() {
        return sigEstablished;
    }

    /**
     * The session is established (ACK sent or received)
     */
    public void sessionEstablished() {
        sessionEstablished = true;
    }

    public boolean isSessionEstablished() {
        return sessionEstablished;
    }

    /**
     * The session is cancelled before it was answered
     */
    public void sessionCancelled() {
        sessionCancelled = true;
    }

    public boolean isSessionCancelled() {
        return sessionCancelled;
    }

    /**
     * The session is terminated (BYE sent or received)
     */
    public void sessionTerminated() {
        sessionTerminated = true;
    }

    public boolean isSessionTerminated() {
        return sessionTerminated;
    }
}
