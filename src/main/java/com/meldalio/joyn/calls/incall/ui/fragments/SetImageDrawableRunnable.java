/*
 * Runnable that puts a drawable, captured at construction, into an InCallImageFragment's content
 * view when it runs, so the view is touched only on the running thread.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.graphics.drawable.Drawable;

final class SetImageDrawableRunnable implements Runnable {
    final InCallImageFragment fragment;
    final Drawable drawable;

    SetImageDrawableRunnable(InCallImageFragment fragment, Drawable drawable) {
        this.fragment = fragment;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        fragment.contentView.setImageDrawable(drawable);
    }
}
