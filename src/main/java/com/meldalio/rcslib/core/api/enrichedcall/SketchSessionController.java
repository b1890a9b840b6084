/*
 * Adapts a primary shared sketch session, plus any secondary sessions that arrive as
 * reconnections, to the SketchSession API. Drawing, background, image and undo requests go to the
 * session that selectActiveSession picks, and fail with ApiException unless that session is
 * established. Accept, reject, cancel, snapshots and canvas width act only on the primary. Once
 * setListener registers this object with the primary, its callbacks become SketchListener calls
 * and event log status updates. An abort, error or remote end also aborts every secondary. One
 * lock guards the listener and the secondary list, and SecondarySessionListener2 shares it.
 */
package com.meldalio.rcslib.core.api.enrichedcall;

import android.graphics.PointF;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.core.ims.service.ImsServiceError;
import com.brasavik.rcs.core.ims.service.ImsServiceSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.CallShareDrawingSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.CallShareDrawingSessionListener;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Action;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Actions;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.BackgroundColor;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Drawing;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Image;
import com.brasavik.rcs.core.ims.service.ec.callshare.sketch.SharedSketchSession;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.StringUtils;
import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.SketchListener;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.SketchSession;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.BackgroundColorAction;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.CloseAction;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.DrawingAction;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.ImageAction;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.SketchAction;
import com.meldalio.rcslib.core.api.ec.callshare.sketch.action.UndoAction;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

final class SketchSessionController implements CallShareDrawingSessionListener, SketchSession {

    /**
     * Set and cleared under the lock, and read under it in every callback. When it is null, events
     * are only logged.
     */
    private SketchListener listener;
    /**
     * Package-visible so SecondarySessionListener2 can synchronize on it when it removes a
     * secondary session.
     */
    final Object lock = new Object();
    private SharedSketchSession primarySession;
    /**
     * Ordered oldest to newest reconnection. Entries are appended in handleSessionReconnection and
     * removed by each secondary's own listener.
     */
    List<SharedSketchSession> secondarySessions;

    public SketchSessionController(SharedSketchSession session) {
        this.primarySession = session;
        this.secondarySessions = new ArrayList<SharedSketchSession>();
    }

    /**
     * The thread's run() skips the abort when the session is null.
     */
    private void abortSessionAsync(SharedSketchSession s, int reason) {
        new SessionAbortThread2(this, s, reason).start();
    }

    private static boolean isEstablished(SharedSketchSession session) {
        return session.getSessionState() == ImsServiceSession.STATE_ESTABLISHED;
    }

    // Prefers the newest established secondary session with an open media session, else the primary one.
    private SharedSketchSession selectActiveSession() {
        SharedSketchSession selected = null;
        synchronized (this.lock) {
            // The scan runs from the last index down, so the most recent qualifying reconnection
            // wins. For example, with [A established and open, B established but media closed], B
            // fails the media check and A is chosen.
            for (int i = this.secondarySessions.size() - 1; i >= 0; i--) {
                SharedSketchSession session = this.secondarySessions.get(i);
                if (isEstablished(session) && session.isMediaSessionOpened()) {
                    selected = session;
                    break;
                }
            }
        }
        if (selected != null) {
            Timber.d("Selected secondary session.", new Object[0]);
            return selected;
        }
        // The primary is returned whatever its state, so callers must check isEstablished
        // themselves before sending.
        Timber.d("Selected primary session.", new Object[0]);
        return this.primarySession;
    }

    /**
     * This takes no lock itself. Each caller shown holds the lock while it runs. Each abort is
     * handed to its own thread, so the loop finishes without waiting on any session.
     */
    private void abortSecondarySessions() {
        for (SharedSketchSession sharedSketchSession : this.secondarySessions) {
            abortSessionAsync(sharedSketchSession, ImsServiceSession.TERMINATION_BY_SYSTEM);
        }
    }

    @Override
    public final String getSessionKey() {
        // The key is always the primary's ID, even while a secondary session is the one carrying
        // drawings.
        return this.primarySession.getSessionID();
    }

    @Override
    public final void addDrawing(float lineWidth, int lineColor, boolean eraser, PointF[] points) throws ApiException {
        // The invalid-state exception thrown inside this try is caught by the same handler. The
        // caller therefore always gets an ApiException holding only the message, and the original
        // cause is not kept.
        try {
            SharedSketchSession selectActiveSession = selectActiveSession();
            if (isEstablished(selectActiveSession)) {
                Timber.d("Draw points on sketch", new Object[0]);
                selectActiveSession.sendDrawing(lineWidth, lineColor, eraser, points);
                return;
            }
            throw new Exception("Unable to draw points. Invalid session state!");
        } catch (Exception e) {
            throw new ApiException(e.getMessage());
        }
    }

    @Override
    public final void setBackgroundColor(int color) throws ApiException {
        try {
            SharedSketchSession selectActiveSession = selectActiveSession();
            if (isEstablished(selectActiveSession)) {
                Timber.d("Set sketch background color: %s", Integer.valueOf(color));
                selectActiveSession.sendBackgroundColor(color);
                return;
            }
            throw new Exception("Unable to set new sketch background color. Invalid session state!");
        } catch (Exception e) {
            throw new ApiException(e.getMessage());
        }
    }

    @Override
    public final void setListener(SketchListener listener) {
        Timber.d("Add an event listener", new Object[0]);
        // Updating the listener under the lock keeps callbacks from seeing it change halfway
        // through notifying.
        synchronized (this.lock) {
            this.listener = listener;
            // Registers again on every call. removeListener() removes the registration.
            this.primarySession.addListener(this);
        }
    }

    @Override
    public final void saveSnapshot(String filePath) throws ApiException {
        try {
            Timber.d("Save shared sketch snapshot: { filePath: " + filePath + " }", new Object[0]);
            // Snapshots always come from the primary session, never from a secondary one.
            this.primarySession.saveSnapshot(filePath);
        } catch (Exception e) {
            throw new ApiException(e.getMessage());
        }
    }

    @Override
    public final void addImage(byte[] image) throws ApiException {
        try {
            SharedSketchSession selectActiveSession = selectActiveSession();
            if (isEstablished(selectActiveSession)) {
                selectActiveSession.setImage(image);
                return;
            }
            throw new Exception("Unable to set new sketch image. Invalid session state!");
        } catch (Exception e) {
            throw new ApiException(e.getMessage());
        }
    }

    @Override
    public final PhoneNumber getPhoneNumber() {
        // The number is taken from the remote contact's SIP URI before it is parsed into a
        // PhoneNumber.
        return PhoneNumber.parse(SipUtils.extractNumberFromUri(this.primarySession.getRemoteContact()));
    }

    @Override
    public final void setCanvasWidth(int width) throws ApiException {
        this.primarySession.setCanvasWidth(width);
    }

    @Override
    public final boolean isActive() {
        // A secondary session is selected only when it is established and its media is open. So
        // this is true whenever such a secondary exists; otherwise it reflects the primary's
        // state.
        return isEstablished(selectActiveSession());
    }

    @Override
    public final void accept() {
        Timber.d("Accept session invitation", new Object[0]);
        this.primarySession.acceptSession();
    }

    @Override
    public final void reject() {
        Timber.d("Reject session invitation", new Object[0]);
        // The status is recorded as canceled before the rejection is sent; 603 is the SIP Decline
        // response code.
        RichCall.getInstance().setStatus(primarySession.getSessionID(), EventLogData.STATUS_CANCELED);
        this.primarySession.rejectSession(603);
    }

    @Override
    public final void cancel() {
        Timber.d("Cancel session", new Object[0]);
        // The abort happens off the calling thread, so this returns before the session has
        // actually ended.
        abortSessionAsync(this.primarySession, ImsServiceSession.TERMINATION_BY_USER);
    }

    @Override
    public final void undo() throws ApiException {
        try {
            SharedSketchSession selectActiveSession = selectActiveSession();
            if (isEstablished(selectActiveSession)) {
                Timber.d("Call undo last action", new Object[0]);
                selectActiveSession.sendUndo();
                return;
            }
            throw new Exception("Unable to undo sharing action. Invalid session state!");
        } catch (Exception e) {
            throw new ApiException(e.getMessage());
        }
    }

    @Override
    public final void removeListener() {
        Timber.d("Remove an event listener", new Object[0]);
        // Deregistering before clearing the field stops further primary callbacks from reaching
        // this object.
        synchronized (this.lock) {
            this.primarySession.removeListener(this);
            this.listener = null;
        }
    }

    @Override
    public final void handleSessionAborted(int reason) {
        synchronized (this.lock) {
            Timber.d("Session {%s} aborted; reason: %d", this.primarySession, Integer.valueOf(reason));
            // An abort is logged as canceled, while a remote termination is logged as terminated.
            // An error records no status.
            RichCall.getInstance().setStatus(primarySession.getSessionID(), EventLogData.STATUS_CANCELED);
            if (this.listener != null) {
                this.listener.onAborted(reason);
            } else {
                Timber.d("Not possible notify any listener.", new Object[0]);
            }
            // Once the primary is aborted, no secondary session is kept alive.
            abortSecondarySessions();
        }
    }

    @Override
    public final void handleSessionActionsReceived(Actions actions) {
        synchronized (this.lock) {
            Timber.d("New actions received!", new Object[0]);
            // Actions keep their received order. For example, [Drawing, an unlisted type, Undo]
            // becomes [DrawingAction, UndoAction].
            List<SketchAction> arrayList = new ArrayList<SketchAction>();
            for (Action action : actions) {
                SketchAction sketchDrawingAction;
                switch (action.getType()) {
                    case Drawing:
                        sketchDrawingAction = new DrawingAction((Drawing) action);
                        arrayList.add(sketchDrawingAction);
                        break;
                    case Undo:
                        sketchDrawingAction = new UndoAction();
                        arrayList.add(sketchDrawingAction);
                        break;
                    case BackgroundColor:
                        sketchDrawingAction = new BackgroundColorAction((BackgroundColor) action);
                        arrayList.add(sketchDrawingAction);
                        break;
                    case Image:
                        sketchDrawingAction = new ImageAction((Image) action);
                        arrayList.add(sketchDrawingAction);
                        break;
                    case Close:
                        sketchDrawingAction = new CloseAction();
                        arrayList.add(sketchDrawingAction);
                        break;
                    // Action types with no case above are dropped without any notice.
                    default:
                        break;
                }
            }
            // If every action was dropped, or the batch was empty, the listener is not called at
            // all.
            if (!arrayList.isEmpty()) {
                SketchAction[] sketchActionArr = arrayList.toArray(new SketchAction[arrayList.size()]);
                if (this.listener != null) {
                    this.listener.onActionsReceived(sketchActionArr);
                } else {
                    Timber.d("Not possible notify any listener.", new Object[0]);
                }
            }
        }
    }

    @Override
    public final void handleSessionError(ImsServiceError error) {
        synchronized (this.lock) {
            // Only the numeric error code reaches the listener.
            Timber.d("Session error %s", Integer.valueOf(error.getErrorCode()));
            if (this.listener != null) {
                this.listener.onError(error.getErrorCode());
            } else {
                Timber.d("Not possible notify any listener.", new Object[0]);
            }
            abortSecondarySessions();
        }
    }

    /**
     * Data forwarded from secondary sessions through SecondarySessionListener2 also arrives here,
     * where it has no effect.
     */
    @Override
    public final void handleSessionReceiveData(byte[] data, String role) {
    }

    @Override
    public final void handleSessionReconnection(CallShareDrawingSession reconnected) {
        synchronized (this.lock) {
            // Only SharedSketchSession instances can become secondaries; any other reconnected
            // session is only logged.
            if (reconnected instanceof SharedSketchSession) {
                Timber.d("Received a reconnection for session {%s}", reconnected);
                if (this.listener != null) {
                    this.listener.onReconnected(reconnected.getSessionID());
                } else {
                    Timber.d("Not possible notify any listener.", new Object[0]);
                }
                SharedSketchSession secondary = (SharedSketchSession) reconnected;
                // The secondary gets its own listener rather than this object. Its data and
                // actions therefore come back through the forwarding methods, and its end removes
                // it from the list without running this object's primary-session handlers.
                secondary.addListener(new SecondarySessionListener2(this, secondary));
                // Appending puts this session at the end of the list, where selectActiveSession
                // checks first.
                this.secondarySessions.add(secondary);
                return;
            }
            Timber.d("Can't handle session reconnection. Invalid reconnect session instance.", new Object[0]);
        }
    }

    @Override
    public final void handleSessionStarted() {
        synchronized (this.lock) {
            Timber.d("Session started", new Object[0]);
            if (this.listener != null) {
                this.listener.onStarted();
            } else {
                Timber.d("Not possible notify any listener.", new Object[0]);
            }
        }
    }

    @Override
    public final void handleSessionTerminatedByRemote() {
        synchronized (this.lock) {
            Timber.d("Session {%s} terminated by remote", this.primarySession);
            // Marked as terminated rather than canceled, since the remote side ended the session.
            RichCall.getInstance().setStatus(primarySession.getSessionID(), EventLogData.STATUS_TERMINATED);
            if (this.listener != null) {
                this.listener.onEnded();
            } else {
                Timber.d("Not possible notify any listener.", new Object[0]);
            }
            abortSecondarySessions();
        }
    }

    @Override
    public final String toString() {
        // The debug string is keyed on the primary session's ID.
        return StringUtils.generateSessionDebugString(this, this.primarySession.getSessionID());
    }
}
