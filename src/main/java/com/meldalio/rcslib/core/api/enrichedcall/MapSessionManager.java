/*
 * Exposes one shared-map call-share session as a MapControl and receives its events as a
 * CallShareDrawingSessionListener. Outgoing operations (markers, position, bounds, drawings,
 * removals, undo) go through selectSession. It prefers the newest usable secondary session from a
 * reconnection and otherwise falls back to the primary session passed to the constructor. Events
 * from the primary session, and actions forwarded from secondary sessions by
 * SecondarySessionListener, are converted and passed to the single MapListener. When the primary
 * session is aborted, fails or is closed by the remote side, each secondary session is aborted on
 * its own SessionAbortThread.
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
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Bounds;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Drawing;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Marker;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Remove;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.User;
import com.brasavik.rcs.core.ims.service.ec.callshare.map.SharedMapSession;
import com.brasavik.rcs.provider.eventlogs.EventLogData;
import com.brasavik.rcs.provider.sharing.RichCall;
import com.brasavik.rcs.utils.StringUtils;
import com.meldalio.rcslib.core.api.ApiException;
import com.meldalio.rcslib.core.api.ec.callshare.map.MapControl;
import com.meldalio.rcslib.core.api.ec.callshare.map.MapListener;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.BoundsAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.CloseAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.DrawingAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.MapAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.MarkerAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.RemoveAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.UndoAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.UserAction;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

final class MapSessionManager implements CallShareDrawingSessionListener, MapControl {

    /**
     * Guards listener and secondarySessions. SecondarySessionListener synchronizes on this same
     * object when it removes a finished secondary session, so the list never changes while
     * selectSession or an event handler walks it.
     */
    final Object lock = new Object();
    private MapListener listener;
    private SharedMapSession session;
    /**
     * Sessions received through handleSessionReconnection, in arrival order, so the last entry is
     * the newest. It is package-private so SecondarySessionListener can remove entries while
     * holding lock.
     */
    List<SharedMapSession> secondarySessions;

    public MapSessionManager(SharedMapSession session) {
        this.session = session;
        this.secondarySessions = new ArrayList<SharedMapSession>();
    }

    /**
     * Runs the abort on a new thread, so the caller, often an event handler holding lock, does not
     * wait for abortSession to return.
     */
    private void abortSessionAsync(final SharedMapSession session, final int reason) {
        (new SessionAbortThread(this, session, reason)).start();
    }

    /**
     * Only STATE_ESTABLISHED counts; a session still being set up or already ended is treated as
     * inactive.
     */
    private static boolean isSessionActive(final SharedMapSession session) {
        return session.getSessionState() == ImsServiceSession.STATE_ESTABLISHED;
    }

    /**
     * Walks secondarySessions from the end, so the most recent reconnection is tried first, and
     * takes the first that is established with its media session open. Example: with secondaries
     * [A, B] both usable, B is returned; if only A is usable, A is returned; if neither is, the
     * primary session is returned whatever its state, and callers check isSessionActive
     * themselves.
     */
    private SharedMapSession selectSession() {
        SharedMapSession selectedSession = null;
        synchronized (lock) {
            for (int i = secondarySessions.size() - 1; i >= 0; i--) {
                final SharedMapSession session = secondarySessions.get(i);
                if (isSessionActive(session) && session.isMediaSessionOpened()) {
                    selectedSession = session;
                    break;
                }
            }
        }
        if (selectedSession != null) {
            Timber.v("Selected secondary session.");
            return selectedSession;
        }
        Timber.v("Selected primary session.");
        return this.session;
    }


    /**
     * Only called from event handlers that already hold lock; each abort uses
     * TERMINATION_BY_SYSTEM and runs on its own thread.
     */
    private void abortSecondarySessions() {
        for (SharedMapSession s : secondarySessions) {
            abortSessionAsync(s, ImsServiceSession.TERMINATION_BY_SYSTEM);
        }
    }

    /**
     * Always the primary session's ID, even when a secondary session carries the traffic.
     */
    @Override
    public final String getMapId() {
        return session.getSessionID();
    }

    /**
     * Picks the target with selectSession and refuses to send unless it is established. Any
     * failure, that refusal included, is rethrown as an ApiException carrying only the message.
     * Returns the marker ID produced by sendMarker. moveTo, setBounds, drawPath, removeMarker and
     * undo follow the same pattern.
     */
    @Override
    public final String createMarker(final double lat, final double lng, final String title, final String snippet) throws ApiException {
        try {
            SharedMapSession session = selectSession();
            if (!isSessionActive(session)) throw new Exception("Unable to add new map marker. Invalid session state!");
            Timber.v("Add marker to map: { " +
                    "lat:" + lat + ", " +
                    "lng:" + lng + ", " +
                    "title:" + title + ", " +
                    "snippet:" + snippet + " }");
            return session.sendMarker(lat, lng, title, snippet);
        } catch (Exception e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Passes the coordinates to sendUser on the selected session.
     */
    @Override
    public final void moveTo(final double lat, final double lng) throws ApiException {
        try {
            SharedMapSession session = selectSession();
            if (!isSessionActive(session)) throw new Exception("Unable send 'My position'. Invalid session state!");
            Timber.v("Send current user position: { lat:" + lat + ", lng:" + lng + " }");
            session.sendUser(lat, lng);
        } catch (Exception e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * The four values reach sendBounds unchanged and in the same order, with no check that they
     * form a valid box.
     */
    @Override
    public final void setBounds(final double southLat, final double southLng, final double northLat, final double northLng) throws ApiException {
        try {
            SharedMapSession session = selectSession();
            if (!isSessionActive(session)) throw new Exception("Unable to set map bounds. Invalid session state!");
            Timber.v("Set map bounds: { " +
                    "south-lat:" + southLat + ", " +
                    "south-lng:" + southLng + "," +
                    "north-lat:" + northLat + ", " +
                    "north-lng:" + northLng + " }");
            session.sendBounds(southLat, southLng, northLat, northLng);
        } catch (Exception e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Width, colour, fill flag and the path points are handed to sendDrawing as given.
     */
    @Override
    public final void drawPath(final float width, final int color, final boolean fill, final PointF[] path) throws ApiException {
        try {
            SharedMapSession session = selectSession();
            if (!isSessionActive(session)) throw new Exception("Unable to draw points. Invalid session state!");
            Timber.v("Draw points on maps");
            session.sendDrawing(width, color, fill, path);
        } catch (Exception e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Stores the listener and registers this manager on the primary session only. Secondary
     * sessions report through their own SecondarySessionListener instead.
     */
    @Override
    public final void setListener(final MapListener listener) {
        Timber.v("Add an event listener");
        synchronized (lock) {
            this.listener = listener;
            this.session.addListener(this);
        }
    }

    /**
     * The marker ID is not checked locally; the removal is simply sent over the selected session.
     */
    @Override
    public final void removeMarker(final String markerId) throws ApiException {
        try {
            final SharedMapSession session = selectSession();
            if (!isSessionActive(session)) throw new Exception("Unable to remove map marker. Invalid session state!");
            Timber.v("Remove marker from map: { id:" + markerId + " }");
            session.sendRemove(markerId);
        } catch (final Exception e) {
            throw new ApiException(e.getMessage());
        }

    }

    /**
     * Takes the primary session's remote contact URI, extracts its number part with SipUtils and
     * parses that into a PhoneNumber.
     */
    @Override
    public final PhoneNumber getPhoneNumber() {
        return PhoneNumber.parse(SipUtils.extractNumberFromUri(session.getRemoteContact()));
    }

    /**
     * Unlike the send methods, this uses the primary session directly and does not check its state
     * first.
     */
    @Override
    public final void saveSnapshot(String path) throws ApiException {
        try {
            Timber.v("Save shared map snapshot: { filePath: " + path + " }");
            session.saveSnapshot(path);
        } catch (final Exception e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * True when the session that selectSession would pick is established. A usable secondary
     * session therefore counts, and with none, the primary session's own state decides.
     */
    @Override
    public final boolean isActive() {
        return isSessionActive(selectSession());
    }

    /**
     * accept, reject and cancel act on the primary session only.
     */
    @Override
    public final void accept() {
        Timber.v("Accept session invitation");
        session.acceptSession();
    }

    /**
     * Marks the session ID as STATUS_CANCELED through RichCall before rejecting the invitation
     * with code 603.
     */
    @Override
    public final void reject() {
        Timber.v("Reject session invitation");
        RichCall.getInstance()
                .setStatus(
                        session.getSessionID(),
                        EventLogData.STATUS_CANCELED);
        session.rejectSession(603);
    }

    /**
     * Returns at once; the abort runs on its own thread with TERMINATION_BY_USER.
     */
    @Override
    public final void cancel() {
        Timber.v("Cancel session");
        abortSessionAsync(session, ImsServiceSession.TERMINATION_BY_USER);
    }

    /**
     * The undo goes over the selected session, which may be a secondary one rather than the
     * primary.
     */
    @Override
    public final void undo() throws ApiException {
        try {
            final SharedMapSession session = selectSession();
            if (!isSessionActive(session)) throw new Exception("Unable to undo sharing action. Invalid session state!");
            Timber.v("Call undo last action");
            session.sendUndo();
        } catch (final Exception e) {
            throw new ApiException(e.getMessage());
        }


    }

    /**
     * Both steps run under lock, and handlers read listener under the same lock, so once this
     * returns no handler calls the old listener.
     */
    @Override
    public final void removeListener() {
        Timber.v("Remove an event listener");
        synchronized (lock) {
            this.session.removeListener(this);
            this.listener = null;
        }
    }

    // Listener events of the primary session /////////////////////////////////////////////////

    @Override
    public final void handleSessionAborted(final int reason) {
        // Reports the reason to the listener, then aborts all secondary sessions, both under lock.
        synchronized (lock) {
            Timber.v("Session {%s} aborted; reason: %d", session, reason);
            if (this.listener != null) {
                this.listener.onAborted(reason);
            } else {
                Timber.v("Not possible notify any listener.");
            }
            abortSecondarySessions();
        }
    }

    @Override
    public final void handleSessionReceiveData(byte[] bytes, String s) {
        // Received data is ignored
    }

    @Override
    public final void handleSessionReconnection(CallShareDrawingSession callShareDrawingSession) {
        // Any other CallShareDrawingSession type is logged and ignored.
        if (!(callShareDrawingSession instanceof SharedMapSession)) {
            Timber.v("Can't handle session reconnection. Invalid reconnect session instance.");
            return;
        }

        Timber.v("Received a reconnection for session {%s}", callShareDrawingSession);

        synchronized (lock) {
            if (this.listener != null) {
                this.listener.onReconnected(callShareDrawingSession.getSessionID());
            } else {
                Timber.v("Not possible notify any listener.");
            }

            // The new session gets its own SecondarySessionListener and is appended last, which
            // makes it the first candidate in selectSession once it is established with open
            // media.
            SharedMapSession s = (SharedMapSession)callShareDrawingSession;
            s.addListener(new SecondarySessionListener(this, s));
            secondarySessions.add(s);
        }
    }

    @Override
    public final void handleSessionStarted() {
        synchronized (lock) {
            Timber.v("Session started");
            if (listener != null) {
                this.listener.onStarted();
            } else {
                Timber.v("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void handleSessionActionsReceived(final Actions actions) {
        // Serves both the primary session and, through SecondarySessionListener, each secondary
        // session. Each Action is mapped by type to its MapAction, and types not listed are
        // dropped. If nothing remains, the listener is not called. Example: a batch of Undo, an
        // unlisted type and Marker yields an array of two, UndoAction then MarkerAction, in
        // received order.
        synchronized (lock) {
            Timber.v("New actions received!");
            final List<MapAction> mapActionList = new ArrayList<MapAction>();
            for (final Action sessionAction : actions) {
                MapAction mapAction = null;
                switch (sessionAction.getType()) {
                    case Close:
                        mapAction = new CloseAction();
                        break;
                    case Undo:
                        mapAction = new UndoAction();
                        break;
                    case Remove:
                        mapAction = new RemoveAction(((Remove) sessionAction).getId());
                        break;
                    case Drawing:
                        mapAction = new DrawingAction((Drawing) sessionAction);
                        break;
                    case Marker:
                        mapAction = new MarkerAction((Marker) sessionAction);
                        break;
                    case User:
                        mapAction = new UserAction((User) sessionAction);
                        break;
                    case Bounds:
                        mapAction = new BoundsAction((Bounds) sessionAction);
                        break;
                    default:
                        break;
                }
                if (mapAction != null) {
                    mapActionList.add(mapAction);
                }
            }
            if (mapActionList.isEmpty()) {
                return;
            }
            final MapAction[] mapActionsArray = mapActionList.toArray(new MapAction[mapActionList.size()]);
            if (listener != null) {
                listener.onActions(mapActionsArray);
            } else {
                Timber.v("Not possible notify any listener.");
            }
        }
    }

    @Override
    public final void handleSessionError(final ImsServiceError error) {
        // Only the numeric error code reaches the listener; the secondary sessions are then
        // aborted.
        synchronized (lock) {
            Timber.v("Session error %s", error.getErrorCode());
            if (listener != null) {
                listener.onError(error.getErrorCode());
            } else {
                Timber.v("Not possible notify any listener.");
            }

            abortSecondarySessions();
        }
    }

    @Override
    public final void handleSessionTerminatedByRemote() {
        // Reported to the listener as onClosed, after which the secondary sessions are aborted.
        synchronized (lock) {
            Timber.v("Session {%s} terminated by remote", session);
            if (listener != null) {
                listener.onClosed();
            } else {
                Timber.v("Not possible notify any listener.");
            }

            abortSecondarySessions();
        }
    }

    @Override
    public final String toString() {
        // Identifies the manager by the primary session's ID.
        return StringUtils.generateSessionDebugString(this, session.getSessionID());
    }
}
