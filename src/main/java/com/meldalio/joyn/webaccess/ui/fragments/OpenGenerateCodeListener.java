package com.meldalio.joyn.webaccess.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class OpenGenerateCodeListener extends DebouncingOnClickListener {
    final ScanCodeFragment_ViewBinding binding;
    final ScanCodeFragment fragment;

    OpenGenerateCodeListener(ScanCodeFragment_ViewBinding binding, ScanCodeFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    public final void doClick(View view) {
        fragment.openGenerateCode();
    }
}
