/*
 * Passes the events of an unanswered-call IMS session on to a single Observer. register stores the
 * observer and adds this adapter as a listener on the session, both under the lock. Every handler
 * that takes the lock keeps it while it logs and notifies, so an observer callback runs while the
 * lock is held. Only aborts and errors reach the observer, through onAborted and onError with the
 * error code. Start, remote termination and received data are only logged, and invitations and
 * ringing are ignored.
 */
package com.meldalio.rcslib.core.api.enrichedcall;

import android.content.Intent;

import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingServiceSessionListener;
import com.brasavik.rcs.core.ims.service.ec.callunanswered.CallUnansweredSession;
import com.brasavik.rcs.core.ims.service.ec.callunanswered.PreCraneCallUnansweredSession;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSessionError;
import com.brasavik.rcs.core.ims.service.extension.ExtensionServiceSessionListener;
import com.brasavik.rcs.utils.StringUtils;
import com.meldalio.rcslib.core.api.ec.observer.ObserverRegistrar;
import com.meldalio.rcslib.core.api.ec.observer.Observer;
import timber.log.Timber;

/**
 * Call Unanswered orientated session adapter.
 *
 */
final class CallUnansweredSessionAdapter implements EnrichedCallingServiceSessionListener, ExtensionServiceSessionListener, ObserverRegistrar {

    /**
     * This is null until register is called, and in that case the handlers only log. A later
     * register call replaces it.
     */
    private Observer listener;

    /**
     * This lock guards listener and is held across observer callbacks, so a slow observer holds up
     * the other events and any register call from another thread.
     */
    private final Object lock = new Object();

    /**
     * Either constructor sets this once. Both session types are stored as ImsServiceSession, so
     * the handlers treat them alike.
     */
    private ImsServiceSession session;

    /**
     * Creates a new adapter.
     *
     * @param session Call Information orientated session.
     */
    public CallUnansweredSessionAdapter(CallUnansweredSession session) {
        super();

        this.session = session;
    }

    /**
     * Creates a new adapter.
     *
     * @param session Call Information orientated session.
     */
    public CallUnansweredSessionAdapter(PreCraneCallUnansweredSession session) {
        super();

        this.session = session;
    }

    /** {@inheritDoc} */
    @Override
    public final void register(Observer callListener) {
        Timber.d("Add an event listener");

        synchronized (this.lock) {
            // The observer is stored before the adapter subscribes, so the first event delivered
            // already sees it. A repeated register call replaces the observer and calls
            // addListener again.
            this.listener = callListener;
            this.session.addListener(this);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void handleSessionStarted() {
        synchronized (this.lock) {
            Timber.d("Session started");

            // The observer has no start callback. The only extra step here is logging when no
            // observer is set.
            if (this.listener == null) {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void handleSessionError(ImsServiceError error) {
        notifyError(error);
    }

    /** {@inheritDoc} */
    @Override
    public final void handleSessionError(ExtensionServiceSessionError error) {
        // The extension error is passed to the ImsServiceError overload, so it is reported through
        // its error code like any IMS error.
        notifyError(error);
    }

    /** {@inheritDoc} */
    @Override
    public final void handleSessionInvited(String contact, Intent intent) {

    }

    /** {@inheritDoc} */
    @Override
    public final void handleSessionTerminatedByRemote() {
        synchronized (this.lock) {
            // The %s placeholder uses toString, which reads the session ID.
            Timber.d("Session {%s} terminated by remote", this);

            if (this.listener == null) {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void handleSessionReceiveData(byte[] data, String mime) {
        synchronized (this.lock) {
            Timber.d("New data received: %s", mime);

            if (this.listener == null) {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void handle180Ringing() {

    }

    /** {@inheritDoc} */
    @Override
    public final void handleSessionAborted(int reason) {
        synchronized (this.lock) {
            Timber.d("Session {%s} aborted; reason: %d", this, reason);

            // The reason is only logged.
            if (this.listener != null) {
                // onAborted takes no argument, so the observer cannot tell why the session ended.
                this.listener.onAborted();
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    /**
     * Notifies the listener that an error has occurred.
     *
     * @param error Call Information error.
     */
    final void notifyError(ImsServiceError error) {
        synchronized (this.lock) {
            // The same error code is logged and then passed to onError.
            Timber.d("Session error %s",
                    error.getErrorCode());

            if (this.listener != null) {
                this.listener.onError(error.getErrorCode());
            } else {
                Timber.d("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final String toString() {
        // This builds the debug text from the adapter and its session ID, and the log lines above
        // use it.
        return StringUtils.generateSessionDebugString(this, this.session.getSessionID());
    }
}
