package com.brasavik.rcs.platform.network;

/**
 * Network factory: creates the connections of the core
 */
public class NetworkFactory {

    /**
     * Current platform factory
     */
    private static NetworkFactory factory = null;

    public static void loadFactory(NetworkFactory f) {
        factory = f;
    }

    /**
     * Returns the current factory
     *
     * @return Factory or null before the platform is loaded
     */
    public static NetworkFactory getFactory() {
        return factory;
    }

    /**
     * Creates a datagram connection, not yet open
     *
     * @return Connection
     */
    public DatagramConnection createDatagramConnection() {
        return new DatagramConnection();
    }
}
