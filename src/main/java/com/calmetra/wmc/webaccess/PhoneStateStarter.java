/*
 * Starts cellular data-connection monitoring for the ConnectionManager. It creates a
 * DataConnectionListener, records the current connection type as the baseline that listener
 * compares against, and registers the listener for data-connection state events.
 */
package com.calmetra.wmc.webaccess;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class PhoneStateStarter implements Runnable {

    final ConnectionManager manager;
    final Context context;

    PhoneStateStarter(ConnectionManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public final void run() {

        // PhoneStateListener to notify any change to cellular network
        manager.phoneStateListener = new DataConnectionListener(this);
        // Set before registering, so the listener's first comparison is against the current type
        // and not an older value.
        manager.dataConnectionType = ConnectionManager.getDataConnectionType(context);

        // Register Data Connection change events listener
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .listen(manager.phoneStateListener,
                        PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

}
