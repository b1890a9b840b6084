/*
 * Drives an outgoing location share. The view first supplies a phone number through
 * setPhoneNumber, which also creates the state LiveData, and a location through setLocation.
 * startSharing then builds a GeolocPush, posts a sending state, drops any previous session's
 * listener and starts a new geolocation session with LocationShareSessionListener attached. That
 * listener reports back through state, result, showFailure and removeSessionListener. onCleared
 * detaches the listener when the view model is destroyed.
 */
package com.meldalio.joyn.calls.incall.ui.models;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.meldalio.joyn.R;
import com.meldalio.joyn.location.LocationResponse;
import com.meldalio.joyn.location.LocationUtils;
import com.meldalio.rcslib.core.api.contacts.ContactsApi2;
import com.meldalio.rcslib.core.api.richcall.GeolocSession;
import com.meldalio.rcslib.core.api.richcall.GeolocSessionListener;
import com.meldalio.rcslib.core.api.richcall.RichCallSessions;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import com.meldalio.rcslib.utils.livedata.MessageEventLiveData;
import timber.log.Timber;

public class LocationShareViewModel extends AndroidViewModel {

    /**
     * Set by the listener once the session starts, and reset to false by each startSharing call,
     * so it tracks only the current session.
     */
    boolean started;

    /**
     * Read by LocationShareSessionListener for every PhoneNumberEvent and for the display name
     * shown when an invitation is declined.
     */
    String phoneNumber;

    ContactsApi2 contacts;

    /**
     * Carries the one-off result for a declined invitation. It is created at construction, so it
     * exists even before setPhoneNumber runs.
     */
    MessageEventLiveData result = new MessageEventLiveData();

    /**
     * Created only in setPhoneNumber and null until then, so getState, showFailure and a
     * startSharing call with a location set all need setPhoneNumber to have run first.
     */
    MutableLiveData<LocationShareState> state;

    private RichCallSessions sharingApi;

    private LocationResponse location;

    /**
     * The current geolocation session, or null once its listener has been removed successfully.
     */
    private GeolocSession session;

    /**
     * This one listener instance is reused for every session the view model starts.
     */
    private GeolocSessionListener sessionListener = new LocationShareSessionListener(this);

    LocationShareViewModel(@NonNull Application application, @NonNull RichCallSessions sharingApi,
                           @NonNull ContactsApi2 contacts) {
        super(application);

        this.sharingApi = sharingApi;
        this.contacts = contacts;
    }

    /**
     * Lets a ViewModelProvider build the view model with its application, sharing API and
     * contacts, because the constructor needs more arguments than the no-argument default
     * supplies.
     */
    public static final class LocationShareViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private Application application;

        private RichCallSessions sharingApi;

        private ContactsApi2 contacts;

        public LocationShareViewModelFactory(@NonNull Application application,
                                             @NonNull RichCallSessions sharingApi,
                                             @NonNull ContactsApi2 contacts) {
            this.application = application;
            this.sharingApi = sharingApi;
            this.contacts = contacts;
        }

        @Override
        @NonNull
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> cls) {
            return (T) new LocationShareViewModel(application, sharingApi, contacts);
        }
    }

    /**
     * The session reference is cleared only when removeListener succeeds. If that call throws, the
     * error is logged and the session is kept, so a later call tries again.
     */
    void removeSessionListener() {
        if (session != null) {
            try {
                session.removeListener();
                session = null;
            } catch (Exception e) {
                Timber.e("Error while removing location share session listener.");
            }
        }
    }

    /**
     * Failure is posted as a MESSAGE-kind state carrying the failure text, so isMessage is true
     * for it, not isFailed. postValue lets listener callbacks call this from any thread.
     */
    final void showFailure() {
        state.postValue(LocationShareState.forMessage(R.string.location_share_message_failed));
    }

    /**
     * Does nothing while no location has been set.
     */
    public void startSharing() {
        if (location != null) {
            // The message label is built from the address components of the location response.
            String messageLabel = LocationUtils.generateLocationMsg(
                    LocationUtils.getAddressComponents(location.getResponse()));

            // The expiration is an absolute time: the current clock plus the configured
            // geolocation expiration. For example, a clock of 1,000 and a setting of 500 give
            // 1,500.
            long expirationTime = System.currentTimeMillis() +
                    RcsSettings.getInstance().getGeolocExpirationTime();

            GeolocPush locationData = new GeolocPush(messageLabel, location.getLatitude(),
                    location.getLongitude(), location.getAltitude(), expirationTime,
                    location.getAccuracy());

            // The sending state is posted before the session starts; a failure below posts a
            // failure state after it.
            state.postValue(LocationShareState.sending());

            Timber.d("Reset previous session...");
            // Any earlier session's listener is removed and its reference cleared before a new
            // session is started.
            removeSessionListener();

            // Reset the started flag to track session
            started = false;

            // A failure in parsing the number, starting the session or adding the listener is
            // logged and reported through showFailure.
            try {
                session = RichCallSessions.startGeolocSharing(PhoneNumber.parse(phoneNumber),
                        locationData);
                session.addListener(sessionListener);
            } catch (Exception ex) {
                Timber.i(ex, "Error initiating outgoing LocationShare session");
                showFailure();
            }
        }
    }

    public void setLocation(LocationResponse location) {
        this.location = location;
    }

    /**
     * Each call replaces state with a fresh LiveData, so observers attached to the previous one
     * get no more updates. Call this before observing getState.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.state = new MutableLiveData<>();
    }

    public MessageEventLiveData getResult() {
        return result;
    }

    public LiveData<LocationShareState> getState() {
        return state;
    }

    /**
     * Only the listener is detached when the view model is destroyed; the session is not cancelled
     * here.
     */
    @Override
    protected void onCleared() {
        removeSessionListener();
    }

    /**
     * An immutable view state made of a kind plus the string resource to show.
     */
    public static final class LocationShareState {

        /**
         * The kinds are numbered SENDING = 1, MESSAGE = 2 and FAILED = 3.
         */
        static final class LocationShareStateType {
            public static final int SENDING = 1;
            public static final int MESSAGE = SENDING + 1;
            public static final int FAILED  = MESSAGE + 1;

            protected LocationShareStateType() {
            }
        }

        private final int kind;

        @StringRes
        final int messageResId;

        private LocationShareState(int kind, @StringRes int messageResId) {
            this.kind = kind;
            this.messageResId = messageResId;
        }

        /**
         * Used for both the sent message and the failed message; only the resource differs between
         * them.
         */
        public static LocationShareState forMessage(@StringRes int messageResId) {
            return new LocationShareState(LocationShareStateType.MESSAGE, messageResId);
        }

        /**
         * A sending state always carries the sending-location text.
         */
        public static LocationShareState sending() {
            return new LocationShareState(LocationShareStateType.SENDING,
                    R.string.location_share_message_sending_location);
        }

        public int getMessageResId() {
            return messageResId;
        }

        public boolean isSending() {
            return kind == LocationShareStateType.SENDING;
        }

        public boolean isMessage() {
            return kind == LocationShareStateType.MESSAGE;
        }

        public boolean isFailed() {
            return kind == LocationShareStateType.FAILED;
        }
    }
}
