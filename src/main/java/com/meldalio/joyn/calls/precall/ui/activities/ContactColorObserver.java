/*
 * Applies each color value emitted by the observed lifecycle data as the background of the contact
 * info area. A null emission is ignored, so the last color stays in place.
 */
package com.meldalio.joyn.calls.precall.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

final class ContactColorObserver implements Observer {

    private final PreCallActivity activity;

    ContactColorObserver(PreCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(@Nullable Object value) {
        Integer color = (Integer) value;
        if (color != null) {
            activity.contactInfoBackground.setBackgroundColor(color);
        }
    }
}
