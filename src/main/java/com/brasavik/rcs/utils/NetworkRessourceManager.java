package com.brasavik.rcs.utils;

import com.brasavik.rcs.provider.settings.RcsSettings;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.HashSet;
import java.util.Set;

/**
 * Hands out the local ports of the media sessions
 */
public class NetworkRessourceManager {

    /**
     * Highest port tried before starting again from the default port
     */
    private static final int MAX_PORT = 65535;

    /**
     * Ports handed out and not yet released
     */
    private static final Set<Integer> bookedPorts = new HashSet<>();

    /**
     * Returns a free even RTP port, from the default RTP port of the settings up. Its RTCP port,
     * the next one, is free too. Both are booked until they are released.
     *
     * @return Port
     */
    public static synchronized int generateLocalRtpPort() {
        int base = RcsSettings.getInstance().getDefaultRtpPort();
        if (base % 2 != 0) {
            base++;
        }
        for (int port = base; port < MAX_PORT; port += 2) {
            if (!bookedPorts.contains(port) && !bookedPorts.contains(port + 1)
                    && isPortFree(port) && isPortFree(port + 1)) {
                bookedPorts.add(port);
                bookedPorts.add(port + 1);
                return port;
            }
        }
        // Every port above the default is taken: hand out the default one
        return base;
    }

    /**
     * Releases a booked port
     *
     * @param port Port
     */
    public static synchronized void releaseRtpPort(int port) {
        bookedPorts.remove(port);
    }

    /**
     * Can a UDP socket be bound on the port
     */
    private static boolean isPortFree(int port) {
        try {
            new DatagramSocket(port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
