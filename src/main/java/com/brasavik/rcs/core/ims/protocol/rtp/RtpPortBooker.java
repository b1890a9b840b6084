/*
 * Reserves a local RTP/RTCP port pair by opening a datagram connection on the RTP port and holding
 * it until releasePort() hands both numbers back to NetworkRessourceManager. The connection field
 * doubles as the reserved flag: reservePort() does nothing while it is set, and releasePort() does
 * nothing while it is null.
 */
package com.brasavik.rcs.core.ims.protocol.rtp;

import com.brasavik.rcs.platform.network.DatagramConnection;
import com.brasavik.rcs.platform.network.NetworkFactory;
import com.brasavik.rcs.utils.NetworkRessourceManager;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.IOException;

public class RtpPortBooker  {
	private static final Logger logger = Logger.getLogger(RtpPortBooker.class.getName());

	private DatagramConnection temporaryConnection = null;

    private int localRtpPort;
    private int localRtcpPort;

    public int getRtcpPort() {
        return localRtcpPort;
    }

    public int getRtpPort() {
        return localRtpPort;
    }

    /**
     * Release RTP port
     */
    public void releasePort() {
		if (temporaryConnection != null) {
			try {
               NetworkRessourceManager.releaseRtpPort(localRtpPort);
               NetworkRessourceManager.releaseRtpPort(localRtcpPort);
				temporaryConnection.close();
				temporaryConnection = null;
			} catch (IOException e) {
				temporaryConnection = null;
				logger.debug("Fail to release booked RTP port. Error: " + e.getMessage());
			}
		}
	}

    /**
     * Reserve a RTP port
     */
    public void reservePort() {
        if (temporaryConnection != null) {
            return;
        }

        // Generate local RTP and RTCP ports

        localRtpPort =  NetworkRessourceManager.generateLocalRtpPort();
        // RTCP takes the next port up, so 40000 gives 40001; only the RTP port is actually opened.
        localRtcpPort = localRtpPort + 1;

        // Reserve RTP port
		if (temporaryConnection == null) {
			try {
				temporaryConnection = NetworkFactory.getFactory().createDatagramConnection();
				temporaryConnection.open(localRtpPort);
			} catch (IOException e) {
				// On failure the ports keep their generated numbers but nothing counts as
				// reserved, so releasePort() will skip them.
				temporaryConnection = null;
				logger.warn("Fail to book RTP port. Error: " + e.getMessage());
			}
		}
	}

}
