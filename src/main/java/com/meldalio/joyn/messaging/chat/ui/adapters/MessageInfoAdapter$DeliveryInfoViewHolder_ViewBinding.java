/*
 * Fills the title, subtitle and separator fields of a MessageInfoAdapter.DeliveryInfoViewHolder
 * from a row view by id; unbind sets them back to null.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class MessageInfoAdapter$DeliveryInfoViewHolder_ViewBinding implements Unbinder {
    private MessageInfoAdapter.DeliveryInfoViewHolder target;

    @UiThread
    public MessageInfoAdapter$DeliveryInfoViewHolder_ViewBinding(MessageInfoAdapter.DeliveryInfoViewHolder target, View view) {
        this.target = target;
        // Each lookup throws if the id is absent from the row or the view has the wrong type, so
        // the row layout must contain all three ids.
        target.title = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'title'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(view, R.id.tv_subtitle, "field 'subtitle'", TextView.class);
        target.separator = Utils.findRequiredView(view, R.id.separator, "field 'separator'");
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageInfoAdapter.DeliveryInfoViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing target first makes any later unbind throw.
            this.target = null;
            target.title = null;
            target.subtitle = null;
            target.separator = null;
        }
    }
}
