package com.meldalio.joyn.webaccess.ui.fragments;

import android.view.View;

final class ScanCodeFinishListener implements View.OnClickListener {

    final ScanCodeFragment fragment;

    ScanCodeFinishListener(ScanCodeFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        fragment.getActivity().finish();
    }
}
