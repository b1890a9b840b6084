package com.meldalio.joyn.webaccess.ui.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class LogoutClickListener extends DebouncingOnClickListener {
    final LogoutFragment_ViewBinding binding;
    final LogoutFragment fragment;

    LogoutClickListener(LogoutFragment_ViewBinding binding, LogoutFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    public final void doClick(View view) {
        fragment.logout();
    }
}
