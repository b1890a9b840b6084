package com.meldalio.joyn.webaccess.ui.fragments;

final class ScanCodeRunnable implements Runnable {
    final ScanCodeFragment fragment;

    ScanCodeRunnable(ScanCodeFragment fragment) {
        this.fragment = fragment;
    }


    public final void run() {
        fragment.startScanner();
    }
}
