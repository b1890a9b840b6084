/*
 * Enables the OTP submit button only while the input text passes isValidOtp; the before and after
 * callbacks do nothing.
 */
package com.meldalio.joyn.provisioning.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.provisioning.ui.models.ProvisioningOTPInputViewModel;

public final class OtpTextWatcher implements TextWatcher {

    final OtpInputFragment fragment;

    OtpTextWatcher(OtpInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on each edit and revalidates the full field text, so the button can turn off again
        // after a deletion; an empty field is passed as the empty string.
        Button button = (Button) fragment.findCachedView(ResourceIds.ViewIds.otpSubmitButton);
        boolean valid = ProvisioningOTPInputViewModel.isValidOtp(s.toString());
        button.setEnabled(valid);
    }
}
