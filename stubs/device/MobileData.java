package device;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stands in for the phone's mobile data under ConnectivityManager: a request for the MMS network brings that network
 * up, and the requester is told it is available on the system's connectivity thread (its connections go out as the
 * host's); the rest is Robolectric's connectivity.
 */
@Implements(ConnectivityManager.class)
public class MobileData extends ShadowConnectivityManager {

    /** The MMS network's id */
    private static final int MMS_NETWORK = 100;

    @Resetter
    public static void reset() {
        ShadowConnectivityManager.reset();
    }

    @Implementation
    @Override
    protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
        super.requestNetwork(request, callback);
        available(request, callback);
    }

    @Implementation
    @Override
    protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback, Handler handler) {
        super.requestNetwork(request, callback, handler);
        available(request, callback);
    }

    /** The MMS network: its names are looked up as the host's */
    @Implements(Network.class)
    public static class Mms extends ShadowNetwork {
        @Implementation
        protected InetAddress[] getAllByName(String host) throws UnknownHostException {
            return InetAddress.getAllByName(host);
        }
    }

    private void available(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
        if (request.hasCapability(NetworkCapabilities.NET_CAPABILITY_MMS)) {
            Network mms = ShadowNetwork.newInstance(MMS_NETWORK);
            new Thread(() -> {
                if (getNetworkCallbacks().contains(callback)) {
                    callback.onAvailable(mms);
                }
            }, "ConnectivityThread").start();
        }
    }
}
