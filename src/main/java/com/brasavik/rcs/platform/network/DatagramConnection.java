package com.brasavik.rcs.platform.network;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * UDP connection bound to a local port
 */
public class DatagramConnection {

    private DatagramSocket socket = null;

    /**
     * Opens the connection on a local port
     *
     * @param port Local port
     * @throws IOException when the port cannot be bound
     */
    public void open(int port) throws IOException {
        try {
            socket = new DatagramSocket(port);
        } catch (SocketException e) {
            throw new IOException("Can't open datagram connection on port " + port, e);
        }
    }

    /**
     * Closes the connection
     *
     * @throws IOException never from the socket itself, kept for the callers
     */
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Returns the local port, or -1 when the connection is not open
     */
    public int getLocalPort() {
        return socket != null ? socket.getLocalPort() : -1;
    }
}
