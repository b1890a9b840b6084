/*
 * Toolbar navigation click handler that forwards the click to GenerateCodeFragment.onBackPressed,
 * so the arrow and the back key act alike.
 */
package com.meldalio.joyn.webaccess.ui.fragments;

import android.view.View;

final class GenerateCodeBackClickListener implements View.OnClickListener {
    final GenerateCodeFragment fragment;

    GenerateCodeBackClickListener(GenerateCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.onBackPressed();
    }
}
