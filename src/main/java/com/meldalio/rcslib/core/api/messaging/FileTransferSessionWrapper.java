/*
 * Wraps one FileSharingSession behind the FileTransfer2 API and, once registered as that session's
 * listener, relays its events to a single MessagingListener. Commands such as accept, reject and
 * cancel pass straight to the session, while the state queries read its direction and state. Event
 * handlers and listener changes share one lock, so callbacks see a listener that is set or cleared
 * consistently; each handler forwards only while a listener is present and otherwise just logs.
 * Events reach the listener only after addEventListener has registered the wrapper on the session,
 * and every forwarded event carries the remote ChatId and the session ID.
 */
package com.meldalio.rcslib.core.api.messaging;

import android.support.annotation.NonNull;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.im.filetransfer.FileSharingError;
import com.brasavik.rcs.core.ims.service.im.filetransfer.FileSharingSession;
import com.brasavik.rcs.core.ims.service.im.filetransfer.FileSharingSessionListener;
import com.brasavik.rcs.core.ims.service.im.filetransfer.http.HttpFileTransferSession;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.messaging.RichMessaging;
import com.brasavik.rcs.utils.StringUtils;
import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import timber.log.Timber;

final class FileTransferSessionWrapper implements FileSharingSessionListener, FileTransfer2 {
    /**
     * Guards listener and the session registration; it is held for the whole of each callback, so
     * the MessagingListener is called while it is held.
     */
    private final Object lock = new Object();
    /**
     * Holds at most one listener: null until addEventListener runs and again after
     * removeEventListener.
     */
    private MessagingListener listener;
    private FileSharingSession session;
    
    FileTransferSessionWrapper(FileSharingSession session) {
        this.session = session;
    }
    
    
    /**
     * Group sessions are keyed by contribution ID, one-to-one sessions by the number taken from
     * the remote contact's SIP URI; each forwarding handler builds the ChatId this way at the
     * moment of the call.
     */
    private final ChatId getRemoteChatId() {
        if (session.isGroupChat()) {
            return ChatIdFactory.groupChatId(session.getContributionID());
        }
        return ChatIdFactory.singleChatId(SipUtils.extractNumberFromUri(session.getRemoteContact()));
    }
    
    @Override
    public final String getSessionId() {
        return session.getSessionID();
    }
    
    @Override
    public final void addEventListener(@NonNull MessagingListener messagingListener) {
        Timber.v("Add an event listener", new Object[0]);
        // A second call replaces the stored listener and registers this wrapper on the session
        // again.
        synchronized (this.lock) {
            this.listener = messagingListener;
            this.session.addListener(this);
        }
    }
    
    @Override
    public final boolean isIncoming() {
        return session.getSessionDirection() == 1;
    }
    
    @Override
    public final boolean isEstablished() {
        return session.getSessionState() == ImsServiceSession.STATE_ESTABLISHED;
    }
    
    @Override
    public final boolean isTerminated() {
        // 1 (established) and 3 (pending) are the live states of ImsServiceSession.
        int state = session.getSessionState();
        // For a pending session both isEstablished and isTerminated are false; any state other
        // than these two makes isTerminated true.
        return state != ImsServiceSession.STATE_ESTABLISHED && state != ImsServiceSession.STATE_PENDING;
    }

    @Override
    public final byte[] getThumbnail() {
        return session.getThumbnail();
    }
    
    @Override
    public final void acceptSession() {
        Timber.v("Accept session invitation", new Object[0]);
        session.acceptSession();
    }
    
    @Override
    public final void rejectSession() {
        Timber.v("Reject session invitation", new Object[0]);
        // The event log entry is marked canceled before the session is rejected with SIP status
        // 603 (Decline).
        RichMessaging.getInstance().updateFileTransferStatus(session.getSessionID(), EventLogData.STATUS_CANCELED, this.session.getRemoteContact());
        session.rejectSession(603);
    }
    
    @Override
    public final void cancelSession() {
        Timber.v("Cancel session", new Object[0]);
        // Once the file has been fully transferred, cancelling does nothing; otherwise the session
        // is aborted with the user-termination reason.
        if (session.isFileTransfered()) {
            return;
        }
        session.abortSession(ImsServiceSession.TERMINATION_BY_USER);
    }
    
    @Override
    public final void removeEventListener() {
        Timber.v("Remove an event listener", new Object[0]);
        // Unregisters from the session and clears the listener under the lock, so a callback
        // already inside the lock finishes with the old listener, and any that arrives afterwards
        // only logs.
        synchronized (this.lock) {
            session.removeListener(this);
            this.listener = null;
        }
    }
    
    @Override
    public final void handleFileTransferPaused() {
        synchronized (this.lock) {
            Timber.v("Transfer paused for %s", this);
            if (listener != null) {
                getRemoteChatId();
                session.getSessionID();
            } else {
                Timber.v("Not possible notify any listener.", new Object[0]);
            }
            return;
        }
    }
    
    @Override
    public final void handleFileTransferResumed() {
        synchronized (this.lock) {
            Timber.v("Transfer resumed for %s", this);
            if (listener != null) {
                getRemoteChatId();
                session.getSessionID();
            } else {
                Timber.v("Not possible notify any listener.", new Object[0]);
            }
            return;
        }
    }
    
    @Override
    public final void handleFileTransfered(final String content) {
        synchronized (this.lock) {
            String format = "Content " + content + " transferred in " + this;
            Timber.v(format, new Object[0]);
            if (listener != null) {
                // The sender number, content URL, MIME type parsed from the content encoding, and
                // subtype are all read from the session at this moment, not from the content
                // argument, which is only logged.
                listener.onFileTransferred(getRemoteChatId(), session.getSessionID(), PhoneNumber.parse(SipUtils.extractNumberFromUri(session.getRemoteContact())), session.getContent().getUrl(), MimeType.fromMimeType(session.getContent().getEncoding()), session.getContent().getSubType());
            } else {
                Timber.v("Not possible notify any listener.", new Object[0]);
            }
            return;
        }
    }
    
    @Override
    public final void handleSessionAborted(final int reason) {
        synchronized (this.lock) {
            String format = "Session aborted (reason " + reason + ")";
            Timber.v(format, new Object[0]);
            if (listener != null) {
                // The flag tells the listener whether the session is HTTP-based; the abort reason
                // is passed through unchanged.
                listener.onSessionAborted(getRemoteChatId(), session.getSessionID(), session instanceof HttpFileTransferSession, reason);
            } else {
                Timber.v("Not possible notify any listener.", new Object[0]);
            }
            return;
        }
    }
    
    @Override
    public final void handleSessionStarted() {
        synchronized (this.lock) {
            Timber.v("Session started", new Object[0]);
            if (listener != null) {
                listener.onSessionStarted(getRemoteChatId(), session.getSessionID());
            } else {
                Timber.v("Not possible notify any listener.", new Object[0]);
            }
            return;
        }
    }
    
    @Override
    public final void handleSessionTerminatedByRemote() {
        synchronized (this.lock) {
            Timber.v("Session terminated by remote", new Object[0]);
            if (listener != null) {
                // Remote termination is reported through onSessionTerminated, separately from
                // onSessionAborted.
                listener.onSessionTerminated(getRemoteChatId(), session.getSessionID());
            } else {
                Timber.v("Not possible notify any listener.", new Object[0]);
            }
            return;
        }
    }
    
    @Override
    public final void handleTransferError(final FileSharingError transferError) {
        synchronized (this.lock) {
            String message = "Sharing error " + transferError.getErrorCode() + " for " + this;
            Timber.v(message, new Object[0]);
            if (listener != null) {
                // Only the numeric error code reaches the listener.
                listener.onTransferError(getRemoteChatId(), session.getSessionID(), transferError.getErrorCode());
            } else {
                Timber.v("Not possible notify any listener.", new Object[0]);
            }
            return;
        }
    }
    
    @Override
    public final void handleTransferProgress(final long currentSize, final long totalSize) {
        synchronized (this.lock) {
            if (listener != null) {
                // Sizes are forwarded as the session reports them, and nothing is logged when a
                // listener is present.
                listener.onTransferProgress(getRemoteChatId(), session.getSessionID(), currentSize, totalSize);
            } else {
                Timber.v("Not possible notify any listener.", new Object[0]);
            }
            return;
        }
    }
    
    @Override
    public final String toString() {
        // Used by the log lines above that print this wrapper, giving a debug string with the
        // session ID.
        return StringUtils.generateSessionDebugString(this, session.getSessionID());
    }
}
