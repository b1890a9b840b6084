package com.calmetra.wmc.webaccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmetra.wmc.webaccess.listeners.WebConnectionListener;

/**
 * Receiver for connectivity changes. Notifies when connection becomes available or not.
 */
final class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Holds the last saved connection state and the listener list this receiver notifies.
     */
    final ConnectionManager manager;

    ConnectionChangeReceiver(ConnectionManager manager) {
        this.manager = manager;
    }

    /**
     * Listeners are notified only when the state differs from manager.dataConnected, the last
     * saved one. Repeated broadcasts with an unchanged state notify nobody, and the new state is
     * saved either way.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        // Check if device has a data connection
        boolean isDataConnected = ConnectionManager.isDataConnected(context);

        // Check if connection has changed
        if (isDataConnected != manager.dataConnected) {
            if (isDataConnected) {
                manager.callback.debug("Web.ConnectionManager", "onDataConnected");

                // Notify listeners that network is now available
                for (WebConnectionListener listener : manager.listeners) {
                    listener.onDataConnected();
                }
            } else {
                manager.callback.debug("Web.ConnectionManager", "onDataDisconnected");

                // Notify listeners the network is unavailable
                for (WebConnectionListener listener : manager.listeners) {
                    listener.onDataDisconnected();
                }
            }
        }

        // Save connection status
        manager.dataConnected = isDataConnected;
    }

}
