/*
 * Toggles the urgent flag of an outgoing call. It sends the inverse of the button's selected state
 * to the call share manager and then redraws the button with that same new value.
 */
package com.meldalio.joyn.calls.precall.ui.fragments;

import android.view.View;

final class UrgentFabClickListener implements View.OnClickListener {

    private final PreCallFragment fragment;

    UrgentFabClickListener(PreCallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.callShareManager.setOutgoingImportant(!fragment.urgentFab.isSelected());
        fragment.updateUrgentFab(!fragment.urgentFab.isSelected());
    }
}
