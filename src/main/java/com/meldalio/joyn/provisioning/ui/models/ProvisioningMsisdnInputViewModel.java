/*
 * Holds the state of MSISDN entry during provisioning: a one-minute timeout, whether a valid
 * number was sent, and the notification manager to call. startTimeout must run first, because it
 * stores the manager, replaces both LiveData objects and arms the timer that sets timeoutState to
 * true. submitMsisdn checks a number, forwards it to CoreDispatcher and marks it submitted.
 * onCleared stops the timer and sends null to CoreDispatcher if nothing was submitted.
 */
package com.meldalio.joyn.provisioning.ui.models;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import com.meldalio.joyn.notifications.ChatNotificationManager;
import com.meldalio.rcslib.core.CoreDispatcher;
import com.meldalio.rcslib.core.telephony.PhoneNumber;
import timber.log.Timber;

public final class ProvisioningMsisdnInputViewModel extends AndroidViewModel {
    private ChatNotificationManager listener;
    private MutableLiveData<Boolean> submitted = new MutableLiveData<>();
    private MutableLiveData<Boolean> timeoutState = new MutableLiveData<>();
    private Handler timeoutHandler;

    public ProvisioningMsisdnInputViewModel(Application application) {
        super(application);
        Intrinsics.checkParameterIsNotNull(application, "application");
    }

    public static final MutableLiveData timeoutStateOf(ProvisioningMsisdnInputViewModel provisioningMsisdnInputViewModel) {
        return provisioningMsisdnInputViewModel.timeoutState;
    }

    /**
     * A number is valid only when the parsed result is non-empty, valid and global. For example, a
     * number that PhoneNumber parses as valid but not global returns false.
     */
    public static boolean isValidMsisdn(String msisdn) {
        Boolean valid;
        Intrinsics.checkParameterIsNotNull(msisdn, "msisdn");
        PhoneNumber phoneNumber = PhoneNumber.parse(msisdn);
        Intrinsics.checkExpressionValueIsNotNull((Object) phoneNumber, "pn");
        if (phoneNumber.isEmpty()) {
            valid = Boolean.valueOf(false);
        } else {
            if (phoneNumber.isValid()) {
                valid = phoneNumber.isGlobal();
            } else {
                valid = false;
            }
        }
        return valid;
    }

    private Boolean isSubmitted() {
        Boolean bool = this.submitted.getValue();
        // A LiveData that was never set reads as null, which counts here as not submitted.
        return bool == null ? false : bool;
    }

    /**
     * If input ends without a submission, asks the listener to show the MSISDN provisioning
     * notification. Before startTimeout has set a listener, this does nothing.
     */
    public final void cancelIfNotSubmitted() {
        if (!isSubmitted()) {
            ChatNotificationManager chatNotificationManager = this.listener;
            if (chatNotificationManager != null) {
                chatNotificationManager.showProvisioningMsisdnNotification();
            }
        }
    }

    public final void startTimeout(ChatNotificationManager chatNotificationManager) {
        this.listener = chatNotificationManager;
        // Fresh LiveData objects drop any earlier submitted or timeout value. Observers attached
        // to the old objects get no further updates, so observe through the getters after this
        // call.
        this.submitted = new MutableLiveData<>();
        this.timeoutState = new MutableLiveData<>();
        // Removes a pending timeout left by an earlier call, so that only one timer is active at a
        // time.
        if (this.timeoutHandler != null) {
            Handler handler = this.timeoutHandler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
        // new Handler() binds to the calling thread's Looper, so startTimeout must be called on a
        // thread that has one, such as the main thread.
        this.timeoutHandler = new Handler();
        Handler handler = this.timeoutHandler;
        if (handler == null) {
            Intrinsics.throwNpe();
        }
        // 60000 ms, so the timeout fires one minute after the most recent startTimeout call.
        handler.postDelayed((Runnable) new MsisdnTimeoutRunnable(this), 60000);
        Timber.v("Timeout initialized", new Object[0]);
    }

    public final void submitMsisdn(String msisdn) {
        Intrinsics.checkParameterIsNotNull(msisdn, "value");
        if (isValidMsisdn(msisdn)) {
            CoreDispatcher.sendMsisdn(msisdn);
            // LiveData.setValue must run on the main thread, so submitMsisdn must be called there.
            this.submitted.setValue(true);
            Timber.v("Submitted MSISDNN", new Object[0]);
            return;
        }
        // Invalid input is only logged; submitted stays unchanged.
        Timber.d("Invalid MSISDN!");
    }

    /**
     * Returns null when no listener has been set by startTimeout, otherwise Unit.INSTANCE once the listener
     * has been told.
     */
    public final Unit finishInput() {
        ChatNotificationManager chatNotificationManager = this.listener;
        if (chatNotificationManager == null) {
            return null;
        }
        chatNotificationManager.cancelProvisioningNotification();
        return Unit.INSTANCE;
    }

    /**
     * Returns the object created by the last startTimeout call; each call to startTimeout replaces
     * it.
     */
    public final MutableLiveData<Boolean> getTimeoutState() {
        return this.timeoutState;
    }

    public final MutableLiveData<Boolean> getSubmitted() {
        return this.submitted;
    }

    @Override
    protected final void onCleared() {
        super.onCleared();
        if (this.timeoutHandler != null) {
            Handler handler = this.timeoutHandler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
        if (!isSubmitted()) {
            // If the model is cleared without a submission, null is sent to CoreDispatcher in
            // place of a number.
            CoreDispatcher.sendMsisdn(null);
        }
    }
}
