/*
 * Base for video decoders that tracks the last seen frame orientation and image size, and tells
 * the registered IncomingVideoPropertiesChanged callback only when either one changes. Subclasses
 * supply the decoder lifecycle, surface and codec, and call setImagesResolution and
 * handleFrameOrientation as frames come through.
 */
package com.brasavik.rcs.core.ims.protocol.rtp.media.video;

import android.view.Surface;

import com.brasavik.rcs.core.ims.protocol.rtp.media.MediaDecoder;
import com.brasavik.rcs.core.ims.protocol.rtp.media.video.h264.H264CodedSample;
import com.brasavik.rcs.platform.media.video.H264Codec;
import com.brasavik.rcs.utils.logger.Logger;

public abstract class VideoDecoder implements MediaDecoder {

    private MediaDecoder.IncomingVideoPropertiesChanged incomingVideoPropertiesChanged;
    private int imagesWidth;
    private int imagesHeight;
    private VideoOrientation lastOrientation;

    protected void handleFrameOrientation(H264CodedSample decodedSample) {
        // Samples without orientation data leave the last known orientation in place.
        if (decodedSample == null || decodedSample.videoOrientation == null) return;

        if (!decodedSample.videoOrientation.equals(lastOrientation)) {
            getLogger().debug("Received new orientation -> " + decodedSample.videoOrientation.getOrientation());
            lastOrientation = decodedSample.videoOrientation;

            if (incomingVideoPropertiesChanged != null) {
                // The second argument is true for landscape or square images; before any
                // resolution is set both sizes are 0, so it reports true.
                incomingVideoPropertiesChanged.onIncomingOrientationChanged(decodedSample.videoOrientation, imagesWidth >= imagesHeight);
            }
        }
    }

    protected void setImagesResolution(int imagesWidth, int imagesHeight) {
        // Both sizes start at 0, so the first real resolution always counts as a change and is
        // reported.
        if (imagesWidth != this.imagesWidth || imagesHeight != this.imagesHeight) {
            this.imagesWidth = imagesWidth;
            this.imagesHeight = imagesHeight;

            getLogger().debug("Received new resolution -> WxH" + imagesWidth + "x" + imagesHeight);

            if (incomingVideoPropertiesChanged != null)
                incomingVideoPropertiesChanged.onIncomingResolutionChanged(imagesWidth, imagesHeight);
        }
    }

    protected abstract boolean isReady();

    protected abstract void setSurface(Surface surface);

    protected abstract void setVideoCodec(H264Codec videoCodec);

    protected abstract void stopDecoder();

    protected abstract Logger getLogger();

    @Override
    public void setIncomingVideoPropertiesChanged(MediaDecoder.IncomingVideoPropertiesChanged incomingVideoPropertiesChanged) {
        this.incomingVideoPropertiesChanged = incomingVideoPropertiesChanged;
    }
}
