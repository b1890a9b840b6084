package com.meldalio.joyn.webaccess.ui.fragments;

import android.view.View;

final class FinishActivityListener implements View.OnClickListener {

    final LogoutFragment fragment;

    FinishActivityListener(LogoutFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        fragment.getActivity().finish();
    }
}
