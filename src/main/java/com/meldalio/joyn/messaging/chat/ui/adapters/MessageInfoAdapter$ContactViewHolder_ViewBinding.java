/*
 * Binds and clears the five views of a MessageInfoAdapter.ContactViewHolder. The constructor looks
 * up each view by id in the given row and writes it into the holder's fields. Butter Knife's
 * required-view lookup throws if an id is missing or has the wrong type. unbind nulls the same
 * fields and may be called only once.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;
import com.meldalio.joyn.common.ui.widget.EmoticonTextView;
import com.meldalio.joyn.contacts.profile.ui.widget.ContactImageView;

public class MessageInfoAdapter$ContactViewHolder_ViewBinding implements Unbinder {
    private MessageInfoAdapter.ContactViewHolder target;

    @UiThread
    public MessageInfoAdapter$ContactViewHolder_ViewBinding(MessageInfoAdapter.ContactViewHolder target, View view) {
        this.target = target;
        // The quoted string names the field in the error raised when this view is absent.
        target.name = Utils.findRequiredViewAsType(view, R.id.contact_list_item_name, "field 'name'", EmoticonTextView.class);
        target.phone = Utils.findRequiredViewAsType(view, R.id.contact_list_item_phone_number, "field 'phone'", TextView.class);
        target.photoView = Utils.findRequiredViewAsType(view, R.id.contact_list_item_photo, "field 'photoView'", ContactImageView.class);
        target.timestamp = Utils.findRequiredViewAsType(view, R.id.message_info_timestamp, "field 'timestamp'", TextView.class);
        target.separator = Utils.findRequiredView(view, R.id.separator, "field 'separator'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageInfoAdapter.ContactViewHolder target = this.target;
        if (target == null) {
            // A second unbind lands here, because the first call set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.name = null;
            target.phone = null;
            target.photoView = null;
            target.timestamp = null;
            target.separator = null;
        }
    }
}
