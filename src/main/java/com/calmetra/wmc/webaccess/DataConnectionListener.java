/*
 * Telephony listener registered by PhoneStateStarter. On each data-connection state change it
 * reads the connection type again. Only when the type differs from the stored one does it store
 * the new type and pass it to the callback, with false as the second argument.
 */
package com.calmetra.wmc.webaccess;

import android.telephony.PhoneStateListener;

final class DataConnectionListener extends PhoneStateListener {

    final PhoneStateStarter starter;

    DataConnectionListener(PhoneStateStarter starter) {
        this.starter = starter;
    }

    @Override
    public final void onDataConnectionStateChanged(int state) {
        super.onDataConnectionStateChanged(state);

        String type = ConnectionManager.getDataConnectionType(starter.manager.callback.getContext());
        if (!type.equals(starter.manager.dataConnectionType)) {
            starter.manager.dataConnectionType = type;
            starter.manager.callback.onDataConnectionChanged(starter.manager.dataConnectionType, false);
        }
    }

}
