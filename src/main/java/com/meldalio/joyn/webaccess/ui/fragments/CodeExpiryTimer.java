package com.meldalio.joyn.webaccess.ui.fragments;

import android.os.CountDownTimer;
import android.view.View;

import timber.log.Timber;

final class CodeExpiryTimer extends CountDownTimer {

    final GenerateCodeFragment fragment;

    CodeExpiryTimer(GenerateCodeFragment fragment, long expirationInMillis) {
        super(expirationInMillis, 1000);
        this.fragment = fragment;
    }

    public final void onFinish() {
        Timber.d("Code expired.");
        fragment.resetCountdown();
        fragment.statusView.setVisibility(View.GONE);
        fragment.codeView.setVisibility(View.GONE);
        fragment.loadingWheelView.setVisibility(View.GONE);
        fragment.generateButton.setVisibility(View.VISIBLE);
    }

    public final void onTick(long millisUntilFinished) {
        fragment.showCountdown(millisUntilFinished);
    }
}
