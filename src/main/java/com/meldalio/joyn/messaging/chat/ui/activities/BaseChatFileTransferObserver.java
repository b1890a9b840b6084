/*
 * Observes file transfer errors for the chat screen and shows a short toast only when the error is
 * a lost network connection; all other errors and null values are ignored.
 */
package com.meldalio.joyn.messaging.chat.ui.activities;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.meldalio.joyn.R;
import com.meldalio.joyn.messaging.chat.ui.models.FileTransferViewModel;

final class BaseChatFileTransferObserver implements Observer {
    final BaseChatActivity activity;

    BaseChatFileTransferObserver(BaseChatActivity baseChatActivity) {
        this.activity = baseChatActivity;
    }

    @Override
    public final void onChanged(@Nullable Object obj) {
        // The observer is raw-typed, so the value is cast here; a value of any other type would
        // throw ClassCastException.
        FileTransferViewModel.FileTransferError fileTransferError = (FileTransferViewModel.FileTransferError) obj;
        if (fileTransferError != null) {
            switch (fileTransferError) {
                case NoNetworkConnectivity:
                    Toast.makeText(this.activity.getBaseContext(), R.string.no_connectivity, 0).show();
                    return;
                default:
                    return;
            }
        }
    }
}
