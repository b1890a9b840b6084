/*
 * Turns geolocation share session callbacks into updates on the LocationShareViewModel that owns
 * this listener. Every callback posts a PhoneNumberEvent for the view model's phone number on the
 * default EventBus. Remote termination and abort also detach the listener and post a failure
 * state. A declined invitation posts a result carrying the contact's display name, any other error
 * posts failure, and a completed transfer posts the location-sent message state. Because state and
 * result are updated with postValue, these callbacks can run off the main thread.
 */
package com.meldalio.joyn.calls.incall.ui.models;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.core.ims.service.richcall.ContentSharingError;
import com.meldalio.joyn.R;
import com.meldalio.joyn.calls.incall.PhoneNumberEvent;
import com.meldalio.rcslib.core.api.richcall.GeolocSessionListener;
import com.meldalio.rcslib.utils.livedata.MessageEventLiveData;

import org.greenrobot.eventbus.EventBus;
import timber.log.Timber;

final class LocationShareSessionListener implements GeolocSessionListener {

    final LocationShareViewModel viewModel;

    LocationShareSessionListener(LocationShareViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onSessionTerminatedByRemote() {
        Timber.d("Location share canceled");
        // removeSessionListener also clears the view model's session reference, but only when the
        // removal succeeds.
        viewModel.removeSessionListener();
        EventBus.getDefault().post(new PhoneNumberEvent(viewModel.phoneNumber));
        viewModel.showFailure();
    }

    @Override
    public void onSharingError(int errorCode) {
        Timber.d("Location share error %1$s.", errorCode);
        EventBus.getDefault().post(new PhoneNumberEvent(viewModel.phoneNumber));
        // Only a declined invitation is reported through result, with the display name as the
        // single message argument. On this path the session listener stays attached.
        if (errorCode == ContentSharingError.SESSION_INITIATION_DECLINED) {
            viewModel.result.postValue(new MessageEventLiveData.Message2(
                    new String[]{viewModel.contacts.getDisplayName(viewModel.phoneNumber)}));
        } else {
            viewModel.showFailure();
        }
    }

    @Override
    public void onGeolocTransferred(GeolocPush location) {
        Timber.d("Location share finished.");
        EventBus.getDefault().post(new PhoneNumberEvent(viewModel.phoneNumber));
        // Success is posted as a MESSAGE-kind state carrying the location-sent text.
        viewModel.state.postValue(LocationShareViewModel.LocationShareState.forMessage(R.string.location_share_message_location_sent));
    }

    @Override
    public void onSessionStarted() {
        Timber.d("Location share started.");
        EventBus.getDefault().post(new PhoneNumberEvent(viewModel.phoneNumber));
        // started only goes from false to true here; startSharing resets it to false before each
        // new session.
        if (!viewModel.started) {
            viewModel.started = true;
        }
    }

    @Override
    public void onSessionAborted(int reason) {
        Timber.d("Location share canceled");
        viewModel.removeSessionListener();
        EventBus.getDefault().post(new PhoneNumberEvent(viewModel.phoneNumber));
        viewModel.showFailure();
    }
}
