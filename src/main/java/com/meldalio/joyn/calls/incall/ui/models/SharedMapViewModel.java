/*
 * Holds the state of a shared map session during a call and relays map actions in both directions.
 * initSession stores the phone number, the invitation flag and the session id, and then registers
 * on the event bus. A sticky connected FlagValue then calls startSession, which starts an outgoing
 * session, reconnects an existing one or accepts an invitation. Remote actions arrive through
 * SharedMapSessionListener and are posted to LiveData for drawings, markers, undo and bounds. The
 * send methods forward local position, drawings, erasures, bounds and undo to the session while it
 * is active, and markers whenever a session exists. onCleared unregisters the view model and
 * cancels the session.
 */
package com.meldalio.joyn.calls.incall.ui.models;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.calls.incall.PhoneNumberEvent;
import com.meldalio.joyn.calls.incall.MapMarker;
import com.meldalio.joyn.calls.incall.MapShape;
import com.meldalio.joyn.calls.incall.ui.InCallEvent;
import com.meldalio.joyn.common.ImageUtils;
import com.meldalio.joyn.location.LocationResponse;
import com.meldalio.rcslib.core.EventBusUtils;
import com.meldalio.rcslib.core.api.enrichedcall.EnrichedCallApi;
import com.meldalio.rcslib.core.api.ec.callshare.map.MapControl;
import com.meldalio.rcslib.core.api.ec.callshare.map.MapListenerAdapter;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.BoundsAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.DrawingAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.MarkerAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.RemoveAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.UserAction;
import com.meldalio.rcslib.core.settings.FlagValue;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

public class SharedMapViewModel extends AndroidViewModel {

    /**
     * The target of an outgoing session, and the number in the PhoneNumberEvent posted after
     * accepting an invitation.
     */
    String phoneNumber;
    /**
     * True when the view was opened for an incoming invitation identified by sessionId. It decides
     * between starting a session and accepting one in startSession.
     */
    private boolean invited = false;
    private String sessionId;

    /**
     * When true, bounds received from the remote are pushed to the view and local sendBounds calls
     * are skipped.
     */
    boolean followBounds;
    /**
     * The last bounds received from the remote, kept so setFollowBounds can replay them; null
     * until the first one arrives.
     */
    LatLngBounds bounds;
    LocationResponse location;
    /**
     * Receives InCallEvent.SharedMapFinish when an invited session cannot be found.
     */
    MutableLiveData<InCallEvent> stateLiveData = new MutableLiveData<>();
    MutableLiveData<MapShape> drawingLiveData = new MutableLiveData<>();
    MutableLiveData<MapMarker> markerLiveData = new MutableLiveData<>();
    /**
     * Set to true after a local undo is sent, and to false when the remote undoes.
     */
    MutableLiveData<Boolean> undoLiveData = new MutableLiveData<>();
    MutableLiveData<LatLngBounds> boundsLiveData = new MutableLiveData<>();

    /**
     * A single listener for the view model's lifetime; it calls back into the on...Received
     * methods below.
     */
    private MapListenerAdapter sessionListener = new SharedMapSessionListener(this);

    private EnrichedCallApi sessionApi;
    /**
     * Volatile because startSession runs on an event bus background thread while the send methods
     * read the field from the caller's thread.
     */
    volatile MapControl session;

    /**
     * Static, so startSession is serialized across all instances of this view model, not just
     * within one instance.
     */
    private static final Object lock = new Object();

    SharedMapViewModel(@NonNull Application application, EnrichedCallApi sessionApi) {
        super(application);

        this.sessionApi = sessionApi;
    }

    public final static class SharedMapViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private Application application;

        private EnrichedCallApi sessionApi;

        public SharedMapViewModelFactory(@NonNull Application application, @NonNull EnrichedCallApi sessionApi) {
            this.application = application;
            this.sessionApi = sessionApi;
        }

        @Override
        @NonNull
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new SharedMapViewModel(application, sessionApi);
        }
    }

    /**
     * Sends only while a session exists and is active; otherwise a warning is logged. Any
     * exception from the session is caught and logged.
     */
    void sendPosition(Location position) {
        try {
            if (session != null && session.isActive()) {
                session.moveTo(position.getLatitude(), position.getLongitude());
            } else {
                Timber.w("Not possible to send position. Session not established.");
            }
        } catch (Exception ex) {
            Timber.d(ex, "Error sending position: ");
        }
    }

    /**
     * The bounds are always stored but are forwarded to the view only while following, so
     * setFollowBounds can catch up later.
     */
    void onBoundsReceived(BoundsAction action) {
        bounds = action.getBounds();
        if (followBounds) {
            boundsLiveData.postValue(bounds);
        }
    }

    void onDrawingReceived(DrawingAction action) {
        // The received width is converted from dp to pixels for drawing; sendDrawing does the
        // reverse conversion.
        drawingLiveData.postValue(MapShape.ofRange(action.getPoints(), action.getColor(),
                ViewUtils.dpToPx(getApplication().getApplicationContext(), action.getWidth())));
    }

    void onMarkerReceived(MarkerAction action) {
        markerLiveData.postValue(MapMarker.ofFull(action.getPoint(), action.getTitle(), action.getSnippet(), action.getId()));
    }

    void onRemoveReceived(RemoveAction action) {
        // A removal is posted on the same LiveData as marker additions, as a MapMarker built from
        // only the action's id.
        markerLiveData.postValue(MapMarker.ofAction(action.getId()));
    }

    void onUserReceived(UserAction action) {
        // User positions also go through the marker LiveData, as a MapMarker that holds only a
        // position.
        markerLiveData.postValue(MapMarker.ofPosition(action.getPoint()));
    }

    /**
     * Takes a raw List and posts the shapes built from it as one drawing update.
     */
    void onDrawingsReceived(List drawings) {
        drawingLiveData.postValue(MapShape.ofPoints(drawings));
    }

    /**
     * Copies polyline nodes into points holding their latitude and longitude.
     *
     * @param polygonNodeList nodes list to transform
     * @return {@code PointF} array which contains points to transfer to remote
     */
    private static PointF[] toPointArray(List<LatLng> polygonNodeList) {
        // x holds the latitude and y the longitude, each cast to float. For example,
        // LatLng(48.2085, 16.3721) gives PointF(48.2085f, 16.3721f), and a float keeps about seven
        // significant digits.
        List<PointF> pointList = new ArrayList<>();
        for (LatLng node : polygonNodeList) {
            pointList.add(new PointF((float) node.latitude, (float) node.longitude));
        }
        return pointList.toArray(new PointF[pointList.size()]);
    }

    void onUndoReceived() {
        // false marks an undo that came from the remote, as opposed to the true set by sendUndo.
        undoLiveData.postValue(false);
    }

    public LiveData<InCallEvent> getState() {
        return stateLiveData;
    }

    /**
     * Returns the marker id from the session, or null when there is no session or creation throws.
     * Unlike the send methods, it does not check isActive.
     */
    public String addMarker(@NonNull LatLng position, String text, String value) {
        if (session != null) {
            try {
                return session.createMarker(position.latitude, position.longitude, text, value);
            } catch (Exception ex) {
                Timber.d(ex, "Problem adding marker to the session");
            }
        } else {
            Timber.d("No session available, marker removed");
        }
        return null;
    }


    public void saveSnapshot(Bitmap bitmap) {
        Context context = getApplication().getApplicationContext();
        String dirPath = RcsSettings.getInstance().getPhotoRootDirectory();
        // The millisecond clock value makes each file name distinct, as shared_map_ followed by
        // that number.
        String fileName = "shared_map_" + System.currentTimeMillis();
        try {
            // Any failure is caught and logged, whether it comes from saving the bitmap or from
            // having no session.
            session.saveSnapshot(ImageUtils.saveBitmapAsPng(context, dirPath, fileName, bitmap));
        } catch (Exception e) {
            Timber.i(e, "Failed to save shared map snapshot");
        }
    }

    /**
     * Local bounds are sent only while the view is not following the remote, so a followed view
     * does not send back the bounds it was given.
     */
    public void sendBounds(LatLngBounds bounds) {
        if (!followBounds) {
            try {
                if (session != null && session.isActive()) {
                    // The bounds go out as south-west latitude and longitude, then north-east
                    // latitude and longitude.
                    session.setBounds(
                            bounds.southwest.latitude,
                            bounds.southwest.longitude,
                            bounds.northeast.latitude,
                            bounds.northeast.longitude);
                } else {
                    Timber.w("Not possible set session bounds. Session not available.");
                }
            } catch (Exception ex) {
                Timber.d(ex, "Error setting bounds: ");
            }
        }
    }

    public void sendDrawing(@NonNull PolylineOptions polylineOptions) {
        try {
            if (session != null && session.isActive()) {
                // The float line width is truncated to whole pixels before conversion to dp; for
                // example, 10.7 px becomes 10 px. The false flag marks a drawing rather than an
                // erasure.
                session.drawPath(ViewUtils.pxToDp(
                                getApplication().getApplicationContext(),
                                (int) polylineOptions.getWidth()),
                        polylineOptions.getColor(),
                        false,
                        toPointArray(polylineOptions.getPoints()));
            } else {
                Timber.w("Not possible send drawing. Session not available.");
            }
        } catch (Exception ex) {
            Timber.d(ex, "Error sending drawing: ");
        }
    }

    /**
     * The location is stored and sent right away; sendPosition only logs a warning if the session
     * is not active yet.
     */
    public void setLocation(LocationResponse location) {
        this.location = location;
        sendPosition(location);
    }

    /**
     * Without a session the removal is skipped without a log; failures from the session are
     * logged.
     */
    public void removeMarker(String id) {
        if (session != null) {
            try {
                session.removeMarker(id);
            } catch (Exception ex) {
                Timber.w("Not possible to remove marker. Session not available.");
            }
        }
    }

    // Stores the phone number and possibly an existing session id
    public void initSession(String phoneNumber, boolean invited, String sessionId) {
        this.phoneNumber = phoneNumber;
        this.invited = invited;
        this.sessionId = sessionId;
        // Registration comes last because the sticky FlagValue may be delivered right away and
        // start the session, which needs the fields set above.
        EventBusUtils.registerSubscriber(this);
    }

    public void sendErase(@NonNull List<LatLng> toErase) {
        try {
            if (session != null && session.isActive()) {
                // An erase is sent as a path with zero width, black colour and the erase flag set;
                // only the points carry meaning.
                session.drawPath(0.0f, Color.BLACK, true, toPointArray(toErase));
            } else {
                Timber.w("Not possible send erase. Session not available.");
            }
        } catch (Exception ex) {
            Timber.d(ex, "Error sending erase: ");
        }
    }

    /**
     * Turning following on replays the last received bounds, which is null if none has arrived
     * yet. setValue requires the main thread.
     */
    public void setFollowBounds(boolean followStatus) {
        this.followBounds = followStatus;
        if (followBounds) {
            boundsLiveData.setValue(bounds);
        }
    }

    public LiveData<MapShape> getDrawing() {
        return drawingLiveData;
    }

    public LiveData<MapMarker> getMarkers() {
        return markerLiveData;
    }

    public LiveData<Boolean> getUndoAvailable() {
        return undoLiveData;
    }

    public LiveData<LatLngBounds> getBounds() {
        return boundsLiveData;
    }

    public void sendUndo() {
        try {
            if (session != null && session.isActive()) {
                session.undo();
                // Undo is marked as locally used only after it is sent. Because this uses
                // setValue, it must run on the main thread.
                undoLiveData.setValue(true);
            } else {
                Timber.w("Not possible send undo. Session not available.");
            }
        } catch (Exception ex) {
            Timber.d(ex, "Error sending undo: ");
        }
    }

    /**
     * Chooses by state. With no session and no invitation, it starts an outgoing session. An
     * existing session is reconnected whether or not this view was invited. Otherwise the
     * invitation is looked up by id and accepted.
     */
    public void startSession() {
        synchronized (lock) {
            if (session == null && !invited) {
                try {
                    session = EnrichedCallApi.startCallSharedMapSession(PhoneNumber.parse(phoneNumber), sessionListener);
                } catch (Exception ex) {
                    Timber.i(ex, "Error initiating outgoing shared map session");
                }
            } else if (session != null) {
                try {
                    sessionApi.reconnectCallSharedMap(session);
                } catch (Exception ex) {
                    Timber.d(ex, "Error reconnecting shared map session");
                }
            } else if (invited) {
                try {
                    // An invitation that is already active is left as found: no listener is set
                    // and it is not accepted again.
                    session = EnrichedCallApi.getCallSharedMapSession(this.sessionId);
                    if (session != null) {
                        if (!session.isActive()) {
                            session.setListener(sessionListener);
                            session.accept();
                            EventBus.getDefault().post(new PhoneNumberEvent(phoneNumber));
                        }
                    } else {
                        Timber.w("Not possible accept session. Session not found: {sessionId: %1$s}", this.sessionId);
                        // An unknown session id ends the shared map view through SharedMapFinish.
                        stateLiveData.postValue(InCallEvent.SharedMapFinish);
                    }
                } catch (Exception ex) {
                    Timber.i(ex, "Error handling shared map session invitation");
                }
            }
        }
    }

    @Override
    protected void onCleared() {
        // Unregistering first means no later FlagValue can start a session during teardown.
        EventBusUtils.unregisterSubscriber(this);
        if (session != null) {
            try {
                Timber.w("Disconnecting from a pending session. Session will be cancelled.");
                // The listener is removed and then the session is cancelled, whether it is pending
                // or active; any error is logged.
                session.removeListener();
                session.cancel();
            } catch (Exception ex) {
                Timber.d(ex, "Error disconnecting from session: ");
            }
        }
    }

    /**
     * Sticky delivery hands the last FlagValue to the subscriber as soon as it registers, on a
     * background thread. Every connected (empty) value starts or reconnects the session; a disconnect reason is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public void onEventReceived(FlagValue flagValue) {
        if (flagValue.empty) {
            Timber.d("Handle IMS connected");

            startSession();
        }
    }
}
