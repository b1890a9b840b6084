/*
 * Process-wide singleton that counts the users of a cellular network with the MMS capability and
 * runs HTTP exchanges with the MMS center over it. acquire raises the count, registers one network
 * request for the first user and blocks on this object's monitor until the callback publishes a
 * network. release lowers the count and, at zero, unregisters the callback and forgets the
 * network. post and get run outside the lock: they snapshot the network, look up the access point
 * on every call, and fail with APN_NOT_READY when either is missing.
 */
package com.meldalio.rcslib.mms;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.SystemClock;

import com.meldalio.rcslib.mms.apn.ApnReader;
import com.meldalio.rcslib.mms.apn.ApnSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import timber.log.Timber;

/**
 * The mobile network that carries MMS, shared by the senders and downloaders that acquire it: it is
 * requested by the first acquire and given back by the last release. MMS requests go over it to
 * the MMS center of the access point, through its proxy when it has one.
 */
public final class MmsNetworkSession {

    /** How long acquire waits for the network. */
    private static final long NETWORK_TIMEOUT_MS = 30000L;

    /**
     * Applied separately to connecting and to each read of the answer.
     */
    private static final int HTTP_TIMEOUT_MS = 60000;

    private static final String MMS_CONTENT_TYPE = "application/vnd.wap.mms-message";

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static MmsNetworkSession instance;

    private final Context context;

    private final ConnectivityManager connectivity;

    /**
     * acquire calls not yet matched by release; the network request stays registered while this is
     * above zero.
     */
    private int users;

    /**
     * Set by onAvailable, cleared by onLost or the last release, and guarded by this object's
     * monitor.
     */
    private Network network;

    /**
     * Non-null exactly while a network request is registered, which tells acquire whether it must
     * register one.
     */
    private ConnectivityManager.NetworkCallback callback;

    private MmsNetworkSession(Context context) {
        // The application context is kept, so the singleton doesn't hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        connectivity = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized MmsNetworkSession getInstance(Context context) {
        if (instance == null) {
            instance = new MmsNetworkSession(context);
        }
        return instance;
    }

    /**
     * Requests the MMS network if nobody holds it yet, and waits until it is available. Each
     * acquire, successful or not, is paired with a release.
     *
     * @throws MmsException with reason APN_NOT_READY when the network does not come up in time
     */
    public synchronized void acquire() throws MmsException {
        // Counted before waiting, so an acquire that times out still holds a share and must be
        // released.
        users++;
        if (callback == null) {
            callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network available) {
                    // wait in acquire releases this monitor, which lets the callback enter;
                    // notifyAll then wakes every waiting acquire.
                    synchronized (MmsNetworkSession.this) {
                        network = available;
                        MmsNetworkSession.this.notifyAll();
                    }
                }

                @Override
                public void onLost(Network lost) {
                    synchronized (MmsNetworkSession.this) {
                        // Only the network in use is cleared; losing another network leaves it
                        // alone.
                        if (lost.equals(network)) {
                            network = null;
                        }
                    }
                }
            };
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_MMS)
                    .build();
            // Registered once for all users; later acquires only wait for the same network.
            connectivity.requestNetwork(request, callback);
        }
        // The deadline is fixed once, so early wakeups don't extend the total: woken after 12 s
        // with no network, the next wait is 18 s.
        long deadline = SystemClock.elapsedRealtime() + NETWORK_TIMEOUT_MS;
        // Returns at once when an earlier user's network is still up.
        while (network == null) {
            long left = deadline - SystemClock.elapsedRealtime();
            if (left <= 0) {
                throw new MmsException("MMS network not available", MmsException.Reason.APN_NOT_READY);
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                // Catching InterruptedException clears the flag; setting it again lets the caller
                // still see the interrupt.
                Thread.currentThread().interrupt();
                throw new MmsException(e, "Interrupted while waiting for the MMS network",
                        MmsException.Reason.APN_NOT_READY);
            }
        }
    }

    /**
     * Gives the network back once the last user has released it.
     */
    public synchronized void release() {
        // An unmatched release never drives the count below zero.
        if (users > 0) {
            users--;
        }
        if (users == 0 && callback != null) {
            connectivity.unregisterNetworkCallback(callback);
            callback = null;
            // Later requests then fail with APN_NOT_READY until a new acquire brings a network.
            network = null;
        }
    }

    /**
     * Posts a PDU to the MMS center.
     *
     * @return the PDU the MMS center answered with
     */
    byte[] post(byte[] pdu) throws MmsException {
        // The center URL is read again from the access point on each post.
        return request(getApn().getCenterUrl(), pdu);
    }

    /**
     * Fetches a PDU, such as a message, from the MMS center.
     */
    byte[] get(String url) throws MmsException {
        return request(url, null);
    }

    private ApnSettings getApn() throws MmsException {
        // With no preferred access point it falls back to ApnReader.getApn; an access point
        // without a center URL counts as none.
        ApnSettings apn = ApnReader.getPreferredApn(context);
        if (apn == null) {
            apn = ApnReader.getApn(context, null);
        }
        if (apn == null || apn.getCenterUrl() == null) {
            throw new MmsException("No MMS access point", MmsException.Reason.APN_NOT_READY);
        }
        return apn;
    }

    private byte[] request(String url, byte[] body) throws MmsException {
        Network current;
        // Only the snapshot is taken under the lock, so the slow HTTP exchange doesn't block
        // acquire, release or the callbacks.
        synchronized (this) {
            current = network;
        }
        if (current == null) {
            throw new MmsException("MMS network not acquired", MmsException.Reason.APN_NOT_READY);
        }
        ApnSettings apn = getApn();
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            if (apn.hasProxy()) {
                // createUnresolved skips any DNS lookup here; the host is left for the connection
                // opened on the MMS network.
                Proxy proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(apn.getProxy(), apn.getPort()));
                connection = (HttpURLConnection) current.openConnection(target, proxy);
            } else {
                connection = (HttpURLConnection) current.openConnection(target);
            }
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
            connection.setRequestProperty("Accept", "*/*, " + MMS_CONTENT_TYPE);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", MMS_CONTENT_TYPE);
                // Sends a Content-Length of the body size instead of buffering the body for
                // chunking.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            // Any status outside 200..299, for example 404 or 500, becomes HTTP_FAILED before the
            // body is read.
            if (code < 200 || code >= 300) {
                throw new MmsException("MMS center answered " + code + " for " + url, MmsException.Reason.HTTP_FAILED);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                // Reads in 4 KB chunks until end of stream, so the whole answer is held in memory.
                while ((read = in.read(buffer)) != -1) {
                    response.write(buffer, 0, read);
                }
                Timber.d("MMS center answered %1$s bytes for %2$s", response.size(), url);
                return response.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Connection failures, stream errors and a malformed URL (MalformedURLException is an
            // IOException) land here; the MmsException from the status check is no IOException and
            // passes through unchanged.
            throw new MmsException(e, "MMS center not reachable at " + url, MmsException.Reason.HTTP_FAILED);
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, so no connection outlives the call.
                connection.disconnect();
            }
        }
    }
}
