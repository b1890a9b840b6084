package com.meldalio.rcslib.core.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Finds the device's media codecs.
 */
public final class CodecFinder {

    private CodecFinder() {
    }

    /**
     * The first encoder the device lists for the MIME type, such as "video/avc"; null when there is
     * none.
     */
    public static MediaCodecInfo findCodec(String mimeType) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }
}
