/*
 * Observes MessageEventLiveData messages for the received location fragment and turns each one
 * into a short toast.
 */
package com.meldalio.joyn.calls.incall.ui.fragments;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.meldalio.rcslib.utils.livedata.MessageEventLiveData;

/**
 * Shows the lookup's feedback message, formatted with its arguments. Null messages are ignored.
 */
final class StatusMessageObserver implements Observer<MessageEventLiveData.Message2> {
    final LocationShareReceivedFragment fragment;

    StatusMessageObserver(LocationShareReceivedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(@Nullable MessageEventLiveData.Message2 message) {
        // A detached fragment has no context, so the message is dropped.
        if (message != null && fragment.getContext() != null) {
            // The cast spreads args as the varargs of getString, filling the resource's
            // placeholders in order.
            Toast.makeText(fragment.getContext(), fragment.getString(message.stringRes, (Object[]) message.args),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
