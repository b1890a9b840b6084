package com.meldalio.joyn.webaccess;

import android.content.Context;

import com.meldalio.joyn.RcsApplication;
import com.meldalio.joyn.common.CallHelper;
import com.meldalio.rcslib.chatsession.AppDependencies;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

/**
 * Maps the account-controller calls onto CallHelper and the phone call state. The call state is
 * looked up on every call rather than kept.
 */
final class WebAccessPhoneSupport implements
        AppDependencies.AccountController {

    private final WebAccessModule module;
    private final Context context;

    WebAccessPhoneSupport(WebAccessModule module, Context context) {
        this.module = module;
        this.context = context;
    }

    @Override
    public final void hangUp() { CallHelper.endCall(context); }

    @Override
    public final boolean isInCallWith(String someNumber) {
        // True only while a call with the parsed number is in progress.
        return CallHelper.isInCallWithNumber(context, PhoneNumber.parse(someNumber));
    }

    @Override
    public final boolean isConnected() {
        // The call state leaves idle once the call connects.
        return !RcsApplication.getRcsComponent().getGsmCallApi().isIdle();
    }

    @Override
    public final boolean startCall(String someNumber) {
        // Starts a call to the number and returns whatever CallHelper.startCallDefault reports.
        return CallHelper.startCallDefault(context, PhoneNumber.parse(someNumber));
    }

    @Override
    public final boolean isRinging() {
        // Incoming until it connects.
        return RcsApplication.getRcsComponent().getGsmCallApi().isIncoming();
    }

}
