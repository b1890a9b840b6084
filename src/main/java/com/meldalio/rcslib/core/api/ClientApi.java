package com.meldalio.rcslib.core.api;

import android.content.Context;

import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.ims.ImsModule;
import com.brasavik.rcs.core.ims.network.ImsConnectionManager;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.utils.NetworkUtils;

import timber.log.Timber;

public abstract class ClientApi {

    protected Context context;

    /**
     * Takes the application context from AndroidFactory instead of a caller-supplied one.
     */
    public ClientApi() {this(AndroidFactory.getApplicationContext());}

    public ClientApi(Context context) {
        this.context = context;
    }


    /**
     * Whether the service can be used now: the core runs and is connected to IMS.
     */
    public static boolean isReady() {
        return Core.getInstance() != null && Core.isImsConnected();
    }

    /**
     * Returns true only if IMS is already connected. Otherwise, when the network access type is
     * known and both the core and the IMS module exist, a background restart is started. It still
     * returns false, so callers must check again later.
     */
    public static boolean ensureImsConnected() {
        if (Core.isImsConnected()) {
            return true;
        } else {
            if (NetworkUtils.getNetworkAccessType() != NetworkUtils.NETWORK_ACCESS_UNKNOWN // we are probably connected to the mobile network
                    && Core.getInstance() != null // Core service is registered
                    && Core.getInstance().getImsModule() != null) { // IMS module is accessible

                // try to restore the connection
                Core.getInstance().getImsModule().getImsConnectionManager().restartInBackground(null, false);
            }
            return false;
        }
    }

    /**
     * Restarts the IMS connection with a connection event.
     *
     * @throws CoreUnavailableException if the core service is unavailable
     * @see ImsConnectionManager#restartWithConnectionEvent()
     */
    public static void restartIms() throws CoreUnavailableException {
        Core core = Core.getInstance();
        if (core == null) {
            throw new CoreUnavailableException();
        }


        // Only a missing core throws. A missing IMS module or connection manager just skips the
        // restart.
        ImsModule imsModule = core.getImsModule();
        if (imsModule == null) {
            Timber.e("Unable to retrieve IMS module from %s", core);
        }

        ImsConnectionManager connectionManager = null;
        if (imsModule != null) {
            connectionManager = imsModule.getImsConnectionManager();
            if (connectionManager == null) {
                Timber.e("Unable to retrieve IMS connection manager from %s", imsModule);
            }
        }

        if (connectionManager != null) {
            connectionManager.restartWithConnectionEvent();
        }
    }
}
