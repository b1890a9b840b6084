package com.meldalio.rcslib.core.api.richcall;

import com.brasavik.rcs.core.ims.service.richcall.IVsOfferSettings;

/**
 * This class represents video offer settings.
 */

public final class VideoOfferSettings implements IVsOfferSettings {

    /**
	 * Local port for RTP
	 */
    private int localRtpPort;

    /**
     * Local port for RTCP
     */
    private int localRtcpPort;

    /**
     * Instantiates new video offer settings with the given local ports.
     */
    public VideoOfferSettings(int localRtpPort, int localRtcpPort) {
        // The ports are stored as given, with no range or pairing check here.
        this.localRtpPort = localRtpPort;
        this.localRtcpPort = localRtcpPort;
    }

    @Override
    public int getLocalRtcpPort() {
        return localRtcpPort;
    }

    @Override
    public int getLocalRtpPort() {
        return localRtpPort;
    }

}
