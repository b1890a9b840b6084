package com.meldalio.joyn.webaccess.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class GenerateCodeClickListener extends DebouncingOnClickListener {
    final GenerateCodeFragment_ViewBinding binding;
    final GenerateCodeFragment fragment;

    GenerateCodeClickListener(GenerateCodeFragment_ViewBinding binding, GenerateCodeFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    public final void doClick(View view) {
        fragment.generateCode();
    }
}
