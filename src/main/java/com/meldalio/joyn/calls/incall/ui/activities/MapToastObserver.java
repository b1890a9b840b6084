/*
 * Shows each message event as a short toast, formatting its string resource with its arguments.
 */
package com.meldalio.joyn.calls.incall.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.meldalio.rcslib.utils.livedata.MessageEventLiveData;

final class MapToastObserver implements Observer {

    final InCallMapActivity activity;

    MapToastObserver(InCallMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(@Nullable Object object) {
        MessageEventLiveData.Message2 toast = (MessageEventLiveData.Message2) object;
        if (toast != null) {
            // The args array is cast to Object[] so it is passed as the varargs array itself, not
            // as a single argument.
            String text = activity.getString(toast.stringRes, (Object[]) toast.args);
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }
}
