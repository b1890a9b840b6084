/*
 * Attaches the row views of a held-call list item to a CallsOnHoldFragment.ViewHolder and later
 * detaches them. The constructor looks up five child views of the row by id and stores them in the
 * holder's fields. unbind clears those same fields and may run only once for each binding.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;

public class CallsOnHoldFragment$ViewHolder_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind, which uses null to detect a second call and throws.
     */
    private CallsOnHoldFragment.ViewHolder holder;

    @UiThread
    public CallsOnHoldFragment$ViewHolder_ViewBinding(CallsOnHoldFragment.ViewHolder view, View source) {
        this.holder = view;
        // findRequiredViewAsType throws if the row layout lacks this id or the view is not of the
        // given class; the quoted field name goes into that error message.
        view.photo = Utils.findRequiredViewAsType(source, R.id.calls_onhold_photo, "field 'photo'", ContactImageView.class);
        view.contact = Utils.findRequiredViewAsType(source, R.id.calls_onhold_contact, "field 'contact'", TextView.class);
        view.duration = Utils.findRequiredViewAsType(source, R.id.calls_onhold_duration, "field 'duration'", Chronometer.class);
        view.hangup = Utils.findRequiredViewAsType(source, R.id.calls_onhold_hangup, "field 'hangup'", ImageButton.class);
        view.merge = Utils.findRequiredViewAsType(source, R.id.calls_onhold_merge, "field 'merge'", ImageButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CallsOnHoldFragment.ViewHolder view;
        if (this.holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            view = this.holder;
            this.holder = null;
            view.photo = null;
            view.contact = null;
            view.duration = null;
            view.hangup = null;
            view.merge = null;
        }
    }
}
