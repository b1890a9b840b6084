package com.meldalio.joyn.provisioning.ui.fragments;

import android.view.View;
import android.widget.EditText;

import com.meldalio.joyn.ResourceIds;
import timber.log.Timber;

/**
 * Passes the OTP field text to the activity-scoped view model. The entered value itself is not
 * passed to Timber.
 */
final class OtpSubmitClickListener implements View.OnClickListener {

    final OtpInputFragment fragment;

    OtpSubmitClickListener(OtpInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        EditText editText = (EditText) fragment.findCachedView(ResourceIds.ViewIds.otpInputText);
        final String otp = editText.getText().toString();
        Timber.d("Trying submit OTP");
        OtpInputFragment.getViewModel(fragment).submitOtp(otp);
    }
}
