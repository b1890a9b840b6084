/*
 * Keeps the MSISDN submit button's enabled state in step with the input field; only onTextChanged
 * acts, and the other callbacks are empty.
 */
package com.meldalio.joyn.provisioning.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.provisioning.ui.models.ProvisioningMsisdnInputViewModel;

public final class MsisdnTextWatcher implements TextWatcher {

    final MsisdnInputFragment fragment;

    MsisdnTextWatcher(MsisdnInputFragment fragment) {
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
        // Runs on every edit and checks the whole current text, not just the changed span, so
        // deleting a character can disable the button again; an empty field is checked as the
        // empty string.
        Button button = (Button) fragment.findCachedView(ResourceIds.ViewIds.provisioningMsisdnSubmit);
        boolean validMsisdn = ProvisioningMsisdnInputViewModel.isValidMsisdn(s.toString());
        button.setEnabled(validMsisdn);
    }
}
