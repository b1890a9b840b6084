package com.meldalio.rcslib.core.api.ipcall;

import com.brasavik.rcs.core.ims.service.ipcall.IIPCallOfferSettings;

/**
 * Holds the local ports handed to the IP call service. They are set only in the constructor.
 */
public final class IpCallOfferSettings implements IIPCallOfferSettings {
    /**
     * RTP port
     */
    private int localRtpPort;

    /**
     * RTCP port
     */
    private int localRtcpPort;

    /**
     * Constructor
     *
     * @param localRtpPort  RTP port
     * @param localRtcpPort RTCP port
     */
    public IpCallOfferSettings(int localRtpPort, int localRtcpPort) {
        // No range check is done; any int, including zero or negative, is stored as given.
        this.localRtpPort = localRtpPort;
        this.localRtcpPort = localRtcpPort;
    }

    /**
     * Returns the local RTCP port
     *
     * @return Port
     */
    public int getLocalRtcpPort() {
        return localRtcpPort;
    }

    /**
     * Returns the local RTP port
     *
     * @return Port
     */
    public int getLocalRtpPort() {
        return localRtpPort;
    }
}
