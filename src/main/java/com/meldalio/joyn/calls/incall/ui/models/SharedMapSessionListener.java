/*
 * Translates callbacks from a shared-map session into updates on a SharedMapViewModel. Lifecycle
 * callbacks post InCallEvent values to the model's stateLiveData. Each incoming batch of map
 * actions is dispatched by type to the model's handlers. Every callback except onError also posts
 * a PhoneNumberEvent with the model's phoneNumber on the default EventBus. The listener keeps no
 * state beyond the model it was built with.
 */
package com.meldalio.joyn.calls.incall.ui.models;

import com.meldalio.joyn.calls.incall.PhoneNumberEvent;
import com.meldalio.joyn.calls.incall.ui.InCallEvent;
import com.meldalio.rcslib.core.api.ec.callshare.map.MapListenerAdapter;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.BoundsAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.DrawingAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.MapAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.MarkerAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.RemoveAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.UndoAction;
import com.meldalio.rcslib.core.api.ec.callshare.map.action.UserAction;
import com.meldalio.rcslib.utils.CollectionUtils;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

final class SharedMapSessionListener extends MapListenerAdapter {

    /**
     * Model whose stateLiveData, location and phoneNumber are read and whose handlers receive the
     * dispatched actions. It is set once in the constructor.
     */
    final SharedMapViewModel viewModel;

    SharedMapSessionListener(SharedMapViewModel model) {
        viewModel = model;
    }

    @Override
    public final void onError(int error) {
        Timber.d("Shared map session error. {error: %1$s}", error);
        // Codes 101 and 103 both report InvitationFailed and 102 reports SessionDeclined. Any
        // other code is only logged, so the model's state is left as it was. postValue hands the
        // value to the main thread, so a later post made before delivery replaces it.
        switch(error) {
            case 101 :
            case 103 :
                viewModel.stateLiveData.postValue(InCallEvent.InvitationFailed);
                break;
            case 102 :
                viewModel.stateLiveData.postValue(InCallEvent.SessionDeclined);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStarted() {
        // The model's current location, if it has one, is sent as soon as the session starts. With
        // no location yet, nothing is sent here.
        if (viewModel.location != null) {
            viewModel.sendPosition(viewModel.location);
        }

        EventBus.getDefault().post(new PhoneNumberEvent(viewModel.phoneNumber));
    }

    @Override
    public final void onAborted(int reason) {
        EventBus.getDefault().post(new PhoneNumberEvent(viewModel.phoneNumber));
        // The reason code is not examined, so every abort maps to SessionAborted.
        viewModel.stateLiveData.postValue(InCallEvent.SessionAborted);
    }

    @Override
    public final void onReconnected(String drawingId) {
        Timber.d("Shared map session reconnection. {sessionId: %1$s}", drawingId);
        EventBus.getDefault().post(new PhoneNumberEvent(viewModel.phoneNumber));
    }

    @Override
    public final void onActions(MapAction[] actions) {
        // This is posted before the emptiness check, so the event goes out even for an empty
        // batch.
        EventBus.getDefault().post(new PhoneNumberEvent(viewModel.phoneNumber));
        if (CollectionUtils.isNotEmpty(actions)) {
            // Actions are handled in array order, and one that matches none of the branches is
            // skipped.
            for (MapAction action : actions) {
                if (action instanceof DrawingAction) {
                    DrawingAction da = (DrawingAction) action;
                    // An erase stroke passes only its points to onDrawingsReceived, while a normal
                    // stroke passes the whole action to onDrawingReceived.
                    if (da.isErase()) {
                        viewModel.onDrawingsReceived(da.getPoints());
                    } else {
                        viewModel.onDrawingReceived(da);
                    }
                } else if (action instanceof UndoAction) {
                    viewModel.onUndoReceived();
                } else if (action instanceof MarkerAction) {
                    viewModel.onMarkerReceived((MarkerAction) action);
                } else if (action instanceof UserAction) {
                    viewModel.onUserReceived((UserAction) action);
                } else if (action instanceof BoundsAction) {
                    viewModel.onBoundsReceived((BoundsAction) action);
                } else if (action instanceof RemoveAction) {
                    viewModel.onRemoveReceived((RemoveAction) action);
                }
            }
        }
    }

    @Override
    public final void onClosed() {
        EventBus.getDefault().post(new PhoneNumberEvent(viewModel.phoneNumber));
        viewModel.stateLiveData.postValue(InCallEvent.SessionTerminated);
    }

}
