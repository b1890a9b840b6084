/*
 * Holds the state of OTP entry during provisioning and mirrors the MSISDN view model step for
 * step. startTimeout must run first, because it stores the notification manager, replaces both
 * LiveData objects and arms a one-minute timer that sets timeoutState to true. submitOtp forwards
 * a non-blank code to CoreDispatcher and marks it submitted. onCleared stops the timer and sends
 * null if no code was submitted.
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
import com.meldalio.rcslib.utils.StringUtils2;
import timber.log.Timber;

public final class ProvisioningOTPInputViewModel extends AndroidViewModel {
    private ChatNotificationManager listener;
    private MutableLiveData<Boolean> submitted = new MutableLiveData<>();
    private MutableLiveData<Boolean> timeoutState = new MutableLiveData<>();
    private Handler timeoutHandler;

    public ProvisioningOTPInputViewModel(Application application) {
        super(application);
        Intrinsics.checkParameterIsNotNull(application, "application");
    }

    public static final MutableLiveData timeoutStateOf(ProvisioningOTPInputViewModel provisioningOTPInputViewModel) {
        return provisioningOTPInputViewModel.timeoutState;
    }

    /**
     * Accepts exactly the strings that StringUtils2.isBlank rejects, with no check of length or
     * characters.
     */
    public static boolean isValidOtp(String otp) {
        Intrinsics.checkParameterIsNotNull(otp, "otp");
        return !StringUtils2.isBlank((CharSequence) otp);
    }

    private Boolean isSubmitted() {
        Boolean bool = this.submitted.getValue();
        // A LiveData that was never set reads as null, which counts as not submitted.
        return bool == null ? false : bool;
    }

    /**
     * Without a submission, asks the listener to show the OTP provisioning notification. Before
     * startTimeout has set a listener, this does nothing.
     */
    public final void cancelIfNotSubmitted() {
        if (!isSubmitted()) {
            ChatNotificationManager chatNotificationManager = this.listener;
            if (chatNotificationManager != null) {
                chatNotificationManager.showProvisioningOtpNotification();
            }
        }
    }

    public final void startTimeout(ChatNotificationManager chatNotificationManager) {
        this.listener = chatNotificationManager;
        // Replacing both LiveData objects clears old values, and observers must re-attach through
        // the getters.
        this.submitted = new MutableLiveData<>();
        this.timeoutState = new MutableLiveData<>();
        // Cancels any timer from an earlier call before arming a new one.
        if (this.timeoutHandler != null) {
            Handler handler = this.timeoutHandler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
        this.timeoutHandler = new Handler();
        Handler handler = this.timeoutHandler;
        if (handler == null) {
            Intrinsics.throwNpe();
        }
        // 60000 ms, so the timeout fires one minute after the most recent startTimeout call.
        handler.postDelayed((Runnable) new OtpTimeoutRunnable(this), 60000);
        Timber.v("Timeout initialized", new Object[0]);
    }

    public final void submitOtp(String otp) {
        Intrinsics.checkParameterIsNotNull(otp, "value");
        if (isValidOtp(otp)) {
            CoreDispatcher.sendOtp(otp);
            // setValue must run on the main thread, so submitOtp must be called there.
            this.submitted.setValue(true);
            Timber.v("Submitted OTP", new Object[0]);
            return;
        }
        Timber.d("Invalid OTP!");
    }

    /**
     * Returns null if startTimeout never set a listener; otherwise cancels the provisioning
     * notification and returns Unit.INSTANCE.
     */
    public final Unit finishInput() {
        ChatNotificationManager chatNotificationManager = this.listener;
        if (chatNotificationManager == null) {
            return null;
        }
        chatNotificationManager.cancelProvisioningNotification();
        return Unit.INSTANCE;
    }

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
            // place of a code.
            CoreDispatcher.sendOtp(null);
        }
    }
}
