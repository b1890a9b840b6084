/*
 * Looks up the single title TextView of a MessageInfoAdapter.TextViewHolder by id in a row and
 * assigns it; unbind clears it once.
 */
package com.meldalio.joyn.messaging.chat.ui.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldalio.joyn.R;

public class MessageInfoAdapter$TextViewHolder_ViewBinding implements Unbinder {
    private MessageInfoAdapter.TextViewHolder target;

    @UiThread
    public MessageInfoAdapter$TextViewHolder_ViewBinding(MessageInfoAdapter.TextViewHolder target, View view) {
        this.target = target;
        target.title = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageInfoAdapter.TextViewHolder target = this.target;
        if (target == null) {
            // Calling unbind twice is an error: the first call nulls target, so the second reaches
            // this throw.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.title = null;
        }
    }
}
