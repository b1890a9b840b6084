/*
 * Sends the current MSISDN field text to the fragment's view model when submit is clicked. The
 * button is enabled only while MsisdnTextWatcher finds the text valid, and the fragment's
 * observers close the activity on success or timeout.
 */
package com.meldalio.joyn.provisioning.ui.fragments;

import android.view.View;
import android.widget.EditText;

import com.meldalio.joyn.ResourceIds;
import com.meldalio.joyn.provisioning.ui.models.ProvisioningMsisdnInputViewModel;
import timber.log.Timber;

final class MsisdnSubmitClickListener implements View.OnClickListener {

    final MsisdnInputFragment fragment;

    MsisdnSubmitClickListener(MsisdnInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        EditText editText = (EditText) fragment.findCachedView(ResourceIds.ViewIds.provisioningMsisdnInput);
        final String msisdn = editText.getText().toString();
        Timber.d("Trying submit MSISDN: " + msisdn);
        ProvisioningMsisdnInputViewModel viewModel = MsisdnInputFragment.getViewModel(fragment);
        viewModel.submitMsisdn(msisdn);
    }

}
