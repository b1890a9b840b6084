/*
 * Forwards each RCS contact info value emitted by the observed data to the activity's
 * showLastActive, after casting it from the untyped Observer parameter.
 */
package com.meldalio.joyn.calls.precall.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.meldalio.rcslib.core.api.contacts.RcsContactInfo;

final class ContactInfoObserver implements Observer {

    private final PreCallActivity activity;

    ContactInfoObserver(PreCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(@Nullable Object value) {
        RcsContactInfo contactInfo = (RcsContactInfo) value;
        // A null value is passed on unchanged to showLastActive.
        this.activity.showLastActive(contactInfo);
    }
}
