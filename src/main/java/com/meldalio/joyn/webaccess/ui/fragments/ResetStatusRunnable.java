package com.meldalio.joyn.webaccess.ui.fragments;

import android.view.View;

final class ResetStatusRunnable implements Runnable {
    final GenerateCodeFragment fragment;

    ResetStatusRunnable(GenerateCodeFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        fragment.statusView.setText("");
        fragment.statusView.setVisibility(View.GONE);
        fragment.codeView.setVisibility(View.GONE);
        fragment.loadingWheelView.setVisibility(View.GONE);
        fragment.generateButton.setVisibility(View.VISIBLE);
    }
}
